/*
 * Checks the up-to-date question that TSchoolNoOfRoomsView asks when saved room counts load for
 * school 36100100101. open registers the GetWMS counts, opens the screen and finds the
 * SchoolUpToDateDialog. It also confirms that the screen's own submit is hidden and that
 * submitting with nothing chosen is refused. The two tests then choose each answer.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.TSchoolNoOfRoomsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Is the information above up to date?", asked when a school's saved room counts are shown (TSchoolNoOfRoomsView). */
@RunWith(RobolectricTestRunner.class)
public class SchoolUpToDateDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Set by open, so the tests can still read the screen after the dialog closes.
     */
    private TSchoolNoOfRoomsView screen;

    /** As TSchoolWorksMonitoringSystemView's "no of rooms" button opens it, for a school with saved counts. */
    private Dialog open() throws Exception {
        // This load is request 0.
        standIn.answerStatus("GetWMS", "success", "[{\"NoOfRoomsForClasswork\":6,\"NoOfRoomsForLaboratories\":1}]");
        screen = AppDriver.open(TSchoolNoOfRoomsView.class, new Intent().putExtra("UniqueCode", "36100100101").putExtra("IsEditable", true));
        Dialog dialog = ((SchoolUpToDateDialog) screen.getSupportFragmentManager().findFragmentByTag("Show Dialog")).getDialog();
        // The screen's submit stays hidden while the question is open.
        assertEquals(View.GONE, screen.findViewById(ViewIds.submitBtnField).getVisibility());
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Please select an item in this list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return dialog;
    }

    @Test
    public void notUpToDateLetsTheCountsBeEdited() throws Exception {
        Dialog dialog = open();
        ((Spinner) dialog.findViewById(ViewIds.select_spinner_field)).setSelection(2);
        // Position 2 means not up to date: the dialog closes and the screen's submit appears, with
        // no request beyond the load.
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.submitBtnField).getVisibility());
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void upToDateIsSentForTheSchoolsRoomsAndClosesTheScreen() throws Exception {
        standIn.answerStatus("WMS", "success", "Saved");
        Dialog dialog = open();
        ((Spinner) dialog.findViewById(ViewIds.select_spinner_field)).setSelection(1);
        // Position 1 means up to date and sends a DataUpToDate request at index 1, after the load
        // at index 0.
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("{\"WMS\":[{\"Mode\":\"DataUpToDate\",\"SchoolCode\":\"36100100101\",\"ParticularId\":5}]}"));
        assertEquals("Information updated successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the success alert closes both the dialog and the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }
}
