/*
 * Walks the sales executive's student registration. A school code is typed and the school looked
 * up, its ID card details are shown, and then the registration form offers the school's classes
 * and posts the student. registrationForm drives the first screens with three canned replies and
 * returns the form. filledForm adds the registration reply, types the student and supplies a
 * photo, and assertRegistered checks the last request and the success alert. Requests are read by
 * position, in the order the screens send them: lookup, card resources, then classes.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales executive finding a school by code, checking its ID card details and registering a student in it. */
@RunWith(RobolectricTestRunner.class)
public class ExecutiveStudentRegistrationTest {

    /**
     * Fresh for each test, so each test's request indexes start again at 0.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** From the school code screen to the registration form, as the sales executive goes. */
    private Activity registrationForm() throws Exception {
        // All three replies are registered up front because each later screen sends its own
        // request as the flow reaches it.
        standIn.answer("GetOrgnasationByOId", "{\"GetOrgnasationByOIdResult\":\"[{\\\"SNO\\\":12,\\\"OrganizationName\\\":\\\"Green Valley School\\\"}]\"}");
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{\\\"OCODE\\\":\\\"SUC123\\\",\\\"SchoolNameOnIdCard\\\":\\\"GREEN VALLEY\\\",\\\"ADDRESS1\\\":\\\"Main Road\\\",\\\"CONTACT\\\":\\\"9876543210\\\"}]\"}");
        standIn.answer("GetClassBySchoolID", "{\"GetClassBySchoolIDResult\":\"[{\\\"Id\\\":7,\\\"ClassName\\\":\\\"Class 7\\\",\\\"ClassLevel\\\":7}]\"}");
        // As HomeScreenView's sales executive menu opens it by class name.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        // The same four extras the menu passes, all set to EX01.
        ExeSelectOrgCodeView select = AppDriver.open(ExeSelectOrgCodeView.class, intent);
        AppDriver.type(select, R.id.organization_code_field, "SUC123");
        // Typing the code starts the lookup, and settle is called so its result reaches the screen
        // before the name is checked.
        AppDriver.settle();
        // The texts are joined with commas so the name is still found if it sits inside a longer
        // text, not as an entry of its own.
        assertTrue(AppDriver.texts(select).toString(), String.join(",", AppDriver.texts(select)).contains("Green Valley School"));
        AppDriver.click(select, R.id.submit_btn);

        Activity card = AppDriver.follow();
        assertEquals(ExeOrgSelectionLayoutView.class, card.getClass());
        // The school's SNO from the lookup reply, 12, travels on as the OrganizationId extra. The
        // 0 default would show instead if it were not passed.
        assertEquals(12, card.getIntent().getIntExtra("OrganizationId", 0));
        // Index 1, because index 0 is the lookup by code. The card's resources are fetched by the
        // typed school code, SUC123.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).startsWith("GET /GetSchoolResources/SUC123 "));
        assertTrue(AppDriver.texts(card).contains("GREEN VALLEY"));
        // the previews' Edit, Approve and Reject are not on the card screen, nothing there answers them
        assertFalse(AppDriver.texts(card).toString(), AppDriver.texts(card).contains("Approve"));
        // Next starts the registration form, which follow returns to the caller.
        AppDriver.click(card, R.id.next_btn_field);

        return AppDriver.follow();
    }

