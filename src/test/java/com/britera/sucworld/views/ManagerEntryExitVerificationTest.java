/*
 * Runs the sales manager's verification of an executive's school check-ins. The screen loads the
 * manager's executives on open and needs both a from-date and a to-date. On submit it sends a
 * daily-report request and opens a list of check-ins. Tapping a row opens an approval dialog, and
 * approving sends an update carrying the row's Id. Requests are read by index: 0 is the lookup, 1
 * the report and 2 the update.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A sales manager verifies an executive's school check-ins for a date range and approves a photo. */
@RunWith(RobolectricTestRunner.class)
public class ManagerEntryExitVerificationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Sets EX02 as the only executive before the screen opens and makes its lookup call.
     */
    private SmEntryExitVerificationView open() throws Exception {
        standIn.answerStatus("GetSalesExecutive", "success", "[{\"UCODE\":\"EX02\",\"Name\":\"Meena\"}]");
        return AppDriver.open(SmEntryExitVerificationView.class, new Intent().putExtra("ExecutiveID", "SM01").putExtra("OrganizationID", "SM01"));
    }

    /**
     * Clicks the date layout and accepts the picker's preset date. settle() lets the screen store
     * it before the next step.
     */
    private static void pickDate(Activity screen, int layoutId) {
        AppDriver.click(screen, layoutId);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void aCheckInPhotoIsApproved() throws Exception {
        // Id 7 is what the later update must carry as "ID". PhotoVerification 1 appears to be the
        // not-yet-approved state that makes the row open an approval dialog.
        standIn.answerStatus("PSExecutive", "success",
                "[{\"Id\":7,\"SchoolName\":\"Sunrise School\",\"PhotoVerification\":1,\"SchoolPhoto\":\"http://127.0.0.1/p.jpg\",\"Action\":\"Entry\"}]");
        SmEntryExitVerificationView screen = open();
        pickDate(screen, ViewIds.fromDateLayoutField);
        pickDate(screen, ViewIds.toDateLayoutField);
        AppDriver.click(screen, ViewIds.submitBtnField);
        String sent = standIn.requests().get(1);
        // The request carries the daily-report method name together with the chosen executive,
        // even though the answer was set under PSExecutive.
        assertTrue(sent, sent.contains("\"ExecutiveCode\":\"EX02\"") && sent.contains("GetFieldExecutiveDailyReport"));

        Activity list = AppDriver.follow();
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("Sunrise School"));
        // Taps the first row through its parent RecyclerView with a down and an up event at the
        // same time, one pixel inside the row's top-left corner. This is how the list's touch
        // handling receives a real tap.
        View row = ((RecyclerView) list.findViewById(ViewIds.dailyStatusReportsListField)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
        Dialog approval = ShadowDialog.getLatestDialog();
        approval.findViewById(ViewIds.approve_btn_field).performClick();
        AppDriver.settle();
        // Index 2, after the lookup (0) and the report request (1). The update must name
        // PSEntryExitUpdate and the Id 7 from the listed row.
        String update = standIn.requests().get(2);
        assertTrue(update, update.contains("PSEntryExitUpdate") && update.contains("\"ID\":7"));
    }

    @Test
    public void bothDatesAreRequired() throws Exception {
        // Checks run in order: the from-date first, then the to-date, each with its own alert.
        SmEntryExitVerificationView screen = open();
        AppDriver.click(screen, ViewIds.submitBtnField);
        assertEquals("From date cannot be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        pickDate(screen, ViewIds.fromDateLayoutField);
        AppDriver.click(screen, ViewIds.submitBtnField);
        assertEquals("To date cannot be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the executive lookup from opening was sent.
        assertEquals(1, standIn.requests().size());
    }
}
