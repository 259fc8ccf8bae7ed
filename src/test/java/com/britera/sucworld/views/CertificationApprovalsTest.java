/*
 * Checks AdminCertificationApprovalsView. Opening it sends mode 9 to list the certifications
 * awaiting approval. Tapping a row and then confirming sends mode 10 with that row's SNO and shows
 * a success alert. A failed listing reply must show the no-information message. The tap is sent as
 * raw touch events to the RecyclerView rather than as a click call.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

/** A teacher's certification approved after confirming, as the Administration menu opens AdminCertificationApprovalsView. */
@RunWith(RobolectricTestRunner.class)
public class CertificationApprovalsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open() {
        return AppDriver.open(AdminCertificationApprovalsView.class, new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "AD01"));
    }

    /**
     * Returns the message of the newest platform alert dialog; it fails if no such dialog has been
     * shown.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aTappedCertificationIsApproved() throws Exception {
        standIn.answerStatus("TeacherCertificationProgram", "success", "[{\"SNO\":12,\"Name\":\"Meena\",\"City\":\"Guntur\"}]");
        Activity screen = open();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"TeacherCertificationProgram\":[{\"Mode\":9}]}"));
        RecyclerView list = screen.findViewById(R.id.custom_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // Both events share one down time and a point 5 pixels inside the first child, with the up
        // 50 ms later, so together they form a single tap on row 0.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        // The confirm is a support-library AlertDialog, not an android.app.AlertDialog, so it is
        // fetched through ShadowDialog and cast.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // SNO 12 from the listing reply must be sent back in the approval request at index 1.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"Mode\":10") && standIn.requests().get(1).contains("\"SNO\":12"));
        assertEquals("Staff Certification Approved Successfully", alert());
    }

    @Test
    public void nothingAwaitingApprovalIsReported() throws Exception {
        standIn.answerStatus("TeacherCertificationProgram", "fail", "");
        Activity screen = open();
        assertEquals(screen.getString(R.string.no_information_available), alert());
    }
}
