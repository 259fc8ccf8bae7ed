/*
 * Shows the daily report records passed in by the launching screen as one inflated row each, in
 * reverse of the received order. Each row shows the record's date reformatted with a short year
 * and its two counts as received.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.DailyPeriods;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

public class SalesExeScopeOfIncomeReportsView extends Activity {
    private LinearLayout reportsContainer;
    /**
     * Replaced in onCreate by the list from the intent, and null if that extra is absent.
     */
    private ArrayList<DailyPeriods> reportsList;

    private void bindViews() {
        reportsContainer = findViewById(R.id.status_reports_scroll_view);
        reportsList = new ArrayList<>();
    }

    private void populateReports() {
        // Reverses in place, so the received list itself is reordered before any rows are added.
        Collections.reverse(reportsList);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < reportsList.size(); i++) {
            View view = inflater.inflate(R.layout.sales_exe_scope_of_income_reports_items_view, null, false);
            TextView dateView = view.findViewById(R.id.dsr_date_field);
            TextView p1CountView = view.findViewById(R.id.dsr_p1_count_field);
            TextView p2CountView = view.findViewById(R.id.dsr_p2_count_field);

            DailyPeriods dailyPeriods = reportsList.get(i);
            // The record's date text is parsed as day-month-year with time, then shown in a
            // short-year form.
            dateView.setText(CommonUtils.formatDateDmyShortYear(CommonUtils.parseDmyDateTime(dailyPeriods.getDate())));
            p1CountView.setText(dailyPeriods.getP1());
            p2CountView.setText(dailyPeriods.getP2());

            reportsContainer.addView(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exe_scope_of_income_reports_view);

        DebugLog.logInfo("Activity", "SalesExeScopeOfIncomeReportsView");

        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reportsList = (ArrayList<DailyPeriods>) extras.getSerializable("ReportsList");
        }

        // With no list or an empty one, the container stays empty.
        if (reportsList != null && reportsList.size() > 0) {
            populateReports();
        }
    }
}
