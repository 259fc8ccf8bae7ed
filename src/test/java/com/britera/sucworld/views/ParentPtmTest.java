/*
 * openFromMenu opens the meeting menu with ParentLogin's extras, taps the given button and follows
 * the screen it starts. The request test types a reason, accepts a date through a dialog, hands
 * the form a load result directly and submits. The first request must carry TID 101, SCODE S1 and
 * the typed reason, and the success alert must appear. The status test expects its first request
 * to go to the same leave status service with TID 101, and the populated list must show Approved.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A parent asking for a parent-teacher meeting and following up its status. */
@RunWith(RobolectricTestRunner.class)
public class ParentPtmTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The button id picks which screen is followed. Answers must already be registered, since the
     * started screen may send its request at once.
     */
    private Activity openFromMenu(int button) {
        Activity menu = AppDriver.open(PsPtmManagementView.class, ParentLogin.intent());
        AppDriver.click(menu, button);
        return AppDriver.follow();
    }

    @Test
    public void aSignedMeetingRequestIsSent() throws Exception {
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        Activity form = openFromMenu(R.id.apply_for_ptm_btn_field);
        AppDriver.type(form, R.id.reason_for_ptm_field, "Marks in maths");
        // Tapping the date field opens a dialog; its positive button accepts the date shown.
        AppDriver.click(form, R.id.date_layout_field);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the date choice apply before the form, cast to LoadListener, receives the
        // bytes {1, 2, 3} as a finished load.
        AppDriver.settle();
        ((LoadListener) form).onResult(new byte[]{1, 2, 3});
        // The form's submit button has the same id as the menu button that opened it, so this id
        // is clicked on two screens.
        AppDriver.click(form, R.id.apply_for_ptm_btn_field);
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"TID\":101") && request.contains("\"SCODE\":\"S1\"") && request.contains("\"DESCRIPTION\":\"Marks in maths\""));
        assertEquals("Request Submitted Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theMeetingRequestsShowTheirStatus() throws Exception {
        standIn.answer("GetParentLeaveAprovalstatus", "{\"GetParentLeaveAprovalstatusResult\":\"[{\\\"SNO\\\":4,\\\"SCODE\\\":\\\"S1\\\",\\\"Status\\\":\\\"Approved\\\",\\\"DESCRIPTION\\\":\\\"Marks in maths\\\"}]\"}");
        Activity status = openFromMenu(R.id.ptm_approvals_status_btn_field);
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"TID\":101") && request.contains("\"SCODE\":\"S1\""));
        // populateItems creates the rows so that the Approved status can be read from the screen's
        // texts.
        shadowOf((ListView) status.findViewById(R.id.custom_list_view)).populateItems();
        assertTrue(AppDriver.texts(status).toString(), AppDriver.texts(status).contains("Approved"));
    }
}
