/*
 * Collects a date range for the manager's daily status report and opens HrDailyStatusReportView
 * with it. onCreate sets the default range to the month ending today and shows it in the two date
 * fields. Each field opens a DatePickerDialogFragment started from that field's stored value. The
 * matching listener writes the picked day into the shared selectedCalendar and refreshes both the
 * forwarded string and the field text. The submit button passes the executive id and both strings
 * on as intent extras.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.Calendar;

public class HrDailyStatusSelectDateView extends Activity implements View.OnClickListener {
    private TextView fromDateText, toDateText;
    private Button submitButton;

    /**
     * Working calendar reused by both pickers; each show method replaces it, so the listener that
     * follows edits the date that was just opened.
     */
    private Calendar selectedCalendar;
    private String fromDate;
    private String toDate;
    private String executiveId;

    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker supplies a zero-based month, matching Calendar.MONTH, so it is set
            // without adjustment.
            selectedCalendar.set(Calendar.MONTH, monthOfYear);
            selectedCalendar.set(Calendar.YEAR, year);
            selectedCalendar.set(Calendar.DATE, dayOfMonth);

            // fromDate keeps the form that parseYmdToCalendar reads back when the picker reopens;
            // the field gets a separate display form.
            fromDate = CommonUtils.formatDateYmdWithDashes(selectedCalendar);

            String selectedDate = CommonUtils.formatDateDmySlashChecked(selectedCalendar);
            fromDateText.setText(selectedDate);
        }
    };

    /**
     * Mirrors fromDateListener for the end date.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedCalendar.set(Calendar.MONTH, monthOfYear);
            selectedCalendar.set(Calendar.YEAR, year);
            selectedCalendar.set(Calendar.DATE, dayOfMonth);

            toDate = CommonUtils.formatDateYmdWithDashes(selectedCalendar);

            String selectedDate = CommonUtils.formatDateDmySlashChecked(selectedCalendar);
            toDateText.setText(selectedDate);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dsr_daily_status_select_dates_view);

        DebugLog.logInfo("Activity", "HrDailyStatusSelectDateView");

        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }

        selectedCalendar = Calendar.getInstance();
        // The end date is taken before the calendar is shifted, so it is today.
        toDate = CommonUtils.formatDateYmdWithDashes(selectedCalendar);
        toDateText.setText(CommonUtils.formatDateDmySlashChecked(selectedCalendar));
        // Stepping back one month clamps an overflowing day: day 31 becomes 30 when the previous
        // month has 30 days.
        selectedCalendar.add(Calendar.MONTH, -1);

        fromDate = CommonUtils.formatDateYmdWithDashes(selectedCalendar);
        fromDateText.setText(CommonUtils.formatDateDmySlashChecked(selectedCalendar));
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the three ids registered in bindViews.
        switch (view.getId()) {
            case R.id.from_date_field:
                showFromDatePicker();
                break;
            case R.id.to_date_field:
                showToDatePicker();
                break;
            case R.id.submit_btn_field:
                openStatusReport();
                break;
            default:
                break;
        }
    }

    private void showFromDatePicker() {
        AppUtils.hideKeyboard(this, submitButton);
        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();

        // Reopening shows the last picked from date, or today when none is stored.
        if (!TextUtils.isEmpty(fromDate))
            selectedCalendar = CommonUtils.parseYmdToCalendar(fromDate);
        else
            selectedCalendar = Calendar.getInstance();


        Bundle args = new Bundle();
        args.putInt("year", selectedCalendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, like the listener's monthOfYear, so the value passes
        // through unchanged.
        args.putInt("month", selectedCalendar.get(Calendar.MONTH));
        args.putInt("day", selectedCalendar.get(Calendar.DAY_OF_MONTH));
        // The type is 1 here and 2 in the to picker; it is the only argument besides the date that
        // tells the two bundles apart.
        args.putInt("calender_min_max_type", 1);
        datePickerFragment.setArguments(args);

        datePickerFragment.setOnDateSetListener(fromDateListener);
        datePickerFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    private void showToDatePicker() {
        AppUtils.hideKeyboard(this, submitButton);
        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();

        // Uses the same fallback to today for the end date.
        if (!TextUtils.isEmpty(toDate))
            selectedCalendar = CommonUtils.parseYmdToCalendar(toDate);
        else
            selectedCalendar = Calendar.getInstance();

        Bundle args = new Bundle();
        args.putInt("year", selectedCalendar.get(Calendar.YEAR));
        args.putInt("month", selectedCalendar.get(Calendar.MONTH));
        args.putInt("day", selectedCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 2);
        datePickerFragment.setArguments(args);

        datePickerFragment.setOnDateSetListener(toDateListener);
        datePickerFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    private void openStatusReport() {
        // The executive id is forwarded under ExecutiveID, which the report screen sends as
        // MANAGERCode.
        Intent intent = new Intent(this, HrDailyStatusReportView.class);
        intent.putExtra("ExecutiveID", executiveId);
        intent.putExtra("SelectedFromDate", fromDate);
        intent.putExtra("SelectedToDate", toDate);
        startActivity(intent);
    }

    /**
     * Runs before the default dates are set in onCreate, because that code writes into these text
     * views.
     */
    private void bindViews() {
        fromDateText = (TextView) findViewById(R.id.from_date_field);
        toDateText = (TextView) findViewById(R.id.to_date_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);

        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
}
