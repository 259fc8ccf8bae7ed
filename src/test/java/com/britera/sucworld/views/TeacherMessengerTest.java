/*
 * Tests drive TeacherMessengerView with teacherIntent. On opening, the screen reads the school's
 * messages for today through GetTopicdetails, and a period switch reads an earlier range. The
 * compose area posts through InsertTopicsM after a message kind is chosen. An empty message is
 * refused with an alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A teacher reading today's school messages and posting a fees message to the school. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMessengerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void todaysMessagesAreListedAndAFeesMessageIsPosted() throws Exception {
        standIn.answerStatus("GetTopicdetails", "success", "[{\"TID\":1401,\"DESCRIPTION\":\"Sports day on Friday\",\"PDATE\":\"/Date(1600000000000)/\"}]");
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        Activity screen = AppDriver.open(TeacherMessengerView.class, TeacherCertificationsTest.teacherIntent());
        String request = standIn.requests().get(0).replace("\\", "");
        // The first request, made on opening, carries Mode 2 and, as OCODE, the OrganizationCode
        // from teacherIntent.
        assertTrue(request, request.contains("\"Mode\":2") && request.contains("\"OCODE\":\"ORG1\""));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Sports day on Friday"));
        // Choosing the fees kind is what puts the TID 600 checked below into the post.
        AppDriver.click(screen, R.id.fees_image_layout_field);
        // The rows hold message_field views too: the box to type in stands just before the submit button.
        android.view.View submit = screen.findViewById(R.id.submit_btn_field);
        android.view.ViewGroup form = (android.view.ViewGroup) submit.getParent();
        ((android.widget.EditText) form.getChildAt(form.indexOfChild(submit) - 1)).setText("Fees due on 10th");
        AppDriver.click(screen, R.id.submit_btn_field);
        // After a post the day's messages are read again: the post is the last but one request.
        String post = standIn.requests().get(standIn.requests().size() - 2).replace("\\", "");
        assertTrue(post, post.contains("InsertTopicsM") && post.contains("\"TID\":600") && post.contains("\"DESCRIPTION\":\"Fees due on 10th\""));
    }

    @Test
    public void lastWeeksMessagesAreAskedForWithoutTheComposeArea() throws Exception {
        // A failure status leaves the list empty, so only the request and the layout matter here.
        standIn.answerStatus("GetTopicdetails", "failure", "");
        Activity screen = AppDriver.open(TeacherMessengerView.class, TeacherCertificationsTest.teacherIntent());
        android.view.ViewGroup periods = screen.findViewById(R.id.segmented_group_field);
        // The second child of the segmented group is the last-week choice; clicking it makes a new
        // request.
        AppDriver.click(periods.getChildAt(1));
        java.util.Calendar from = java.util.Calendar.getInstance();
        // The expected start date is seven days before today, written the way formatDateMdySlash
        // writes it, so the check does not depend on the day the test runs.
        from.add(java.util.Calendar.DAY_OF_MONTH, -7);
        String request = standIn.requests().get(standIn.requests().size() - 1).replace("\\", "");
        assertTrue(request, request.contains(com.britera.sucworld.utils.CommonUtils.formatDateMdySlash(from)));
        // For last week the message layout is not shown, so composing is only offered for today.
        assertTrue(!screen.findViewById(R.id.message_layout_field).isShown());
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        standIn.answerStatus("GetTopicdetails", "failure", "");
        Activity screen = AppDriver.open(TeacherMessengerView.class, TeacherCertificationsTest.teacherIntent());
        // Nothing is typed, so submit meets an empty box.
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Message Cannot be Empty?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
