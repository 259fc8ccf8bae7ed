/*
 * Drives the staff dialogs opened from SaStaffDetailsView: registering a new staff member,
 * handling a scanned code with no resident details, editing a member and deleting one. Each test
 * opens the screen through open or openDetails with fixed extras and queued replies. It then types
 * into the dialog and checks both the alerts shown and the request text recorded by the StandIn
 * rule. Requests are indexed in order, so get(1) in the edit and delete tests relies on
 * openDetails having made exactly one request first. AppDriver.settle follows each step that can
 * start work or show a dialog, before its results are read.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaStaffDetailsView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The staff dialogs of SaStaffDetailsView, opened as SaStaffView opens that screen. */
@RunWith(RobolectricTestRunner.class)
public class StaffDialogsTest {

    /**
     * Holds the queued replies and the recorded requests; the tests read those records to see what
     * was sent, or that nothing was sent.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Opens the screen with an empty staff list; the ORG1 organisation code given here later
     * appears as OCODE in the registration request.
     */
    private SaStaffDetailsView open() {
        return AppDriver.open(SaStaffDetailsView.class, new Intent().putExtra("OrganizationCode", "ORG1")
                .putExtra("StaffList", new ArrayList<>()).putExtra("UniqueCode", "U1").putExtra("role_id", "3"));
    }

    /**
     * Sets an EditText's text by id; a wrong id gives a NullPointerException, and a view that is
     * not an EditText gives a ClassCastException.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void aNewStaffMemberIsCheckedRegisteredAndAddedToTheList() throws Exception {
        // The registration reply carries a success status with the new code T42.
        standIn.answerStatus("TeacherRegSenapathi", "success", "T42");
        SaStaffDetailsView screen = open();
        AppDriver.click(screen, R.id.new_staff_registration_btn_field);
        StaffRegistrationDialog fragment = (StaffRegistrationDialog) screen.getFragmentManager().findFragmentByTag("New Registration");
        Dialog dialog = fragment.getDialog();
        type(dialog, R.id.student_initial_name_field, "K");
        type(dialog, R.id.student_name_field, "Ravi");
        type(dialog, R.id.father_name_field, "Mohan");
        dialog.findViewById(R.id.date_of_birth_field).performClick();
        AppDriver.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March; the request later carries the
        // date as 03/01/1990, with each slash escaped as \/ in the JSON.
        picker.updateDate(1990, 2, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        type(dialog, R.id.designation_field, "Teacher");
        type(dialog, R.id.mobile_no_field, "12345");
        type(dialog, R.id.address_field, "Main Road");

        // The first submit uses the five-digit number 12345, which is refused with an error set on
        // the mobile field.
        dialog.findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Please enter valid mobile number.", String.valueOf(((EditText) dialog.findViewById(R.id.mobile_no_field)).getError()));
        type(dialog, R.id.mobile_no_field, "9000000001");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // Once the number is valid, the missing photo is the next check, and no request may have
        // been sent yet.
        assertEquals("Please upload photo.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(standIn.requests().isEmpty());

        // The cropped photo, as CropImageDialog hands it back.
        fragment.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // With the photo supplied, submit goes through. The first request must hold the operation
        // name, the initial and name joined as "K Ravi", the organisation code, the date and the
        // corrected number.
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(0);
        assertTrue(sent.substring(0, 400), sent.contains("TEACHERORGREGSANAPATHI") && sent.contains("\"Name\":\"K Ravi\"")
                && sent.contains("\"OCODE\":\"ORG1\"") && sent.contains("\"DOB\":\"03\\/01\\/1990\"") && sent.contains("\"ContactNo\":\"9000000001\""));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Staff Created Successfully", shadowOf(done).getMessage().toString());
        // The list is checked only after the neutral button closes the success alert.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("K Ravi"));
    }
    @Test
    public void aScannedCodeWithoutAResidentsDetailsKeepsWhatWasTyped() throws Exception {
        // The scanned text is XML with no resident details, so the dialog must report a failed
        // scan and keep the name already typed.
        SaStaffDetailsView screen = open();
        AppDriver.click(screen, R.id.new_staff_registration_btn_field);
        StaffRegistrationDialog fragment = (StaffRegistrationDialog) screen.getFragmentManager().findFragmentByTag("New Registration");
        type(fragment.getDialog(), R.id.student_name_field, "Ravi");
        // The scanner's result, as it reaches the dialog.
        com.britera.sucworld.models.StringPair code = new com.britera.sucworld.models.StringPair();
        code.setFirst("QR_CODE");
        code.setSecond("<?xml version=\"1.0\"?><Card number=\"42\"/>");
        // The newest alert before the scan is remembered so that the loop can tell when a new one
        // appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        fragment.onResult(code);
        // Polls up to 100 times with 20 ms sleeps, about two seconds in all, settling each round
        // until an alert other than the remembered one appears; if none does, the message check
        // reads the old alert.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(20);
            AppDriver.settle();
        }
        assertEquals("Failed to Scan the bar code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Ravi", ((EditText) fragment.getDialog().findViewById(R.id.student_name_field)).getText().toString());
    }

    /**
     * Sent as the LogoPath field of the detail reply for T1.
     */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** The staff list holding T1, and a tap on its row's details, as the list's adapter reports it. */
    private Dialog openDetails(SaStaffDetailsView[] screen) throws Exception {
        // The detail reply gives T1's full record, including the father's name that the dialog
        // must show.
        standIn.answer("GetTeacherDetails", "{\"GetTeacherDetailsResult\":\"[{\\\"UCODE\\\":\\\"T1\\\",\\\"Name\\\":\\\"Ravi\\\","
                + "\\\"FatherName\\\":\\\"Mohan\\\",\\\"ContactNo\\\":\\\"9000000001\\\",\\\"Address\\\":\\\"Main Road\\\","
                + "\\\"Designation\\\":\\\"Teacher\\\",\\\"DOB\\\":\\\"03/01/1990\\\",\\\"LogoPath\\\":\\\"" + PHOTO + "\\\"}]\"}");
        // The profile in the StaffList extra sets only UCODE, Name and Designation, so the
        // father's name shown later can only come from the detail reply.
        StaffProfile ravi = new com.google.gson.Gson().fromJson("{\"UCODE\":\"T1\",\"Name\":\"Ravi\",\"Designation\":\"Teacher\"}", StaffProfile.class);
        ArrayList<StaffProfile> staff = new ArrayList<>();
        staff.add(ravi);
        screen[0] = AppDriver.open(SaStaffDetailsView.class, new Intent().putExtra("OrganizationCode", "ORG1")
                .putExtra("StaffList", staff).putExtra("UniqueCode", "U1").putExtra("role_id", "3"));
        // A RecyclerView creates no children until it is measured and laid out, so an exact 480 by
        // 800 pass is forced before child 0 is read.
        RecyclerView list = screen[0].findViewById(R.id.staff_members_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.details_layout_field).performClick();
        AppDriver.settle();
        // The details tap must have made the first recorded request, for T1; the edit and delete
        // tests count their requests on from it.
        assertTrue(standIn.requests().toString(), standIn.requests().get(0).contains("GetTeacherDetails/T1"));
        // The details dialog is found under the "New Registration" tag, the same tag the
        // registration dialog uses.
        return ((android.app.DialogFragment) screen[0].getFragmentManager().findFragmentByTag("New Registration")).getDialog();
    }

