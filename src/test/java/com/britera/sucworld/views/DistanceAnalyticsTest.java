/*
 * Drives the distance team's call and work analytics screens under Robolectric and checks what the
 * server is asked for and what the screens then show. Each test first sets the StandIn answer for
 * a request key and opens a screen with a UniqueCode extra through AppDriver. It then reads
 * TextViews, RecyclerView rows and the requests list, in the order the requests were sent. The
 * customDates helper serves both range tests: it goes from the summary screen through the Custom
 * Dates dialog to the day-list screen, which the caller then inspects.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A distance team member's call and work analytics: today's summary, then the days of a chosen range. */
@RunWith(RobolectricTestRunner.class)
public class DistanceAnalyticsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Casts the view found at id to TextView, so an id that points at another kind of view fails
     * here with a ClassCastException rather than at the assertion.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the custom dates dialog and submits its default range; returns the screen that opens. */
    private static Activity customDates(AppCompatActivity screen) {
        AppDriver.click(screen, ViewIds.customReportsBtnField);
        // The dialog is found only by its "Custom Dates" tag; if it is shown under any other tag
        // this returns null and the next line throws.
        DialogFragment dates = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Custom Dates");
        dates.getDialog().findViewById(ViewIds.submit_btn_field).performClick();
        // Settling before follow lets the submit's work run, so the day-list activity it starts is
        // there to be picked up.
        AppDriver.settle();
        return AppDriver.follow();
    }

    @Test
    public void callsAreCountedAndTheRangeListsTheirDays() throws Exception {
        // Three calls with CallStatus 1, 2 and 3 give the total of 3 checked below; exactly one of
        // them, the call from 900, is expected to count as missed.
        standIn.answerStatus("DistanceTeamCallRecording", "success", "[{\"Id\":1,\"MobileNo\":\"900\",\"CallStatus\":1,\"CallStartTime\":\"/Date(1500000000000)/\"},"
                + "{\"Id\":2,\"MobileNo\":\"901\",\"CallStatus\":2,\"CallStartTime\":\"/Date(1500000000000)/\"},"
                + "{\"Id\":3,\"MobileNo\":\"902\",\"CallStatus\":3,\"CallStartTime\":\"/Date(1500000000000)/\"}]");
        DtCallAnalyticsView screen = AppDriver.open(DtCallAnalyticsView.class, new Intent().putExtra("UniqueCode", "DT01"));
        // The request text doubles as the failure message, and it must carry the UniqueCode extra
        // as ExecutiveCode.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"ExecutiveCode\":\"DT01\""));
        assertEquals("3", text(screen, ViewIds.totalCallsField));
        assertEquals("1", text(screen, ViewIds.missedCallsField));

        Activity days = customDates(screen);
        RecyclerView dayRows = days.findViewById(ViewIds.customDatesField);
        // All three calls share one start time, so the chosen range lists a single day.
        assertEquals(1, dayRows.getAdapter().getItemCount());
        dayRows.getChildAt(0).findViewById(ViewIds.missed_calls_field).performClick();
        Activity missed = AppDriver.follow();
        assertEquals(1, ((RecyclerView) missed.findViewById(ViewIds.logsListField)).getAdapter().getItemCount());
        assertTrue(AppDriver.texts(missed).toString(), AppDriver.texts(missed).contains("900"));

        // The AudioConverter answer must be set before the click; the request it answers is
        // expected to be the third one sent, at index 2, and to name the call's Id 1.
        standIn.answerStatus("AudioConverter", "success", "[{\"VideoURL\":\"http://127.0.0.1/rec1.mp3\"}]");
        ((RecyclerView) missed.findViewById(ViewIds.logsListField)).getChildAt(0).findViewById(ViewIds.audio_play_layout_field).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().toString(), standIn.requests().get(2).contains("{\"AudioConverter\":[{\"Id\":1}]}"));
        // The VideoURL from the reply becomes the data of the next activity started from the
        // missed-calls screen.
        Intent play = shadowOf(missed).getNextStartedActivity();
        assertEquals("http://127.0.0.1/rec1.mp3", play.getDataString());
    }

    @Test
    public void workIsSummedAndTheRangeListsItsDays() throws Exception {
        // The counts arrive as strings; 12 + 5 + 7 + 2 gives the 26 total expected below, and
        // ProductExplanation alone, 12, is shown as demos given.
        standIn.answerStatus("PreSales", "success",
                "[{\"Date\":\"07/14/2017\",\"ProductExplanation\":\"12\",\"AppointmentFixing\":\"5\",\"NotLifting\":\"7\",\"WrongNumber\":\"2\"}]");
        DtWorkAnalyticsView screen = AppDriver.open(DtWorkAnalyticsView.class, new Intent().putExtra("UniqueCode", "DT01"));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetCallStatusReport"));
        assertEquals("26", text(screen, ViewIds.totalCallsField));
        assertEquals("12", text(screen, ViewIds.demoGivenField));

        Activity days = customDates(screen);
        RecyclerView dayRows = days.findViewById(ViewIds.customDatesField);
        assertEquals(1, dayRows.getAdapter().getItemCount());
        View row = dayRows.getChildAt(0);
        // The day row's four fields are joined with spaces so that one comparison checks their
        // order: demos, appointments, not lifting, wrong numbers.
        assertEquals("12 5 7 2", ((TextView) row.findViewById(ViewIds.demo_given_field)).getText() + " " + ((TextView) row.findViewById(ViewIds.appointment_given_field)).getText()
                + " " + ((TextView) row.findViewById(ViewIds.not_lifting_field)).getText() + " " + ((TextView) row.findViewById(ViewIds.wrong_no_field)).getText());
    }

    @Test
    public void noCallsIsTold() throws Exception {
        // A fail status with body "none" makes the call screen show an alert instead of counts.
        standIn.answerStatus("DistanceTeamCallRecording", "fail", "none");
        AppDriver.open(DtCallAnalyticsView.class, new Intent().putExtra("UniqueCode", "DT01"));
        assertEquals("Calls log not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
