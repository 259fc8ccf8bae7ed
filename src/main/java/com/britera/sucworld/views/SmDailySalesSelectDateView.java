/*
 * Lets the user pick a from date and a to date, then opens the daily sales report for the
 * executive whose ID came in the launching intent. onCreate fills both dates with defaults. A
 * click on either date field opens a DatePickerDialogFragment seeded from that field's stored
 * date, and the matching listener writes the picked date back to both the stored string and the
 * visible text. Submit hands ExecutiveID, SelectedFromDate and SelectedToDate to
 * HrDailySalesReportView. Both pickers and both listeners work through the single calendar field.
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

public class SmDailySalesSelectDateView extends Activity implements View.OnClickListener {
    private TextView fromDateText;
    private TextView toDateText;
    private Button submitButton;
    /**
     * Shared working calendar: each open...Picker call replaces it with the date being edited, and
     * the listener then overwrites its fields, so it holds the date last shown in a picker.
     */
    private Calendar calendar;
    private String executiveId;
    /**
     * Both dates are kept in the formatDateYmdWithDashes form, which parseYmdToCalendar reads back
     * and which is sent to the report screen. The text fields show the formatDateDmySlashChecked
     * form instead.
     */
    private String fromDate;
    private String toDate;

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the picked date
     * then updates both the stored string and the displayed text.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            fromDate = CommonUtils.formatDateYmdWithDashes(calendar);
            String date = CommonUtils.formatDateDmySlashChecked(calendar);
            fromDateText.setText(date);
        }
    };

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            toDate = CommonUtils.formatDateYmdWithDashes(calendar);
            String date = CommonUtils.formatDateDmySlashChecked(calendar);
            toDateText.setText(date);
        }
    };

    private void openFromDatePicker() {
        AppUtils.hideKeyboard(SmDailySalesSelectDateView.this, submitButton);
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        // Reopening the picker starts from the from date chosen last time; only an empty value
        // falls back to today.
        if (!TextUtils.isEmpty(fromDate)) {
            calendar = CommonUtils.parseYmdToCalendar(fromDate);
        } else {
            calendar = Calendar.getInstance();
        }
        Bundle bundle = new Bundle();
        // Calendar.MONTH is zero-based (March is 2), the same convention the date picker uses, so
        // no offset is applied.
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        // The from picker passes 1 here and the to picker passes 2; the fragment reads this key
        // alongside year, month and day.
        bundle.putInt("calender_min_max_type", 1);
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.setOnDateSetListener(this.fromDateListener);
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        datePickerDialogFragment.show(ft, "Date Picker");
    }

    private void bindViews() {
        fromDateText = (TextView) findViewById(R.id.from_date_field);
        toDateText = (TextView) findViewById(R.id.to_date_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Sends the stored dash-form dates, not the displayed text, together with the executive ID
     * received in the launching intent.
     */
    private void openSalesReport() {
        Intent dailyDealSummaryIntent = new Intent(this, HrDailySalesReportView.class);
        dailyDealSummaryIntent.putExtra("ExecutiveID", executiveId);
        dailyDealSummaryIntent.putExtra("SelectedFromDate", fromDate);
        dailyDealSummaryIntent.putExtra("SelectedToDate", toDate);
        startActivity(dailyDealSummaryIntent);
    }

    private void openToDatePicker() {
        AppUtils.hideKeyboard(SmDailySalesSelectDateView.this, submitButton);
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        if (!TextUtils.isEmpty(toDate)) {
            calendar = CommonUtils.parseYmdToCalendar(toDate);
        } else {
            calendar = Calendar.getInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 2);
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.setOnDateSetListener(this.toDateListener);
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        datePickerDialogFragment.show(ft, "Date Picker");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_date_field:
                openFromDatePicker();
                break;
            case R.id.to_date_field:
                openToDatePicker();
                break;
            case R.id.submit_btn_field:
                openSalesReport();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dsr_daily_status_select_dates_view);
        DebugLog.logInfo("Activity", "SmDailySalesSelectDateView");
        // Must run before the setText calls below, which need the bound text fields.
        bindViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // executiveId stays null when the activity was started without extras.
            executiveId = bundle.getString("ExecutiveID");
        }
        // toDate is taken before calendar.add because add changes this same instance. Example: on
        // 31 March the to date is 31 March and the from date becomes 28 February (29 in a leap
        // year), since Calendar.add clamps the day to the shorter month.
        calendar = Calendar.getInstance();
        toDate = CommonUtils.formatDateYmdWithDashes(calendar);
        toDateText.setText(CommonUtils.formatDateDmySlashChecked(calendar));
        calendar.add(Calendar.MONTH, -1);
        fromDate = CommonUtils.formatDateYmdWithDashes(calendar);
        fromDateText.setText(CommonUtils.formatDateDmySlashChecked(calendar));
    }
}
