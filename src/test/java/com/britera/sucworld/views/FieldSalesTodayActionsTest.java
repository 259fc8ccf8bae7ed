/*
 * Drives today's schools screen for executive FS7 through its row actions: the exit report, the
 * status change and the appointment booking. Each test first sets up the phone with phone(). It
 * then opens the screen with a one-school list whose ActionStatus is 12. Requests are read by
 * index in the order they were sent, and index 0 is always that list. Dialog fragments are reached
 * through shown(), which takes the newest fragment, and alerts through message(), which reads the
 * latest AlertDialog.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.customui.CustomCircleView;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** From today's schools a field executive reports an exit (place and photo), changes a school's status and books an appointment. */
@RunWith(RobolectricTestRunner.class)
public class FieldSalesTodayActionsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Today's list as laid out by open(), so that its first row can be clicked.
     */
    private RecyclerView rows;

    /** A phone with the screens' permissions and, if located, a location fix and storage for photos. */
    static void phone(boolean located) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // An unlocated phone also loses external storage, which is reported as MEDIA_REMOVED.
        ShadowEnvironment.setExternalStorageState(located ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        // FileProvider keeps the folders of the first test's phone for good: forget them
        Field folders = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so it is reached by reflection and
        // read with a null instance.
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        // This fix at 17.4, 78.5 is what the exit report later sends as Lat and Long; when located
        // is false, the last known GPS location is set to null instead.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(17.4);
        fix.setLongitude(78.5);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, located ? fix : null);
    }

    /**
     * Measures the list and lays it out at 480 by 800 so that the RecyclerView creates its row
     * views; before layout it has no children and getChildAt(0) returns null.
     */
    static RecyclerView rows(Activity screen, int id) {
        RecyclerView rows = screen.findViewById(id);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /** The dialog fragment the screen shows last. */
    static DialogFragment shown(FragmentActivity screen) {
        // Takes the last fragment in the support fragment manager and casts it to DialogFragment,
        // so a test fails with a ClassCastException if the newest fragment is of any other kind.
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }

    /** The camera returns to the report dialog and the crop dialog hands back the cropped photo. */
    static void takePhoto(FragmentActivity screen) {
        // Delivers RESULT_OK for request code 100, with no data Intent, straight to the report
        // dialog.
        shown(screen).onActivityResult(100, Activity.RESULT_OK, null);
        // Settling first lets the crop dialog exist before it is looked up; it lives on the
        // platform fragment manager under the tag show dialog, and a 40 by 40 bitmap is then
        // handed back to it as the cropped photo.
        AppDriver.settle();
        ((CropImageDialog) screen.getFragmentManager().findFragmentByTag("show dialog"))
                .onGetCroppedImageComplete(null, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), null);
    }

    static String message() {
        // The message of the newest AlertDialog, whichever screen or dialog raised it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private FsTodayTaskView open() throws Exception {
        // The single school S1 starts with ActionStatus 12, and the status tests change it from
        // there.
        standIn.answerStatus("PSExecutive", "success", "[{\"SchoolId\":\"S1\",\"SchoolName\":\"Hill School\",\"ActionStatus\":12}]");
        FsTodayTaskView screen = AppDriver.open(FsTodayTaskView.class, new Intent().putExtra("ExecutiveID", "FS7").putExtra("UniqueCode", "FS7"));
        // rows is reassigned on every open, so it always refers to the current screen's list.
        rows = rows(screen, ViewIds.todayTasksListField);
        return screen;
    }

    @Test
    public void anExitIsReportedWithThePlaceAndAPhoto() throws Exception {
        phone(true);
        FsTodayTaskView screen = open();
        // Exit on the first row opens the report dialog; the one-second wait lets clock time pass
        // before shown() looks for the dialog.
        rows.getChildAt(0).findViewById(ViewIds.exit_field).performClick();
        AppDriver.wait(Duration.ofSeconds(1));
        Dialog report = shown(screen).getDialog();
        // A submit made before any photo is taken is refused with organization_photo_upload_error.
        report.findViewById(ViewIds.submit_btn_field).performClick();
        assertEquals(screen.getString(R.string.organization_photo_upload_error), message());

        takePhoto(screen);
        // The PSExecutive answer is replaced with saved for the report; request 0 was the list, so
        // the report is request 1.
        standIn.answerStatus("PSExecutive", "success", "saved");
        report.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(1);
        // Lat and Long are the 17.4 and 78.5 fix set by phone(true). ExecutiveName goes out empty,
        // and the opening Intent carries only ExecutiveID and UniqueCode.
        assertTrue(sent, sent.contains("\"Mode\":\"EntryExitReport\",\"Schoolid\":\"S1\",\"Lat\":17.4,\"Long\":78.5"));
        assertTrue(sent, sent.contains("\"ExecutiveCode\":\"FS7\",\"ExecutiveName\":\"\",\"ActionMode\":2,\"Action\":\"Exit\",\"SchoolPhoto\":"));
        assertEquals(screen.getString(R.string.entry_or_exit_report_submitted_successfully), message());
        // Confirming the success alert closes the report dialog, which the final assertion checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(report.isShowing());
    }

    @Test
    public void aReportClosedWithBackStopsAskingForThePlace() throws Exception {
        phone(false);
        FsTodayTaskView screen = open();
        LocationManager places = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // Counts the location listeners before the report opens; after Back closes the report, the
        // count must be the same, so any request the report added has been removed again.
        int asking = shadowOf(places).getLocationUpdateListeners().size();
        rows.getChildAt(0).findViewById(ViewIds.exit_field).performClick();
        AppDriver.wait(Duration.ofSeconds(1));
        shown(screen).getDialog().onBackPressed();
        AppDriver.settle();
        assertEquals(asking, shadowOf(places).getLocationUpdateListeners().size());
    }

    @Test
    public void aSchoolsStatusIsChangedAndItsRowRecoloured() throws Exception {
        phone(true);
        FsTodayTaskView screen = open();
        // The action list is answered before the status layout is clicked. Spinner position 1 is
        // Not interested, with ActionID 14, and the PSHistory request must carry that as
        // ActionMode.
        standIn.answerStatus("Action", "success", "[{\"ActionID\":12,\"Action\":\"Interested\"},{\"ActionID\":14,\"Action\":\"Not interested\"}]");
        rows.getChildAt(0).findViewById(ViewIds.status_layout_field).performClick();
        AppDriver.settle();
        // Request 1 is the action lookup made by the click, coming after the list at index 0.
        assertTrue(standIn.requests().get(1).contains("{\"Action\":[{\"Mode\":\"GetFEActions\"}]}"));
        Dialog status = shown(screen).getDialog();
        ((Spinner) status.findViewById(ViewIds.change_status_spinner_field)).setSelection(1);
        // The status submit sends request 2, a PSHistory entry for school S1.
        standIn.answerStatus("PSExecutive", "success", "updated");
        status.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(2).contains("\"Mode\":\"PSHistory\",\"Schoolid\":\"S1\""));
        assertTrue(standIn.requests().get(2).contains("\"ActionMode\":14,\"Action\":\"Not interested\""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The list is laid out again after the alert is confirmed, so the row read here has been
        // rebound; its circle now fills with trs_pink for the new status.
        CustomCircleView circle = rows(screen, ViewIds.todayTasksListField).getChildAt(0).findViewById(ViewIds.status_field);
        assertEquals(screen.getColor(R.color.trs_pink), circle.getCircleFillColor());
    }

    @Test
    public void anAppointmentIsBookedOnlyForAPickedDateAndTime() throws Exception {
        phone(true);
        FsTodayTaskView screen = open();
        // Spinner position 1 now picks Appointment, with ActionID 13, and its first submit without
        // a date is refused with date_cannot_be_empty.
        standIn.answerStatus("Action", "success", "[{\"ActionID\":12,\"Action\":\"Interested\"},{\"ActionID\":13,\"Action\":\"Appointment\"}]");
        rows.getChildAt(0).findViewById(ViewIds.status_layout_field).performClick();
        AppDriver.settle();
        Dialog status = shown(screen).getDialog();
        ((Spinner) status.findViewById(ViewIds.change_status_spinner_field)).setSelection(1);
        status.findViewById(ViewIds.submit_btn_field).performClick();
        assertEquals(screen.getString(R.string.date_cannot_be_empty), message());

        // A date in the next year keeps the booking in the future, whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        status.findViewById(ViewIds.date_layout_field).performClick();
        AppDriver.settle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the 15th is sent as 01/15/year, with each slash escaped as \/ in
        // the JSON, and shown on the row as 15/01/year.
        date.updateDate(year, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        status.findViewById(ViewIds.time_layout_field).performClick();
        AppDriver.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Both answers are set before the single submit, which sends two requests: the status
        // change as request 2 and the booking as request 3.
        standIn.answerStatus("PSExecutive", "success", "updated");
        standIn.answerStatus("AppointmentTime", "success", "booked");
        status.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(2).contains("\"ActionMode\":13,\"Action\":\"Appointment\""));
        assertTrue(standIn.requests().get(3).contains("{\"AppointmentTime\":[{\"Mode\":\"Appointments\",\"SchoolCode\":\"S1\""));
        assertTrue(standIn.requests().get(3).contains("\"AppointmentDateTime\":\"01\\/15\\/" + year + " 10:30:"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        TextView when = rows(screen, ViewIds.todayTasksListField).getChildAt(0).findViewById(ViewIds.date_time_field);
        assertTrue(when.getText().toString(), when.getText().toString().startsWith("15/01/" + year + " 10:30"));
    }

    @Test
    public void aRefusedChangeIsTold() throws Exception {
        phone(true);
        FsTodayTaskView screen = open();
        // With a single action, no spinner change is needed; the message of the fail answer, Not
        // allowed, is what the alert shows.
        standIn.answerStatus("Action", "success", "[{\"ActionID\":14,\"Action\":\"Not interested\"}]");
        rows.getChildAt(0).findViewById(ViewIds.status_layout_field).performClick();
        AppDriver.settle();
        standIn.answerStatus("PSExecutive", "fail", "Not allowed");
        shown(screen).getDialog().findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Not allowed", message());
    }
}
