/*
 * Walks the online student registration form from opening to a successful registration. Opening
 * fetches the school's class list, and pressing Preview on an empty form marks the student name
 * field. Once the fields and photo are filled, Submit fetches the school's resources and shows the
 * preview dialog, and approving there sends the registration. Requests are checked by position:
 * the class list, then the school resources, then the registration.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student registered online from the school-admin menu: the form's checks, the preview and the registration sent. */
@RunWith(RobolectricTestRunner.class)
public class StudentRegistrationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** A one-pixel PNG, for the school's logo and signature. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";

    @Test
    public void aCompleteFormIsRegistered() throws Exception {
        // The only class listed has Id 8, and the registration later carries it as ClassId 8
        // without any class being picked by hand.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":8,\"ClassName\":\"VIII A\"}]");
        // JSONObject.quote turns the resource array into one escaped JSON string, the shape the
        // result field takes.
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":" + org.json.JSONObject.quote(
                "[{\"ADDRESS1\":\"Main Road\",\"LOGO\":\"" + PNG + "\",\"SIGNATURE\":\"" + PNG + "\"}]") + "}");
        standIn.answerStatus("StudentCodeGenerationSenapathi", "success", "S100");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        SaStudentRegistrationView form = AppDriver.open(SaStudentRegistrationView.class,
                new Intent().putExtra("OrganizationCode", "101").putExtra("OrganizationID", "101"));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SCHOOLCode\":\"101\""));

        AppDriver.click(form, R.id.preview_btn_field);
        // Preview on an empty form stops at the student name with this error instead of opening
        // the review.
        assertEquals("Student name cannot be empty.", ((EditText) form.findViewById(R.id.student_name_field)).getError().toString());
        AppDriver.type(form, R.id.student_name_field, "Anu");
        AppDriver.type(form, R.id.father_name_field, "Ravi");
        AppDriver.type(form, R.id.roll_no_field, "12");
        AppDriver.type(form, R.id.day_field, "5");
        AppDriver.type(form, R.id.month_field, "3");
        AppDriver.type(form, R.id.year_field, "2012");
        AppDriver.type(form, R.id.mobile_no_field, "9876543210");
        AppDriver.type(form, R.id.address_field, "Main Road");
        // The student's photo is supplied straight through onBitmapLoaded as a blank 40 by 40
        // bitmap.
        form.onBitmapLoaded(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Submit opens the same review as Preview.
        AppDriver.click(form, R.id.submit_btn_field);
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("GetSchoolResources/101"));

        // The preview is looked up by its tag, which is the dialog class's full name, and its
        // approve button sends the registration.
        DialogFragment preview = (DialogFragment) form.getFragmentManager().findFragmentByTag(
                com.britera.sucworld.views.customui.dialogs.RegisteredStudentPreviewDialog.class.getName());
        preview.getDialog().findViewById(R.id.approved_btn_field).performClick();
        AppDriver.settle();
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"StudentName\":\"Anu\"") && request.contains("\"ClassId\":8") && request.contains("\"RollNo\":\"12\""));
        // One StudentName key splits the body into two pieces, so length minus one gives 1; a
        // student object sent twice would give 2.
        assertEquals(request, 1, request.split("\"StudentName\"").length - 1);
        assertEquals("Student registered successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
