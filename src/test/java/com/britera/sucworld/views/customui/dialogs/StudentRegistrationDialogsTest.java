/*
 * Checks the two preview dialogs shown before a student is registered, both built from the same
 * StudentRecord3 and SchoolProfile3 parsed from JSON. StudentRegistrationReviewDialog appears over
 * StudentNewRegistrationScreenTwoView, either shown directly or through filling in and submitting
 * that screen's form. Its approve button sends the student, and the alert's neutral button then
 * closes it and starts LoginScreenView. StudentPreviewDialog appears over
 * ExeStudentRegistrationView with that screen as its listener, and its edit button closes it while
 * the form keeps what was typed. Dialog contents are compared as the list of strings that
 * AppDriver.collect fills from the dialog's decor view.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.ExeStudentRegistrationView;
import com.britera.sucworld.views.LoginScreenView;
import com.britera.sucworld.views.StudentNewRegistrationScreenTwoView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The previews shown before a student is registered: a parent's own registration and a sales executive's. */
@RunWith(RobolectricTestRunner.class)
public class StudentRegistrationDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * SchoolNameOnIdCard GREEN VALLEY, ADDRESS1 Main Road and CONTACT 9876543210 are the school
     * lines looked for in the dialogs; OCODE matches the student's OrganisationCode.
     */
    private final SchoolProfile3 school = new Gson().fromJson("{\"OCODE\":\"SUC123\",\"SchoolNameOnIdCard\":\"GREEN VALLEY\",\"ADDRESS1\":\"Main Road\",\"CONTACT\":\"9876543210\"}", SchoolProfile3.class);

    /** What the registration screens build from their filled forms. */
    private static StudentRecord3 student() {
        // DOB is given here as 03/01/2015, while the review is expected to show 01/03/2015. K Asha
        // is the StudentFullName that the dialogs display.
        StudentRecord3 record = new Gson().fromJson("{\"OrganisationCode\":\"SUC123\",\"ClassId\":7,\"ClassName\":\"Class 7\",\"StudentInitial\":\"K\","
                + "\"StudentName\":\"Asha\",\"StudentFullName\":\"K Asha\",\"DOB\":\"03/01/2015\",\"FatherName\":\"Ramesh\","
                + "\"FatherAddress\":\"2 Hill Road\",\"FatherContactNumber\":\"9000000001\"}", StudentRecord3.class);
        record.setPhoto(new byte[]{1, 2, 3});
        return record;
    }

    /**
     * Builds a new list on each call, which is why the assertions call it once for the failure
     * message and once for the check.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        AppDriver.collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void aParentsReviewedRegistrationIsSentThenTheLoginOpens() throws Exception {
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{}]\"}");
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"Class 7\",\"ClassLevel\":7}]");
        standIn.answerStatus("ParentSenapathi", "success", "");
        Activity screen = AppDriver.open(StudentNewRegistrationScreenTwoView.class,
                new Intent().putExtra("OrganizationCode", "SUC123").putExtra("OrganizationName", "Green Valley School"));
        // The screen's call once its form is checked.
        StudentRegistrationReviewDialog review = StudentRegistrationReviewDialog.newInstance(student(), school);
        // The listener is null here, yet approving still sends the request and starts the login
        // screen.
        review.setListener(null);
        // This uses the same tag that the screen's own submit gives the review in the second test.
        review.show(screen.getFragmentManager().beginTransaction(), "Preview View Selected");
        AppDriver.settle();
        Dialog dialog = review.getDialog();
        assertTrue(texts(dialog).toString(), texts(dialog).containsAll(java.util.Arrays.asList("K Asha", "Ramesh", "Class 7", "01/03/2015", "GREEN VALLEY", "Main Road")));
        int before = standIn.requests().size();

        // Approving sends one request that names SUCCODESenapathi and carries FatherName as
        // ParentName and FatherContactNumber as PContactNo.
        dialog.findViewById(R.id.approved_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        assertTrue(sent, sent.contains("SUCCODESenapathi") && sent.contains("\"StudentName\":\"Asha\"") && sent.contains("\"ClassId\":7")
                && sent.contains("\"ParentName\":\"Ramesh\"") && sent.contains("\"PContactNo\":\"9000000001\""));
        // The success alert is answered through its neutral button, which also closes the review
        // and starts LoginScreenView.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertEquals(LoginScreenView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aParentsSubmitShowsTheReviewFirst() throws Exception {
        // Here the school resources result is a JSON string holding SchoolNameOnIdCard; no
        // SchoolProfile3 is passed in this test, so GREEN VALLEY in the review comes from this
        // answer.
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{\\\"SchoolNameOnIdCard\\\":\\\"GREEN VALLEY\\\"}]\"}");
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"Class 7\",\"ClassLevel\":7}]");
        // As StudentNewRegistrationScreenOneView opens it once the school is found.
        StudentNewRegistrationScreenTwoView screen = AppDriver.open(StudentNewRegistrationScreenTwoView.class,
                new Intent().putExtra("OrganizationCode", "SUC123").putExtra("OrganizationName", "Green Valley School"));
        AppDriver.type(screen, R.id.student_initial_name_field, "K");
        AppDriver.type(screen, R.id.student_name_field, "Asha");
        AppDriver.type(screen, R.id.father_name_field, "Ramesh");
        AppDriver.type(screen, R.id.roll_no_field, "12");
        AppDriver.type(screen, R.id.mobile_no_field, "9000000001");
        AppDriver.type(screen, R.id.address_field, "2 Hill Road");
        // Tapping the birth date field opens the Date Picker dialog, and its positive button
        // accepts the date it shows so that the form has one.
        AppDriver.click(screen, R.id.date_of_birth_field);
        ((android.app.AlertDialog) ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Date Picker")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The photo reaches the form through the screen's onBitmapLoaded.
        screen.onBitmapLoaded(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.submit_btn_field);

        // A complete form shows the review under the Preview View Selected tag, filled from the
        // typed fields and the class answer.
        StudentRegistrationReviewDialog review = (StudentRegistrationReviewDialog) screen.getFragmentManager().findFragmentByTag("Preview View Selected");
        assertTrue(texts(review.getDialog()).toString(), texts(review.getDialog()).containsAll(java.util.Arrays.asList("K Asha", "Ramesh", "Class 7", "GREEN VALLEY")));
    }

    @Test
    public void anExecutivesPreviewShowsTheStudentAndEditGoesBackToTheForm() throws Exception {
        // The executive screen's classes come from GetClassBySchoolID, whose result is a JSON
        // string nested inside the JSON reply.
        standIn.answer("GetClassBySchoolID", "{\"GetClassBySchoolIDResult\":\"[{\\\"Id\\\":7,\\\"ClassName\\\":\\\"Class 7\\\",\\\"ClassLevel\\\":7}]\"}");
        // As ExeOrgSelectionLayoutView opens the registration.
        ExeStudentRegistrationView screen = AppDriver.open(ExeStudentRegistrationView.class, new Intent().putExtra("OrganizationInfo", school)
                .putExtra("OrganizationCode", "SUC123").putExtra("OrganizationName", "Green Valley School").putExtra("OrganizationId", 12));
        // This typed name is what must still be there after the edit button is pressed.
        AppDriver.type(screen, R.id.student_name_field, "Asha");
        StudentPreviewDialog preview = StudentPreviewDialog.newInstance(student(), school);
        // The screen is the listener, so edit hands control back to its form.
        preview.setListener(screen);
        preview.show(screen.getFragmentManager().beginTransaction(), "Preview View Selected");
        AppDriver.settle();
        Dialog dialog = preview.getDialog();
        assertTrue(texts(dialog).toString(), texts(dialog).containsAll(java.util.Arrays.asList("K Asha", "Ramesh", "Class 7", "GREEN VALLEY", "9876543210")));

        dialog.findViewById(R.id.edit_btn_field).performClick();
        AppDriver.settle();
        // Edit closes the preview and leaves the name typed on the form unchanged.
        assertFalse(dialog.isShowing());
        assertEquals("Asha", ((EditText) screen.findViewById(R.id.student_name_field)).getText().toString());
    }
}
