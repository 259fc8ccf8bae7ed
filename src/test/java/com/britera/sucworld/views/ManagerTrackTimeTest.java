/*
 * Runs the sales manager's tracking-interval screen. The minutes typed in the field are checked on
 * submit, and only a valid value is sent as INTERVALS. The reply decides the alert shown, and
 * confirming the success alert closes the screen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales manager sets how often (in minutes) the executives' locations are tracked. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTrackTimeTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Opens a new screen on every call, so each submit in a test starts from an empty field.
     */
    private SmSetTrackTimeView submit(String minutes) {
        SmSetTrackTimeView screen = AppDriver.open(SmSetTrackTimeView.class, new Intent().putExtra("ExecutiveID", "SM01"));
        AppDriver.type(screen, R.id.time_track_field, minutes);
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    @Test
    public void theIntervalIsSavedAndTheScreenCloses() throws Exception {
        standIn.answer("Interval", "{\"IntervalResult\":\"success\"}");
        SmSetTrackTimeView screen = submit("30");
        // The minutes go out as the number 30, not as the string "30".
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"INTERVALS\":30"));
        assertEquals("Time set successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing OK on the success alert is what finishes the screen; settle() lets that run
        // before isFinishing is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyOrOutOfRangeTimesAreRefusedAndAFailureIsTold() throws Exception {
        // An empty field is reported as an error on the field itself, not as an alert.
        SmSetTrackTimeView screen = submit("");
        assertEquals("Time in minutes cannot be empty", ((EditText) screen.findViewById(R.id.time_track_field)).getError().toString());
        // 301 minutes is refused with an alert.
        submit("301");
        assertEquals("Maximum time in minutes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither refused value was sent, so the checks run before any request is made.
        assertTrue(standIn.requests().isEmpty());
        // A "fail" result from the server is reported as "Please try after some time".
        standIn.answer("Interval", "{\"IntervalResult\":\"fail\"}");
        submit("30");
        assertEquals("Please try after some time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
