/*
 * Runs the manager's daily report screens end to end for both the sales manager and HR. Each test
 * first sets the JSON answer for a report call, then opens a date-selection screen with the menu's
 * extras. It submits the default range, follows to the report screen that was started, and checks
 * both the request that was sent and the text shown. `standIn.requests()` keeps requests in the
 * order they were made, so index 0 is the first call after the screen opened.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The team's daily sales and daily status for a date range, as a sales manager or HR opens them. */
@RunWith(RobolectricTestRunner.class)
public class ManagerDailyReportsTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own StandIn
     * and its request list starts empty.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Both extras are SM01, so the manager's code appears in the request whichever key the screen
     * reads; the tests check it arrives as EXECUTIVECode or MANAGERCode.
     */
    private static Intent menu() {
        return new Intent().putExtra("ExecutiveID", "SM01").putExtra("OrganizationID", "SM01");
    }

    /**
     * Casts the view to TextView, so an id that is missing fails with a NullPointerException and a
     * non-text view fails with a ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aSalesManagersDailySalesAreListed() throws Exception {
        // The result is a JSON array held inside a JSON string, which is why it is escaped. Only
        // P4 ("2") is checked on screen.
        standIn.answer("DSP1234DAY", new JSONObject().put("DSP1234DAYResult",
                "[{\"Date\":\"10-06-2017 08:04:11\",\"P1\":\"3\",\"P2\":\"250\",\"P3\":\"1\",\"P4\":\"2\"}]").toString());
        SmDailySalesSelectDateView select = AppDriver.open(SmDailySalesSelectDateView.class, menu());
        AppDriver.click(select, R.id.submit_btn_field);
        Activity report = AppDriver.follow();
        // The request itself is the assertion message, so a failure prints what was actually sent.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"EXECUTIVECode\":\"SM01\""));
        assertEquals("2", text(report, R.id.dsr_p4_count_field));
    }

    @Test
    public void hrSeesTheDailyStatusWithItsTotal() throws Exception {
        // The report screen adds the four counts: Registration 2 + Revisit 1 + Reject 0 + Existing
        // 4 = 7, which is the total asserted below.
        standIn.answer("DSReportsManagerDAY", new JSONObject().put("DSReportsManagerDAYResult",
                "[{\"Date\":\"10-06-2017 08:04:11\",\"Registration\":\"2\",\"Revisit\":\"1\",\"Reject\":\"0\",\"Existing\":\"4\"}]").toString());
        HrDailyStatusSelectDateView select = AppDriver.open(HrDailyStatusSelectDateView.class, menu());
        AppDriver.click(select, R.id.submit_btn_field);
        Activity report = AppDriver.follow();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"MANAGERCode\":\"SM01\""));
        assertEquals("7", text(report, R.id.dsr_total_count_field));
    }

    @Test
    public void hrsDefaultRangeIsSentYearMonthDay() throws Exception {
        // An empty array is enough here, because only the outgoing request is checked.
        standIn.answer("DSReportsManagerDAY", "{\"DSReportsManagerDAYResult\":\"[]\"}");
        HrDailyStatusSelectDateView select = AppDriver.open(HrDailyStatusSelectDateView.class, menu());
        AppDriver.click(select, R.id.submit_btn_field);
        AppDriver.follow();
        String sent = standIn.requests().get(0);
        // Requires FromDate directly followed by ToDate, each shaped like 2017-06-10 (four, two
        // and two digits), rather than the dd-MM-yyyy form that appears in the answers.
        assertTrue(sent, java.util.regex.Pattern.compile("\"FromDate\":\"\\d{4}-\\d{2}-\\d{2}\",\"ToDate\":\"\\d{4}-\\d{2}-\\d{2}\"").matcher(sent).find());
    }

    @Test
    public void noReportsIsTold() throws Exception {
        // The sales manager's status screen uses the same DSReportsManagerDAY call as HR's, and an
        // empty array must raise the "No reports found" alert.
        standIn.answer("DSReportsManagerDAY", "{\"DSReportsManagerDAYResult\":\"[]\"}");
        SmDailyStatusSelectDateView select = AppDriver.open(SmDailyStatusSelectDateView.class, menu());
        AppDriver.click(select, R.id.submit_btn_field);
        AppDriver.follow();
        assertEquals("No reports found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
