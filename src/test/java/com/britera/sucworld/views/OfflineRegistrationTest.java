/*
 * Walks the offline registration form. Opening it with an organization code loads the class list,
 * each preview tap reruns the form checks in order, and a full form with a photo opens the preview
 * dialog. The second case approves the preview, then opens the sync screen and uploads the saved
 * student, proving that the chosen class's Id reaches the upload as ClassId. Both cases fill
 * fields through AppDriver and drive the spinner and the date picker through their listeners.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A student registered offline from the school-admin menu: the form's checks, then the preview. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRegistrationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aCompleteFormWithAPhotoIsPreviewed() throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":8,\"ClassId\":8,\"ClassName\":\"VIII A\"}]");
        SaStuOfflineRegistrationView form = AppDriver.open(SaStuOfflineRegistrationView.class,
                new Intent().putExtra("OrganizationCode", "101").putExtra("OrganizationID", "101"));
        // The class list request goes out on open and carries the organization code.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("101"));

        AppDriver.click(form, R.id.preview_btn_field);
        // With every field empty, the first failure is the name, shown as an EditText error and
        // not as an alert.
        assertEquals("Student name cannot be empty.", ((EditText) form.findViewById(R.id.student_name_field)).getError().toString());
        AppDriver.type(form, R.id.student_name_field, "Anu");
        AppDriver.type(form, R.id.father_name_field, "Ravi");
        AppDriver.type(form, R.id.roll_no_field, "12");
        AppDriver.type(form, R.id.mobile_no_field, "9876543210");
        AppDriver.type(form, R.id.address_field, "Main Road");
        android.widget.Spinner classes = form.findViewById(R.id.class_name_spinner_field);
        // Calls the listener as a selection would, picking position 0, the only class in the
        // answer.
        classes.getOnItemSelectedListener().onItemSelected(classes, null, 0, 0);
        AppDriver.click(form, R.id.date_of_birth_field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is zero-based, so the birth date falls in March.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2012, 2, 5);
        AppDriver.click(form, R.id.preview_btn_field);
        // All text fields and the date now pass, so the missing photo is the check that fails.
        assertEquals("Please upload photo.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Hands the form a blank 40 by 40 bitmap, as if a photo had been loaded.
        form.onBitmapLoaded(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        AppDriver.click(form, R.id.preview_btn_field);
        // The preview is a dialog fragment found by its tag; its views live in the fragment's
        // dialog.
        DialogFragment preview = (DialogFragment) form.getFragmentManager().findFragmentByTag("Preview View Selected");
        assertEquals("VIII A", ((TextView) preview.getDialog().findViewById(R.id.class_name_field)).getText().toString());
        assertEquals("Ravi", ((TextView) preview.getDialog().findViewById(R.id.father_name_field)).getText().toString());
    }

    @Test
    public void aStudentRegisteredOfflineIsSyncedWithTheChosenClass() throws Exception {
        // The class list answers each class under "Id", as its other readers take it.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":72,\"ClassName\":\"Class 7B\"}]");
        SaStuOfflineRegistrationView form = AppDriver.open(SaStuOfflineRegistrationView.class,
                new Intent().putExtra("OrganizationCode", "101").putExtra("OrganizationID", "101"));
        AppDriver.type(form, R.id.student_name_field, "Anu");
        AppDriver.type(form, R.id.father_name_field, "Ravi");
        AppDriver.type(form, R.id.roll_no_field, "12");
        AppDriver.type(form, R.id.mobile_no_field, "9876543210");
        AppDriver.type(form, R.id.address_field, "Main Road");
        android.widget.Spinner classes = form.findViewById(R.id.class_name_spinner_field);
        classes.getOnItemSelectedListener().onItemSelected(classes, null, 0, 0);
        AppDriver.click(form, R.id.date_of_birth_field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2012, 2, 5);
        form.onBitmapLoaded(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        AppDriver.click(form, R.id.preview_btn_field);
        DialogFragment preview = (DialogFragment) form.getFragmentManager().findFragmentByTag("Preview View Selected");
        // Approving the preview stores the student locally, where the sync screen then lists it by
        // class.
        AppDriver.click(preview.getDialog().findViewById(R.id.approved_btn_field));

        // Registered before the sync screen opens, so the upload finds its answer.
        standIn.answerStatus("MStudentCodeGenerationSenapathi", "success", "Registered");
        TiSyncView sync = AppDriver.open(TiSyncView.class, new Intent().putExtra("OrganizationCode", "101")
                .putExtra("OrganizationID", "101").putExtra("UniqueCode", "SA01").putExtra("role_id", 3));
        android.widget.ListView rows = sync.findViewById(R.id.students_list_view);
        // The class list fills asynchronously. Each pass waits 50 ms of real time and advances the
        // driver by 1100 ms, stopping once a row appears or after 50 passes.
        for (int i = 0; i < 50 && rows.getCount() == 0; i++) {
            Thread.sleep(50);
            AppDriver.wait(java.time.Duration.ofMillis(1100));
        }
        shadowOf(rows).performItemClick(0);
        AppDriver.settle();
        // The class dialog's submit starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // The upload is taken as the second-to-last request, since another request follows it.
        String upload = standIn.requests().get(standIn.requests().size() - 2);
        assertTrue(upload.startsWith("POST /MStudentCodeGenerationSenapathi ") && upload.contains("\"StudentName\":\"Anu\""));
        // The class was answered with only Id 72, and the upload must carry it as ClassId right
        // after the class name.
        assertTrue(upload.substring(0, 400), upload.contains("\"ClassName\":\"Class 7B\",\"ClassId\":72,"));
    }
}
