/*
 * Tests drive FinAutomatedTravelAllowanceView. Opening asks GetSalesExecutive for the executives
 * under the FN01 code. Submit asks ExecutiveDistanceTracking for the chosen executive's total
 * distance, and the result comes back as an alert giving kilometres and allowance. An empty
 * executive answer is reported instead.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An executive's kilometres travelled and travel allowance, as the FinancialDept menu opens FinAutomatedTravelAllowanceView. */
@RunWith(RobolectricTestRunner.class)
public class TravelAllowanceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open() {
        return AppDriver.open(FinAutomatedTravelAllowanceView.class,
                new Intent().putExtra("ExecutiveID", "FN01").putExtra("UniqueCode", "FN01").putExtra("OrganizationCode", "FN01"));
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theAllowanceIsWorkedOutFromTheDistanceTravelled() throws Exception {
        standIn.answerStatus("GetSalesExecutive", "success", "[{\"UCODE\":\"EX7\",\"Name\":\"Ravi\"}]");
        standIn.answerStatus("ExecutiveDistanceTracking", "success", "[{\"DistanceTravelled\":12340.0}]");
        Activity screen = open();
        // The UCODE sent is the FN01 from the intent; ExecutiveID, UniqueCode and OrganizationCode
        // all carry it, so any of them could supply it.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"UCODE\":\"FN01\""));
        AppDriver.click(screen, R.id.submitBtnField);
        AppDriver.settle();
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"Mode\":\"GetTotalDistanceTraveled\"") && sent.contains("\"ExecutiveCode\":\"EX7\""));
        // Worked case: a distance of 12340.0 becomes 12340 / 1000 = 12.34 kms, and the allowance
        // is 12.34 × 2 = 24.68.
        assertEquals("Kms travelled: 12.34, travelling allowance amount: 24.68", alert());
    }

    @Test
    public void noExecutivesIsReported() throws Exception {
        // A "fail" status with no data leaves no executives, and this is reported by alert as soon
        // as the screen opens.
        standIn.answerStatus("GetSalesExecutive", "fail", "");
        Activity screen = open();
        assertEquals(screen.getString(R.string.no_executives_found), alert());
    }
}
