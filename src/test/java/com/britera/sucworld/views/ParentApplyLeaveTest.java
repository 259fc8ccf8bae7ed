/*
 * Fills in the leave form reached from the leave menu, giving a reason, two dates, and a
 * signature, then submits it. A second test shows that an empty reason is refused before anything
 * is sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.callbacks.LoadListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A parent applying for their child's leave: reason, dates, signature, then submit. */
@RunWith(RobolectricTestRunner.class)
public class ParentApplyLeaveTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Opens the leave menu, taps apply, and returns the form activity that tap started.
     */
    private Activity openForm() {
        Activity menu = AppDriver.open(PsLeaveManagementView.class, ParentLogin.intent());
        AppDriver.click(menu, R.id.apply_for_leave_btn_field);
        return AppDriver.follow();
    }

    /**
     * Clicking the date field shows a DialogFragment tagged "Date Picker". Pressing its positive
     * button accepts the date the picker opened on, and settling lets that date reach the form.
     */
    private static void pickToday(Activity form, int id) {
        AppDriver.click(form, id);
        ((AlertDialog) ((android.app.DialogFragment) form.getFragmentManager().findFragmentByTag("Date Picker")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void aSignedRequestIsSent() throws Exception {
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        Activity form = openForm();
        AppDriver.type(form, R.id.reason_for_leave_field, "Fever");
        pickToday(form, R.id.from_date_layout_field);
        pickToday(form, R.id.to_date_layout_field);
        ((LoadListener) form).onResult(new byte[]{1, 2, 3});
        AppDriver.click(form, R.id.apply_for_leave_btn_field);
        // Backslashes are removed so the escaped JSON body can be matched with plain quotes.
        String request = standIn.requests().get(0).replace("\\", "");
        // S1 and class 7 are not set in this test; they have to come from ParentLogin.intent().
        assertTrue(request, request.contains("\"SCODE\":\"S1\"") && request.contains("\"DESCRIPTION\":\"Fever\"") && request.contains("\"CLASSID\":7"));
        assertEquals("Request Submitted Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anEmptyReasonIsRefused() throws Exception {
        Activity form = openForm();
        // Nothing has been typed, so the reason is empty.
        AppDriver.click(form, R.id.apply_for_leave_btn_field);
        assertEquals("Reason Cannot be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal happens before any call, so no request is recorded.
        assertTrue(standIn.requests().isEmpty());
    }
}
