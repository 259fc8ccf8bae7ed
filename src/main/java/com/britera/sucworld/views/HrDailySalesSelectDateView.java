/*
 * Lets the user pick a from date and a to date, then opens HrDailySalesReportView for the
 * executive passed in the intent. onCreate seeds the range as one month back through today.
 * Tapping either date field opens a DatePickerDialogFragment seeded with that field's current
 * value. Its listener writes the chosen day back both as the string forwarded to the report screen
 * and as the text shown in the field. selectedCalendar is shared by both pickers and both
 * listeners, and each picker replaces it before opening, so the listener edits the calendar of the
 * field being changed.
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

public class HrDailySalesSelectDateView extends Activity implements View.OnClickListener {
    private TextView fromDateText, toDateText;
    private Button submitButton;

    /**
     * Shared working calendar: replaced by each show picker method and changed in place by the
     * listeners and by onCreate.
     */
    private Calendar selectedCalendar;
    private String fromDate;
    private String toDate;
    private String executiveId;

    /**
     * Copies the picked day into selectedCalendar, then stores the request string in fromDate and
     * the display text in fromDateText; both come from the same calendar, so they stay in step.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedCalendar.set(Calendar.MONTH, monthOfYear);
            selectedCalendar.set(Calendar.YEAR, year);
            selectedCalendar.set(Calendar.DATE, dayOfMonth);

            fromDate = CommonUtils.formatDateYmdWithDashes(selectedCalendar);

            String selectedDate = CommonUtils.formatDateDmySlashChecked(selectedCalendar);
            fromDateText.setText(selectedDate);
        }
    };

    /**
     * Works like fromDateListener but sets the end of the range.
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

        DebugLog.logInfo("Activity", "HrDailySalesSelectDateView");

        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }

        selectedCalendar = Calendar.getInstance();
        // toDate is taken from the current day before the calendar is moved, so the default range
        // ends today.
        toDate = CommonUtils.formatDateYmdWithDashes(selectedCalendar);
        toDateText.setText(CommonUtils.formatDateDmySlashChecked(selectedCalendar));
        // Calendar.add moves back one month and clamps the day when needed, so day 31 becomes day
        // 30 if the previous month has 30 days.
        selectedCalendar.add(Calendar.MONTH, -1);

        fromDate = CommonUtils.formatDateYmdWithDashes(selectedCalendar);
        fromDateText.setText(CommonUtils.formatDateDmySlashChecked(selectedCalendar));
    }

    @Override
    public void onClick(View view) {
        // All three views are registered in bindViews; any other id is ignored.
        switch (view.getId()) {
            case R.id.from_date_field:
                showFromDatePicker();
                break;
            case R.id.to_date_field:
                showToDatePicker();
                break;
            case R.id.submit_btn_field:
                openSalesReport();
                break;
            default:
                break;
        }
    }

    private void showFromDatePicker() {
        AppUtils.hideKeyboard(this, submitButton);
        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();

        // The picker opens on the stored from date and falls back to today when fromDate is empty.
        if (!TextUtils.isEmpty(fromDate))
            selectedCalendar = CommonUtils.parseYmdToCalendar(fromDate);
        else
            selectedCalendar = Calendar.getInstance();


        Bundle args = new Bundle();
        args.putInt("year", selectedCalendar.get(Calendar.YEAR));
        args.putInt("month", selectedCalendar.get(Calendar.MONTH));
        args.putInt("day", selectedCalendar.get(Calendar.DAY_OF_MONTH));
        // The from picker passes type 1 and the to picker type 2; apart from the date, this is the
        // only argument that differs between the two bundles.
        args.putInt("calender_min_max_type", 1);
        datePickerFragment.setArguments(args);

        datePickerFragment.setOnDateSetListener(fromDateListener);
        // A new fragment is created and shown on each tap.
        datePickerFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    private void showToDatePicker() {
        AppUtils.hideKeyboard(this, submitButton);
        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();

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

    private void openSalesReport() {
        // These extra keys must match the ones HrDailySalesReportView reads in onCreate; the dates
        // are passed exactly as stored.
        Intent intent = new Intent(this, HrDailySalesReportView.class);
        intent.putExtra("ExecutiveID", executiveId);
        intent.putExtra("SelectedFromDate", fromDate);
        intent.putExtra("SelectedToDate", toDate);
        startActivity(intent);
    }

    /**
     * Called from onCreate before the default dates are written, since that code sets text on
     * these views.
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
