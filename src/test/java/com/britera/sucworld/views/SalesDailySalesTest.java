/*
 * Covers two sales executive screens fed by the same DSP1234DAY answer. One is the date selection
 * that opens the daily sales report; the other is the scope-of-income screen that totals the days
 * and opens a details list. answerDays puts the rows text into the result as a JSON string. An
 * empty answer on the income screen gives an alert.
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

/** A sales executive's daily sales (P1-P4 per day) for a date range, and his scope of income from them. */
@RunWith(RobolectricTestRunner.class)
public class SalesDailySalesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private void answerDays(String rows) throws Exception {
        // JSONObject.put with a string value escapes the rows, so the result is a string holding
        // JSON.
        standIn.answer("DSP1234DAY", new JSONObject().put("DSP1234DAYResult", rows).toString());
    }

    @Test
    public void dailySalesOfTheRangeAreListed() throws Exception {
        answerDays("[{\"Date\":\"10-06-2017 08:04:11\",\"P1\":\"3\",\"P2\":\"250\",\"P3\":\"1\",\"P4\":\"0\"}]");
        SalesExeDailySalesSelectDateView select = AppDriver.open(SalesExeDailySalesSelectDateView.class,
                new Intent().putExtra("ExecutiveID", "EX01"));
        // Submitted without setting dates; only the executive code in the request is checked.
        AppDriver.click(select, R.id.submit_btn_field);
        Activity report = AppDriver.follow();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"EXECUTIVECode\":\"EX01\""));
        // P2 of the one day shows in its own count field.
        assertEquals("250", ((TextView) report.findViewById(R.id.dsr_p2_count_field)).getText().toString());
    }

    @Test
    public void scopeOfIncomeTotalsTheDaysAndListsThem() throws Exception {
        answerDays("[{\"Date\":\"10-06-2017 08:04:11\",\"P1\":\"3\",\"P2\":\"250\"},{\"Date\":\"11-06-2017 08:04:11\",\"P1\":\"1\",\"P2\":\"50\"}]");
        SalesExeScopeOfIncomeView screen = AppDriver.open(SalesExeScopeOfIncomeView.class, new Intent().putExtra("ExecutiveID", "EX01"));
        // 3 + 1 = 4, the P1 values of the two days.
        assertEquals("4", ((TextView) screen.findViewById(R.id.total_no_of_clients_field)).getText().toString());
        // The income for the same two days, shown with the currency prefix.
        assertEquals("INR 3000", ((TextView) screen.findViewById(R.id.scope_of_income_field)).getText().toString());

        AppDriver.click(screen, R.id.details_btn_field);
        Activity details = AppDriver.follow();
        // The details list shows a P2 value and each day's stamp reformatted as
        // day/month/two-digit year.
        assertTrue(AppDriver.texts(details).toString(), AppDriver.texts(details).containsAll(java.util.Arrays.asList("50", "10/06/17", "11/06/17")));
    }

    @Test
    public void noSalesIsTold() throws Exception {
        answerDays("[]");
        AppDriver.open(SalesExeScopeOfIncomeView.class, new Intent().putExtra("ExecutiveID", "EX01"));
        assertEquals("No sales found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
