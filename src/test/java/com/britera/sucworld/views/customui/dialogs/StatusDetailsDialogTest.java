/*
 * Checks one path of the status dialog opened from customer care's list of today's tasks: choosing
 * the first action mode, submitting it and seeing the task leave the list. openOrderStatus opens
 * the screen with one queued task, then queues the action list for the same operation before
 * tapping the task's order status. It queues the save reply last, so each reply is in place before
 * the step that uses it. The opened screen is kept in the screen field so the test can read the
 * list afterwards.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.CcTodayTasksView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * StatusDetailsDialog from customer care's tasks for today (CcTodayTasksView); FieldSalesTodayActionsTest drives its
 * appointment path from the field executive's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailsDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Set by openOrderStatus and null until it runs.
     */
    private AppCompatActivity screen;

    /**
     * Reads the message of the newest alert dialog.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Returns the text of the most recently recorded request; with none recorded, get(-1) throws.
     */
    private String last() throws Exception {
        List<String> requests = standIn.requests();
        return requests.get(requests.size() - 1);
    }

    /** Today's one task; its order status offers the action modes the server lists (same operation). */
    private Dialog openOrderStatus(int action) throws Exception {
        // The first DistanceField reply supplies the single school S1 that is shown as today's
        // task.
        standIn.answerStatus("DistanceField", "success", "[{\"SchoolId\":\"S1\",\"SchoolName\":\"Green Valley School\"}]");
        screen = AppDriver.open(CcTodayTasksView.class, new Intent().putExtra("ExecutiveID", "CC01").putExtra("UniqueCode", "CC01")
                .putExtra("OrganizationID", "CC01").putExtra("CustomerCareSelected", true));
        // DistanceField is queued again with the action modes, so the order-status tap receives
        // modes 5 and 13 in that order.
        standIn.answerStatus("DistanceField", "success", "[{\"ActionMode\":5,\"Action\":\"Demo given\"},{\"ActionMode\":13,\"Action\":\"Appointment\"}]");
        ((RecyclerView) screen.findViewById(R.id.todayTasksListField)).getChildAt(0).findViewById(R.id.order_status_layout_field).performClick();
        AppDriver.settle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Show Dialog")).getDialog();
        ((Spinner) dialog.findViewById(R.id.change_status_spinner_field)).setSelection(action);
        // Spinner index 0 picks mode 5, "Demo given".
        AppDriver.settle();
        // The save reply is queued only after the dialog's own lookups have settled.
        standIn.answerStatus("PSExecutive", "success", "Saved");
        return dialog;
    }

    @Test
    public void aStatusIsSentAndTheTaskLeavesTodaysList() throws Exception {
        Dialog dialog = openOrderStatus(0);
        // Mode 5 needs no date, so the date layout stays gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.date_parent_layout_field).getVisibility());
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // The request must carry the PSHistory mode with school S1, together with the chosen mode
        // and action.
        assertTrue(last(), last().contains("\"Mode\":\"PSHistory\",\"Schoolid\":\"S1\"") && last().contains("\"ActionMode\":5,\"Action\":\"Demo given\""));
        assertEquals("Status updated successfully", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // Closing the success alert closes the dialog and leaves today's list empty.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.todayTasksListField)).getAdapter().getItemCount());
    }
}
