/*
 * Opens SmExecutiveEntryExitReportsView with one visit passed as a serializable extra, taps its
 * row to bring up the organization details dialog, then rejects the photo there. StandIn answers
 * the ExecutiveLogoutsPhotoCheck call and records what is sent. The test expects an exact reject
 * payload, a success message, and, after its OK, the dialog closed and the row's name redrawn in
 * red. The calls must follow that order, because each step waits for the one before it to settle.
 */
package com.britera.sucworld.views.customui.dialogs;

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
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.OrganizationRecord;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SmExecutiveEntryExitReportsView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The school photo of an executive's visit, rejected from SmExecutiveEntryExitReportsView (as SmExecutiveEntryExitDatesSelectionView opens it). */
@RunWith(RobolectricTestRunner.class)
public class EntryExitPhotoCheckDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aVisitsPhotoIsRejectedAndItsRowMarked() throws Exception {
        standIn.answerStatus("ExecutiveLogoutsPhotoCheck", "success", "Updated");
        // One visit with SNO 31 and verification bit 1; the photo URL points at StandIn's base
        // URL, so loading the image stays inside the test.
        OrganizationRecord[] visits = new Gson().fromJson("[{\"SNO\":31,\"OrganizationName\":\"Green Valley School\",\"PhotoVerficationBit\":1,\"CreatedDate\":\"/Date(1700000000000)/\",\"SchoolPhoto\":\"" + standIn.baseUrl() + "photo.jpg\"}]", OrganizationRecord[].class);
        SmExecutiveEntryExitReportsView screen = AppDriver.open(SmExecutiveEntryExitReportsView.class,
                new Intent().putExtra("ExecutiveLogoutList", (Serializable) new ArrayList<>(Arrays.asList(visits))));
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        View row = rows.getChildAt(0);
        // DOWN then UP at one pixel inside the first row, with a single shared timestamp, reads as
        // an ordinary tap to whichever listener the row uses.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
        // The cast fails the test if the fragment under this tag is not the details dialog.
        Dialog dialog = ((ExecutiveEntryExitOrganizationReportDialogView) screen.getSupportFragmentManager().findFragmentByTag("Show Organization Details")).getDialog();

        dialog.findViewById(R.id.reject_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().toString();
        // Rejecting must send mode PhotoQCStatusChange with bit 3 for SNO 31; this is an exact
        // substring match, so key order and spacing matter.
        assertTrue(sent, sent.contains("{\"ExecutiveLogoutsPhotoCheck\":[{\"Mode\":\"PhotoQCStatusChange\",\"PhotoVerficationBit\":3,\"SNO\":31}]}"));
        assertEquals("Rejected successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // The first child is fetched again because the adapter may have rebound or replaced the
        // view after the change.
        TextView name = rows.getChildAt(0).findViewById(R.id.organization_name_field);
        // The colour is resolved from the screen's own resources, so it compares against the same
        // value the row would get.
        assertEquals(android.support.v4.content.ContextCompat.getColor(screen, R.color.red), name.getCurrentTextColor());
    }
}
