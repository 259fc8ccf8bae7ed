/*
 * Checks the calendar screen for one organisation. A submit on the calendar opens the events list,
 * which is loaded with a GetTopicPosted12 request. The tap helper sends real touch events to a
 * visible row, so the list's own click path runs. The delete is confirmed, then its result dialog
 * is accepted, after which the list is empty.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's calendar events for a month: listed, and one deleted. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCalendarTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** A tap on a row that a person sees, as the list reads it. */
    static void tap(ListView list, int position) {
        // getChildAt counts only rows the list has laid out, so a position past the visible rows
        // gives null and fails the check below.
        View row = list.getChildAt(position);
        // A zero-height or hidden row could not be touched by a person, so such a row fails rather
        // than being clicked silently.
        assertTrue("row " + position + " can't be seen", row != null && row.isShown() && row.getHeight() > 0);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // Down and up are sent 50 ms apart at a point 5 pixels inside the row, so the list sees a
        // short tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list takes the tap once the pressed state has shown.
        AppDriver.wait(Duration.ofMillis(500));
    }

    @Test
    public void theMonthsEventsAreListedAndOneIsDeleted() throws Exception {
        // JSONObject.quote escapes the event list into a JSON string, the nested form the result
        // field carries.
        standIn.answer("GetTopicPosted12", "{\"GetTopicPosted12Result\":" + JSONObject.quote(
                "[{\"SNO\":5,\"DESCRIPTION\":\"Sports day\",\"FROMDATE\":\"/Date(1600000000000)/\",\"TODATE\":\"/Date(1600000000000)/\"}]") + "}");
        standIn.answerStatus("GetTopicPosted121", "success", "done");
        Activity calendar = AppDriver.open(SaSchoolCalendarView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(calendar, R.id.submit_btn_field);
        Activity events = AppDriver.follow();

        String request = standIn.requests().get(0);
        // The event lookup is sent with OCODE from the intent extra and a TID of 300.
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"TID\":300"));
        ListView list = events.findViewById(R.id.events_list);
        List<String> shown = AppDriver.texts(events);
        // "No events found" must be absent, so the single event's row is showing in place of the
        // empty message.
        assertTrue(shown.toString(), shown.contains("Event Name : Sports day") && shown.contains("Add event") && !shown.contains("No events found"));

        tap(list, 0);
        // The tap raises a confirmation, and its positive button sends the delete for the event's
        // SNO 5 as AID.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"AID\":5"));
        // A second dialog follows the delete, and accepting it is expected to clear the row from
        // the adapter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
