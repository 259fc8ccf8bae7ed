/*
 * Covers two dialogs that ask why something was rejected. The franchise test taps the first row of
 * HrFranchiseApprovalsView and opens its "Show Fragment" details. It rejects, checks that an empty
 * reason is refused, and then checks that the filled reason is sent. The school test shows
 * RejectCommentsDialog on a bare AppCompatActivity and checks only its own refusal and its cancel,
 * with no request involved.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.HrFranchiseApprovalsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The reason asked for when something is rejected. */
@RunWith(RobolectricTestRunner.class)
public class RejectionReasonDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** RejectedDialogFragmentView: HR rejects a franchise request from its details: the reason is needed and sent with status 2. */
    @Test
    public void aFranchiseRejectionNeedsAReasonAndSendsIt() throws Exception {
        // A single franchise with Id 5 fills the approvals list.
        standIn.answerStatus("Franchise", "success", "[{\"Id\":5,\"FranchiserName\":\"Kiran\",\"FranchiserLocationName\":\"Guntur\"}]");
        HrFranchiseApprovalsView screen = AppDriver.open(HrFranchiseApprovalsView.class,
                new Intent().putExtra("ExecutiveID", "HR01").putExtra("OrganizationID", "HR01"));
        View row = ((RecyclerView) screen.findViewById(R.id.custom_recycler_view)).getChildAt(0);
        // The row is tapped as a down and an up that share one timestamp, sent to its list one
        // pixel inside the row's top-left corner.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
        Dialog details = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Fragment")).getDialog();
        details.findViewById(R.id.reject_btn_field).performClick();
        AppDriver.settle();

        // The reason dialog is not looked up by a fragment tag but taken as the latest dialog
        // shown after reject.
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.ok_btn_field).performClick();
        // OK with an empty reason only sets an error on the comments field, and the dialog stays
        // open.
        assertEquals("Comments cannot be empty", ((EditText) reason.findViewById(R.id.reject_comments_field)).getError().toString());
        assertTrue(reason.isShowing());
        // The request count before the valid OK, so the rejection is the request at this index.
        int sent = standIn.requests().size();

        ((EditText) reason.findViewById(R.id.reject_comments_field)).setText("Documents unclear");
        reason.findViewById(R.id.ok_btn_field).performClick();
        AppDriver.settle();
        assertFalse(reason.isShowing());
        String request = standIn.requests().get(sent);
        // The rejection goes out as Mode 4 with Status 2 and the typed text as FranchiserRemarks.
        assertTrue(request, request.contains("\"Mode\":4") && request.contains("\"Status\":2")
                && request.contains("\"FranchiserRemarks\":\"Documents unclear\""));
    }

    /** RejectCommentsDialog, as the sales executive's school registration asks why a school was rejected. */
    @Test
    public void aSchoolRejectionReasonCannotBeEmptyAndCancelCloses() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RejectCommentsDialog.newInstance("").show(host.getFragmentManager().beginTransaction(), "RejectedView");
        // The show transaction runs only once the main looper is idled, so the dialog exists after
        // this line.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK and cancel carry date-picker ids; OK with no text sets the error, and cancel then
        // closes the dialog.
        dialog.findViewById(R.id.select_date_ok_btn).performClick();
        assertEquals("Please enter reason", ((EditText) dialog.findViewById(R.id.reject_comments_field)).getError().toString());
        dialog.findViewById(R.id.select_date_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