    @Test
    public void aFoundSchoolsClassesAreOfferedForTheStudent() throws Exception {
        Activity registration = registrationForm();
        assertEquals(ExeStudentRegistrationView.class, registration.getClass());
        // Index 2, after the lookup and the resources request. Classes are fetched by the school
        // code, not by the executive's code.
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).startsWith("GET /GetClassBySchoolID/SUC123 "));
        assertTrue(AppDriver.texts(registration).toString(), String.join(",", AppDriver.texts(registration)).contains("Class 7"));
    }

    /** The form filled in: names, today as the birth date, mobile, address and the cropped photo. */
    private ExeStudentRegistrationView filledForm() throws Exception {
        // Registered first so it is in place when the form posts. The key matches the last segment
        // of the POST /api/students path that assertRegistered expects.
        standIn.answer("students", "{\"Messages\":[{\"Message\":\"Success\"}]}");
        ExeStudentRegistrationView registration = (ExeStudentRegistrationView) registrationForm();
        typeStudent(registration);
        // The photo is taken from its spot; what the camera (none here) and the crop hand back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.click(registration, R.id.profile_image_field);
        registration.onBitmapLoaded(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return registration;
    }

    /** Names, today as the birth date, mobile and address typed in. */
    private static void typeStudent(ExeStudentRegistrationView registration) {
        AppDriver.type(registration, R.id.student_initial_name_field, "A");
        AppDriver.type(registration, R.id.student_name_field, "Kumar");
        AppDriver.type(registration, R.id.father_name_field, "Ravi");
        AppDriver.type(registration, R.id.mobile_no_field, "9876543210");
        AppDriver.type(registration, R.id.address_field, "Main Road");
        // The date field opens a dialog fragment tagged Date Picker. Pressing its positive button
        // accepts the date it opens with.
        AppDriver.click(registration, R.id.date_of_birth_field);
        ((AlertDialog) ((android.app.DialogFragment) registration.getFragmentManager().findFragmentByTag("Date Picker")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date choice reach the form before the caller goes on.
        AppDriver.settle();
    }

    private void assertRegistered() throws Exception {
        // The last request is the one checked, since the lookup screens sent the earlier ones.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // The full name joins the initial and the name with one space, so A and Kumar give A
        // Kumar. ClassId 7 is the Id from the class reply, and OrganisationCode is the typed
        // school code. The Photo check only requires the value to start with the asserted escaped
        // prefix, which shows an encoded image was sent rather than an empty field.
        assertTrue(sent, sent.startsWith("POST /api/students ") && sent.contains("\"StudentFullName\":\"A Kumar\"")
                && sent.contains("\"FatherName\":\"Ravi\"") && sent.contains("\"ClassId\":7") && sent.contains("\"OrganisationCode\":\"SUC123\"")
                && sent.contains("\"Photo\":\"\\/9j\\/"));
        assertEquals("Student Registered successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theStudentIsRegisteredAtTheBaseUrlsAddress() throws Exception {
        ExeStudentRegistrationView registration = filledForm();
        AppDriver.click(registration, R.id.submit_btn_field);
        AppDriver.settle();
        assertRegistered();
    }

    @Test
    public void theNextStudentIsNotSentWithThePreviousStudentsPhoto() throws Exception {
        ExeStudentRegistrationView registration = filledForm();
        AppDriver.click(registration, R.id.submit_btn_field);
        AppDriver.settle();
        assertRegistered();
        // The neutral button closes the success alert and leaves the same form instance on screen
        // for the next student.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        // The request count is noted so the second submit can be shown to send nothing.
        int sent = standIn.requests().size();
        // The same fields are typed again, but no onBitmapLoaded call follows, so this student has
        // no photo of its own.
        typeStudent(registration);
        AppDriver.click(registration, R.id.submit_btn_field);
        AppDriver.settle();
        // An unchanged count means the second submit was stopped before any request, and the alert
        // says why.
        assertEquals(sent, standIn.requests().size());
        assertEquals("Please upload photo.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void thePreviewedStudentIsRegisteredAtTheBaseUrlsAddress() throws Exception {
        ExeStudentRegistrationView registration = filledForm();
        // Preview opens a dialog fragment tagged Preview View Selected. If it is absent, the
        // screen texts are printed in the failure.
        AppDriver.click(registration, R.id.preview_btn_field);
        android.app.DialogFragment preview = (android.app.DialogFragment) registration.getFragmentManager().findFragmentByTag("Preview View Selected");
        assertTrue(AppDriver.texts(registration).toString(), preview != null);
        // Approving from the preview must post the same request and show the same success alert as
        // the submit button.
        AppDriver.click(preview.getDialog().findViewById(R.id.approved_btn_field));
        AppDriver.settle();
        assertRegistered();
    }
}
