/*
 * Checks sending a composed SMS to a class from two student selection screens. Each test passes
 * the message, the selected class, the organization code and a composed SMS count of 1; open also
 * passes the available SMS count for SaSmsStudentSelectionView. After students are ticked and send
 * is pressed, item 0 of the dialog list is chosen and the SMS999 request is checked for the
 * message, the class and the students. A balance that is too low must ask for a recharge and add
 * no request.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An SMS sent to a whole class, as the class selections of the SMS compose and SMS-or-notification screens open the student lists. */
@RunWith(RobolectricTestRunner.class)
public class ClassSmsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * availableSms sets the AvailableSMS extra: 100 lets the send go ahead, while 1 with two
     * ticked students does not.
     */
    private Activity open(int availableSms) throws Exception {
        standIn.answerStatus("GetStudentDetailsByOC", "success",
                "[{\"StudentName\":\"Anu\",\"StudentCode\":\"S1\",\"ContactNo\":\"9000000001\"},{\"StudentName\":\"Ravi\",\"StudentCode\":\"S2\",\"ContactNo\":\"9000000002\"}]");
        ClassDetails selected = new Gson().fromJson("{\"Id\":8,\"ClassName\":\"VIII A\"}", ClassDetails.class);
        Activity students = AppDriver.open(SaSmsStudentSelectionView.class, new Intent().putExtra("ComposedMessage", "Notice, PTM on Friday")
                .putExtra("SelectedClass", selected).putExtra("OrganizationCode", "ORG1").putExtra("AvailableSMS", availableSms).putExtra("ComposedSMSCount", 1));
        // The student list is requested on open for class id 8, taken from the selected class.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"ClassId\":8"));
        AppDriver.click(students, R.id.select_all_checkbox_field);
        AppDriver.click(students, R.id.send_message_btn_field);
        // Send shows a list dialog; item 0 is picked, and settling lets the send request finish
        // before the caller asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.settle();
        return students;
    }

    @Test
    public void theWholeClassIsMessaged() throws Exception {
        standIn.answer("SMS999", "{\"SMS999Result\":\"success\"}");
        open(100);
        // Index 1 is the send request, after the student list at index 0.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("SMS999") && request.contains("PTM on Friday") && request.contains("\"ClassId\":8"));
        assertEquals("Sms submitted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }


    @Test
    public void theWholeClassIsNotifiedFromTheSmsOrNotificationScreen() throws Exception {
        // This screen gets no AvailableSMS extra, yet the test still expects the send to go
        // through.
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentName\":\"Anu\",\"StudentCode\":\"S1\",\"ContactNo\":\"9000000001\"}]");
        standIn.answer("SMS999", "{\"SMS999Result\":\"success\"}");
        ClassDetails selected = new Gson().fromJson("{\"Id\":8,\"ClassName\":\"VIII A\"}", ClassDetails.class);
        Activity students = AppDriver.open(SaSmsOrNotificationStudentSelectionView.class, new Intent().putExtra("ComposedMessage", "Notice, PTM on Friday")
                .putExtra("SelectedClass", selected).putExtra("OrganizationCode", "ORG1").putExtra("ComposedSMSCount", 1));
        // This screen's view ids come from ViewIds rather than R.id.
        AppDriver.click(students, com.britera.sucworld.ViewIds.selectAllCheckboxField);
        AppDriver.click(students, com.britera.sucworld.ViewIds.sendMessageBtnField);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.settle();

        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("SMS999") && request.contains("PTM on Friday") && request.contains("\"ClassId\":8"));
        assertEquals("Sms submitted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
    @Test
    public void theTickedStudentsAreNotifiedFromTheSmsOrNotificationScreen() throws Exception {
        standIn.answerStatus("GetStudentDetailsByOC", "success",
                "[{\"StudentName\":\"Anu\",\"StudentCode\":\"S1\",\"ContactNo\":\"9000000001\"},{\"StudentName\":\"Ravi\",\"StudentCode\":\"S2\",\"ContactNo\":\"9000000002\"}]");
        standIn.answer("SMS999", "{\"SMS999Result\":\"success\"}");
        ClassDetails selected = new Gson().fromJson("{\"Id\":8,\"ClassName\":\"VIII A\"}", ClassDetails.class);
        Activity students = AppDriver.open(SaSmsOrNotificationStudentSelectionView.class, new Intent().putExtra("ComposedMessage", "Notice, PTM on Friday")
                .putExtra("SelectedClass", selected).putExtra("OrganizationCode", "ORG1").putExtra("ComposedSMSCount", 1));
        android.support.v7.widget.RecyclerView rows = students.findViewById(com.britera.sucworld.ViewIds.studentsListView);
        // Only the first row, S1, is ticked, so the send must name S1 and its contact number;
        // exactly two requests show that nothing else was sent.
        AppDriver.click(rows.getChildAt(0).findViewById(com.britera.sucworld.ViewIds.select_checkbox_field));
        AppDriver.click(students, com.britera.sucworld.ViewIds.sendMessageBtnField);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.settle();

        assertEquals(2, standIn.requests().size());
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("SMS999") && request.contains("\"StudentCode\":\"S1\"") && request.contains("\"ContactNo\":\"9000000001\""));
    }

    @Test
    public void tooFewSmsLeftAsksForARecharge() throws Exception {
        open(1);
        // With one SMS left for two students, only the student list request is made and the
        // recharge alert is shown.
        assertEquals(1, standIn.requests().size());
        assertEquals("Please recharge your account", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
