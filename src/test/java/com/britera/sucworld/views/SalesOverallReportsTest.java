/*
 * Checks the two overall report screens that the home menu opens for EX01. The sales screen shows
 * the P1 to P4 counts from DSP1234Reports at open, and its submit button sends a dated reload. The
 * status screen shows the four status counts from DSReports plus their total. An empty result
 * array makes the sales screen show a no-reports dialog instead.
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

/** A sales executive's overall sales (P1-P4) and overall status counts, as the home menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class SalesOverallReportsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Both extras carry the same code, as the screens are opened the way the home menu opens them.
     */
    private static Intent menu() {
        return new Intent().putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void overallSalesCountsAreShownAndReloadedForTheDates() throws Exception {
        // The array is put into the JSON object as a string, so JSONObject escapes it into the
        // GetResult-style shape. P2 is deliberately empty.
        standIn.answer("DSP1234Reports", new JSONObject().put("DSP1234ReportsResult",
                "[{\"P1\":\"4\",\"P2\":\"\",\"P3\":\"7\",\"P4\":\"1\"}]").toString());
        SalesExeOverallSalesReportView screen = AppDriver.open(SalesExeOverallSalesReportView.class, menu());
        assertEquals("4", text(screen, R.id.p1_count_field));
        // The empty P2 value is shown as "0" rather than left blank.
        assertEquals("0", text(screen, R.id.p2_count_field));
        AppDriver.click(screen, R.id.submit_btn_field);
        // Index 0 is the load at open and index 1 is the reload, which must carry a FromDate.
        String dated = standIn.requests().get(1);
        assertTrue(dated, dated.contains("\"EXECUTIVECode\":\"EX01\"") && dated.contains("FromDate"));
    }

    @Test
    public void overallStatusCountsAreShownWithTheirTotal() throws Exception {
        standIn.answer("DSReports", new JSONObject().put("DSReportsResult",
                "[{\"Registration\":\"2\",\"Revisit\":\"3\",\"Reject\":\"1\",\"Existing\":\"4\"}]").toString());
        SalesExeOverallStatusReportView screen = AppDriver.open(SalesExeOverallStatusReportView.class, menu());
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"EXECUTIVECode\":\"EX01\""));
        assertEquals("3", text(screen, R.id.revisits_count_field));
        // The screen computes the total from the four counts: 2 + 3 + 1 + 4 = 10.
        assertEquals("10", text(screen, R.id.total_count_field));
    }

    @Test
    public void noCountsIsTold() throws Exception {
        // An empty array string is the case that must produce the dialog rather than zero counts.
        standIn.answer("DSP1234Reports", "{\"DSP1234ReportsResult\":\"[]\"}");
        AppDriver.open(SalesExeOverallSalesReportView.class, menu());
        assertEquals("No reports found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
