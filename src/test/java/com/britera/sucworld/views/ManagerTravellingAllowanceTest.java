/*
 * Runs the sales manager's review of travelling allowance claims. The selection screen submits a
 * request for the day's claims and opens a list. Tapping a claim opens its details screen. The
 * approve button is hidden until the executive's photo has been opened, and approving sends
 * PhotoVerification 2 for the claim's ID. Confirming the success alert sets a result intent that
 * carries the updated TripRecord back.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.models.TripRecord;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales manager reviews the executives' travelling allowance claims of a day and approves one. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTravellingAllowanceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Submits the selection screen's preset date and returns the screen started next, which is the
     * claims list.
     */
    private Activity openList() {
        SmTravellingAllowanceView select = AppDriver.open(SmTravellingAllowanceView.class, new Intent().putExtra("ExecutiveID", "SM01"));
        AppDriver.click(select, R.id.submit_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void aClaimIsApprovedAndTheListIsTold() throws Exception {
        // The claim has ID 11, fare 120 and PhotoVerificationbit 1. The update must later carry ID
        // 11, and the returned record must change the bit to 2.
        standIn.answer("GetTravellingAllowance", "{\"GetTravellingAllowanceResult\":\"[{\\\"ID\\\":11,\\\"ExecName\\\":\\\"Ravi\\\","
                + "\\\"TRIPSTATUS\\\":\\\"Start\\\",\\\"FARE\\\":\\\"120\\\",\\\"PhotoVerificationbit\\\":1}]\"}");
        standIn.answer("TRAVELLINGALLOWANCEUPDATE", "{\"TRAVELLINGALLOWANCEUPDATEResult\":\"success\"}");
        Activity list = openList();
        // The request nests the date range inside an Execode array.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Execode\":[{\"FromDate\""));
        // Taps the first row with a down and an up event sent through its parent RecyclerView, one
        // pixel inside the row, which opens the claim's details screen.
        View row = ((RecyclerView) list.findViewById(R.id.custom_recycler_view)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
        Activity claim = AppDriver.follow();
        assertTrue(AppDriver.texts(claim).contains("120"));

        // The approve button stays hidden until the photo field is clicked.
        assertFalse(claim.findViewById(R.id.approve_btn_field).isShown());
        AppDriver.click(claim, R.id.executive_photo_field);
        AppDriver.click(claim, R.id.approve_btn_field);
        // Index 1, because index 0 is the list request. Approval sends PhotoVerification 2
        // together with the claim's ID 11.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"PhotoVerification\":2") && standIn.requests().get(1).contains("\"ID\":11"));
        assertEquals("Approved successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing OK on the alert sets the result intent. It is read after settle(), and its
        // TripRecord must show the bit updated to 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(2, (int) ((TripRecord) shadowOf(claim).getResultIntent().getSerializableExtra("ExecutiveDetails")).getPhotoVerificationBit());
    }

    @Test
    public void noClaimsIsTold() throws Exception {
        // An empty claims array shows "No Executives Available".
        standIn.answer("GetTravellingAllowance", "{\"GetTravellingAllowanceResult\":\"[]\"}");
        openList();
        assertEquals("No Executives Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
