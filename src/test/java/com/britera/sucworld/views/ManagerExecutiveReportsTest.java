/*
 * Runs four executive-report picker screens that share one flow. On open, each screen requests the
 * manager's executives with the manager's UCODE. The user picks one from a list dialog and
 * submits, and the screen starts a sales-executive report screen for that executive. The started
 * intent is captured without running it, so each test checks only which screen would open and
 * which extras it carries.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A sales manager picks one of his executives and opens that executive's sales or status report. */
@RunWith(RobolectricTestRunner.class)
public class ManagerExecutiveReportsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Opens the picker screen as the menu does, picks the executive and submits; returns the report asked for. */
    private Intent pickAndSubmit(Class<? extends Activity> picker) throws Exception {
        // Set on every call, so the test that calls this twice gets a lookup answer for each
        // freshly opened screen.
        standIn.answerStatus("GetSalesExecutive", "success", "[{\"UCODE\":\"EX02\",\"Name\":\"Meena\"}]");
        Activity screen = AppDriver.open(picker, new Intent().putExtra("ExecutiveID", "SM01").putExtra("OrganizationID", "SM01"));
        // Reads the most recent request rather than index 0, so the check stays correct when an
        // earlier call in the same test already sent requests.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("{\"LoginExec\":[{\"UCODE\":\"SM01\"}]}"));
        // The name field opens a dialog whose custom list holds the executives; item 0 is EX02,
        // the only one set in the answer.
        AppDriver.click(screen, R.id.select_executive_name_field);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view)).performItemClick(0);
        AppDriver.click(screen, R.id.submit_btn_field);
        // getNextStartedActivity returns the intent the screen started, without launching the
        // target activity.
        Intent report = shadowOf(screen).getNextStartedActivity();
        // The report is opened for the picked executive (EX02), not for the manager (SM01) who
        // opened the picker.
        assertEquals("EX02", report.getStringExtra("ExecutiveID"));
        return report;
    }

    @Test
    public void dailySalesOfTheChosenExecutive() throws Exception {
        Intent report = pickAndSubmit(SmExecutiveDailySalesReportsView.class);
        assertEquals(SalesExeDailySalesReportView.class.getName(), report.getComponent().getClassName());
        // The daily sales report needs a date range, so both date extras must be present.
        assertTrue(report.hasExtra("SelectedFromDate") && report.hasExtra("SelectedToDate"));
    }

    @Test
    public void dailyStatusOfTheChosenExecutive() throws Exception {
        Intent report = pickAndSubmit(SmExecutiveDailyStatusReportsView.class);
        assertEquals(SalesExeDailyStatusReportView.class.getName(), report.getComponent().getClassName());
    }

    @Test
    public void overallSalesAndStatusOfTheChosenExecutive() throws Exception {
        // Two different pickers are checked in a row, each opened fresh by its own pickAndSubmit
        // call.
        assertEquals(SalesExeOverallSalesReportView.class.getName(),
                pickAndSubmit(SmExecutiveOverallSalesReportsView.class).getComponent().getClassName());
        assertEquals(SalesExeOverallStatusReportView.class.getName(),
                pickAndSubmit(SmExecutiveOverallStatusReportsView.class).getComponent().getClassName());
    }

    @Test
    public void noExecutivesToPickIsTold() throws Exception {
        // A "fail" status stands for an empty result, so tapping the name field shows an alert
        // instead of a list.
        standIn.answerStatus("GetSalesExecutive", "fail", "none");
        Activity screen = AppDriver.open(SmExecutiveOverallStatusReportsView.class, new Intent().putExtra("ExecutiveID", "SM01"));
        AppDriver.click(screen, R.id.select_executive_name_field);
        assertEquals("No Executives Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
