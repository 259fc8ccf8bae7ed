/*
 * Drives the school admin's leave request list in Robolectric, with the StandIn rule answering the
 * server calls the screen makes. Each test registers its answers before open() launches the
 * screen, because the screen asks for its list as it starts. requests() keeps the request bodies
 * in the order they were sent, so index 0 is the list fetch and index 1 is the approval.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A school admin approving a student's leave request. */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestsTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own StandIn with
     * its own answers and recorded requests.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** As SaLeaveManagementView's "leave requests" button opens it. */
    private SaLeaveRequestsListView open() {
        SaLeaveRequestsListView screen = AppDriver.open(SaLeaveRequestsListView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        // settle() lets the list request and its reply complete before the caller inspects the
        // screen.
        AppDriver.settle();
        return screen;
    }

    @Test
    public void anApprovedRequestLeavesTheList() throws Exception {
        // The rows come back as a JSON string inside the result field, which is why the quotes are
        // escaped twice; SNO 7 is the value the approval must send back as AID.
        standIn.answer("GetTopicPosted10", "{\"GetTopicPosted10Result\":\"[{\\\"SNO\\\":7,\\\"SCODE\\\":\\\"S1\\\",\\\"OCODE\\\":\\\"ORG1\\\",\\\"StudentName\\\":\\\"Anu\\\",\\\"CLASSNAME\\\":\\\"VI A\\\"}]\"}");
        standIn.answer("ApproveSystem", "{\"ApproveSystemResult\":\"success\"}");
        SaLeaveRequestsListView screen = open();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"OCODE\":\"ORG1\"") && standIn.requests().get(0).contains("\"TID\":1200"));
        ListView list = screen.findViewById(R.id.custom_list_view);
        // populateItems makes the ListView shadow build each adapter row as a child view, so
        // texts() can find the student's name.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(screen).contains("Anu"));

        // Clicking row 0 opens the leave dialog, and its approve button sends the second recorded
        // request.
        shadowOf(list).performItemClick(0);
        AppDriver.settle();
        Dialog leave = ShadowDialog.getLatestDialog();
        leave.findViewById(R.id.approve_btn_field).performClick();
        AppDriver.settle();
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"SCODE\":\"S1\"") && request.contains("\"AID\":7") && request.contains("\"Status\":\"Approved\""));
        // The negative button of the alert shown after approval is the one that closes the list,
        // as the isFinishing check confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noRequestsSaysSoAndCloses() throws Exception {
        // An empty result string is the no-data case: the screen shows an alert instead of a list.
        standIn.answer("GetTopicPosted10", "{\"GetTopicPosted10Result\":\"\"}");
        SaLeaveRequestsListView screen = open();

        assertEquals("No leave requests found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing the positive button of that alert finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());
    }
}
