/*
 * Opens HrFranchiseApprovalsView for HR01, with every post to Franchise answered by the StandIn
 * rule. One test taps the single pending row, accepts it in the details dialog, and checks the
 * approval request and the messages that follow. The others check the message when the details
 * answer lacks FranchiseResult and when the list answer fails. A row is tapped with touch events
 * sent to the list rather than with a click on the row.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** HR approves a franchise request from the pending list. */
@RunWith(RobolectricTestRunner.class)
public class HrFranchiseApprovalsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private HrFranchiseApprovalsView open() {
        return AppDriver.open(HrFranchiseApprovalsView.class, new Intent().putExtra("ExecutiveID", "HR01").putExtra("OrganizationID", "HR01"));
    }

    @Test
    public void anApprovedRequestLeavesTheList() throws Exception {
        // The list (Mode 2), the request's documents (Mode 3) and the approval (Mode 4) all post to Franchise.
        standIn.answerStatus("Franchise", "success", "[{\"Id\":5,\"FranchiserName\":\"Kiran\",\"FranchiserLocationName\":\"Guntur\"}]");
        HrFranchiseApprovalsView screen = open();
        // The first request is the list load.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":2"));
        assertTrue(AppDriver.texts(screen).contains("Kiran"));

        // The only row, as the answer holds one request.
        View row = ((RecyclerView) screen.findViewById(R.id.custom_recycler_view)).getChildAt(0);
        // Down and up, at the same time and one pixel inside the row's top-left corner, reach the
        // RecyclerView as a tap, so listeners that read touches on the list see it.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
        // The details come up as a DialogFragment tagged "Show Fragment"; its dialog holds the
        // accept button.
        Dialog details = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Fragment")).getDialog();
        details.findViewById(R.id.accept_btn_field).performClick();
        AppDriver.settle();
        // The approval is the last request recorded, after the list and details requests.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // Accepting sends Mode 4 for request Id 5 with Status 1.
        assertTrue(sent, sent.contains("\"Mode\":4") && sent.contains("\"Id\":5") && sent.contains("\"Status\":1"));
        assertEquals("Franchise approved successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the success alert's OK, the screen must next show "No requests found".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("No requests found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void detailsThatCannotBeReadAreTold() throws Exception {
        standIn.answerStatus("Franchise", "success", "[{\"Id\":5,\"FranchiserName\":\"Kiran\",\"FranchiserLocationName\":\"Guntur\"}]");
        HrFranchiseApprovalsView screen = open();
        // Replaced after the list has loaded, so only the details request gets "{}".
        standIn.answer("Franchise", "{}");
        View row = ((RecyclerView) screen.findViewById(R.id.custom_recycler_view)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
        // The message is the org.json error text for the missing FranchiseResult key.
        assertEquals("No value for FranchiseResult", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailedAnswerIsShownAndTheScreenStays() throws Exception {
        // With a "fail" status the answer's text "none" becomes the alert's message.
        standIn.answerStatus("Franchise", "fail", "none");
        HrFranchiseApprovalsView screen = open();
        assertEquals("none", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // After OK the screen must still be open, not finishing.
        assertFalse(screen.isFinishing());
    }
}
