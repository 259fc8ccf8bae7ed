/*
 * Opens the parent-details screen for student SC1, checks the fetched details, then edits the
 * contact number and presses update. A valid number is posted as the second request; an invalid
 * one is stopped by a field error. The last test opens the screen with no student and checks that
 * back, after the error, closes it.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student's parent details, shown and corrected, as SaStudentsListScreenView opens SaParentDetailsInformationView. */
@RunWith(RobolectricTestRunner.class)
public class ParentDetailsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Lets queued main-looper work finish before each test opens its screen.
     */
    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    /**
     * Opens the screen, checks the fetched fields, types the number, and presses update. Request 0
     * is always the details fetch, so any update is request 1.
     */
    private SaParentDetailsInformationView openAndEdit(String contactNumber) throws Exception {
        // The reply includes every field the screen shows, including the name and initial that are
        // joined on screen as "Asha K".
        standIn.answerStatus("GetStudentDetailsBySCODE", "success", "[{\"StudentCode\":\"SC1\",\"StudentName\":\"Asha\","
                + "\"StudentInitial\":\"K\",\"ClassName\":\"VII\",\"Name\":\"Ravi Kumar\",\"ContactNo\":\"9876543210\","
                + "\"Address\":\"Main Road\",\"DOB\":\"/Date(1262304000000)/\",\"StudentPhoto\":\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC\"}]");
        StudentInfo2 student = new StudentInfo2();
        student.setStudentCode("SC1");
        // With QcRejected set to 1 here, the successful update is expected to send QCRejected 2.
        student.setQcRejected(1);
        Intent intent = new Intent();
        intent.putExtra("SelectedStudent", student);
        intent.putExtra("OrganizationCode", "ORG1");
        SaParentDetailsInformationView screen = AppDriver.open(SaParentDetailsInformationView.class, intent);
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("Asha K", "Ravi Kumar", "9876543210", "Main Road")));

        AppDriver.click(screen, R.id.edit_btn_field);
        AppDriver.type(screen, R.id.contact_number_edit_field, contactNumber);
        AppDriver.click(screen, R.id.update_btn_field);
        return screen;
    }

    @Test
    public void theParentsContactNumberIsCorrected() throws Exception {
        standIn.answer("UpdateStudentDetailsMobile", "{\"UpdateStudentDetailsMobileResult\":\"success\"}");
        openAndEdit("9123456780");
        // Request 1 is the update. It must keep the fetched Name and carry the new ContactNo.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"StudentCode\":\"SC1\"") && request.contains("\"ContactNo\":\"9123456780\"")
                && request.contains("\"Name\":\"Ravi Kumar\"") && request.contains("\"QCRejected\":2"));
        assertEquals("Student Record Updated Successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anInvalidNumberIsNotSent() throws Exception {
        SaParentDetailsInformationView screen = openAndEdit("12345");
        // Five digits are rejected with an error on the field itself, and only the details fetch
        // was sent.
        assertEquals("Enter valid mobile no", ((EditText) screen.findViewById(R.id.contact_number_edit_field)).getError().toString());
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void backOnTheErrorOfAScreenOpenedWithoutAStudentClosesIt() throws Exception {
        // Without a SelectedStudent the screen shows an error dialog. Once that is dismissed, back
        // must finish the activity.
        SaParentDetailsInformationView screen = AppDriver.open(SaParentDetailsInformationView.class, new Intent());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