    @Test
    public void aStaffMembersDetailsAreEditedCheckedAndTheRowUpdated() throws Exception {
        standIn.answer("StaffUpdate", "{\"StaffUpdateResult\":\"success\"}");
        SaStaffDetailsView[] screen = new SaStaffDetailsView[1];
        Dialog dialog = openDetails(screen);
        assertEquals("Mohan", ((TextView) dialog.findViewById(R.id.father_name_field)).getText().toString());

        // The update button stays hidden until edit is tapped.
        assertFalse(dialog.findViewById(R.id.update_btn_field).isShown());
        dialog.findViewById(R.id.edit_btn_field).performClick();
        // A three-digit number is refused with an alert and no second request, so the request
        // count stays at one.
        type(dialog, R.id.contact_number_edit_field, "123");
        dialog.findViewById(R.id.update_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Enter valid mobile no", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, standIn.requests().size());

        type(dialog, R.id.contact_number_edit_field, "9000000002");
        type(dialog, R.id.staff_name_edit_field, "Ravi Kumar");
        dialog.findViewById(R.id.update_btn_field).performClick();
        AppDriver.settle();
        // The second request, after the detail fetch, is the update carrying the new name, the new
        // number and the member's code.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"Name\":\"Ravi Kumar\"") && sent.contains("\"ContactNo\":\"9000000002\"") && sent.contains("\"UCODE\":\"T1\""));
        // The row is checked only after the positive button closes the success alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen[0]).toString(), AppDriver.texts(screen[0]).contains("Ravi Kumar"));
    }

    @Test
    public void aDeletedStaffMemberLeavesTheList() throws Exception {
        standIn.answer("StaffDelete", "{\"StaffDeleteResult\":\"success\"}");
        SaStaffDetailsView[] screen = new SaStaffDetailsView[1];
        Dialog dialog = openDetails(screen);
        // Delete asks for confirmation first; the request sent after confirming names only the
        // member's code inside a Staff array.
        dialog.findViewById(R.id.delete_btn_field).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("{\"Staff\":[{\"UCODE\":\"T1\"}]}"));
        assertEquals("Staff information deleted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Once the success alert is dismissed the adapter must hold no rows, since T1 was the only
        // member.
        assertEquals(0, ((RecyclerView) screen[0].findViewById(R.id.staff_members_list)).getAdapter().getItemCount());
    }
}
