/*
 * Drives AddEventDialog from SaSchoolCalendarHolidaysListView and checks its refusals, its
 * request, and what happens when the screen turns while sending. Both tests first cache a
 * LoginUser under "cache_login_information" and register an "InsertTopicsM" success answer. submit
 * clicks add and returns the latest alert's message. pick sets a date through the DatePickerDialog
 * that a date row opens. Together they let a test step through the checks in order, description,
 * then date order, then signature, before any request goes out.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.SaSchoolCalendarHolidaysListView;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Adding an event to the school calendar, as SaSchoolCalendarView opens the holidays list. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCalendarEventDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * If add raises no new alert, the message of an older alert is returned instead.
     */
    private static String submit(Dialog dialog) {
        dialog.findViewById(R.id.add_event_btn_field).performClick();
        AppDriver.settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * month is zero-based, as in DatePickerDialog, so 2 means March.
     */
    private static void pick(Dialog dialog, int row, int year, int month, int day) {
        dialog.findViewById(row).performClick();
        AppDriver.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void anEventIsCheckedSentAndTheCalendarReloaded() throws Exception {
        // Caches a login with UniqueCode AD01 and OrganizationCode ORG1 before the screen opens.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"AD01\",\"OrganizationCode\":\"ORG1\",\"RoleID\":\"3\"}", LoginUser.class), 1);
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        Activity screen = AppDriver.open(SaSchoolCalendarHolidaysListView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        // Requests made while the list loads are skipped by counting from here.
        int before = standIn.requests().size();
        AppDriver.click(screen, R.id.add_events_btn_field);
        AddEventDialog fragment = (AddEventDialog) screen.getFragmentManager().findFragmentByTag("Add Event");
        Dialog dialog = fragment.getDialog();

        // An empty description is the first refusal.
        assertEquals("Description Cannot be empty", submit(dialog));
        ((EditText) dialog.findViewById(R.id.event_details_field)).setText("Annual day");
        // From 10 March and to 1 March put the to date before the from date, which is refused.
        pick(dialog, R.id.from_date_layout_field, 2030, 2, 10);
        pick(dialog, R.id.to_date_layout_field, 2030, 2, 1);
        assertEquals("To Date should be greater than From Date", submit(dialog));
        // To 11 March passes the date check, so the missing signature is refused next; none of the
        // three refusals sent a request.
        pick(dialog, R.id.to_date_layout_field, 2030, 2, 11);
        assertEquals("Signature error", submit(dialog));
        assertEquals(before, standIn.requests().size());

        // The signature pad hands back the drawn signature's bytes.
        fragment.onResult(new byte[]{1, 2, 3});
        // With a signature present, the event is sent.
        submit(dialog);
        String sent = standIn.requests().get(before);
        // Dates go out as month/day/year with each slash escaped as \/ in the request text, so the
        // picked 2030, 2, 10 becomes 03/10/2030.
        assertTrue(sent, sent.contains("\"OCODE\":\"ORG1\",\"TID\":300") && sent.contains("\"DESCRIPTION\":\"Annual day\"")
                && sent.contains("\"FROMDATE\":\"03\\/10\\/2030\",\"TODATE\":\"03\\/11\\/2030\""));
        assertEquals("Event Created Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the success alert closes the dialog, and one more request follows the insert,
        // so the count ends at before + 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertEquals(before + 2, standIn.requests().size());
    }

    /** The screen is turned while the event is being sent; the answer reaches no screen. */
    @Test
    public void theScreenTurnedWhileAnEventIsSentShowsNoAnswer() throws Exception {
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"AD01\",\"OrganizationCode\":\"ORG1\",\"RoleID\":\"3\"}", LoginUser.class), 1);
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        standIn.answer("GetTopicPosted12", "{\"GetTopicPosted12Result\":\"[]\"}");
        Activity screen = AppDriver.open(SaSchoolCalendarHolidaysListView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, R.id.add_events_btn_field);
        AddEventDialog fragment = (AddEventDialog) screen.getFragmentManager().findFragmentByTag("Add Event");
        Dialog dialog = fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.event_details_field)).setText("Annual day");
        pick(dialog, R.id.from_date_layout_field, 2030, 2, 10);
        pick(dialog, R.id.to_date_layout_field, 2030, 2, 11);
        fragment.onResult(new byte[]{1, 2, 3});
        // The latest alert before sending is remembered; an answer that reached a screen after the
        // turn would replace it with a newer alert.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.add_event_btn_field).performClick();
        // Recreated before settle, so the insert's answer comes back after the first activity is
        // gone.
        screen.recreate();
        AppDriver.settle();
        // The event was still sent; it is matched anywhere in the request list because no count
        // was taken in this test.
        assertTrue(standIn.requests().toString().contains("\"DESCRIPTION\":\"Annual day\""));
        assertEquals(picker, ShadowAlertDialog.getLatestAlertDialog());
    }
}
