/*
 * Lets a user choose a from/to date range for one executive and opens
 * SalesExeDailyStatusReportView with it. The from and to dates each keep their own Calendar. The
 * matching picker reloads that calendar from the stored string before showing, and the matching
 * listener updates it. The stored strings are month/day/year with slashes; the report screen
 * forwards them as FromDate and ToDate in its request. The TextViews show day/month/year instead.
 * onCreate sets the range to one month back through today.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.Calendar;

public class SalesExeDailyStatusSelectDateView extends Activity implements View.OnClickListener {

    /**
     * Null when the intent has no extras; forwarded unchanged on submit.
     */
    private String executiveId;
    /**
     * Each calendar belongs to one picker and its listener. It is replaced by a fresh parse of its
     * string every time that picker opens.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;

    /**
     * Kept in month/day/year slash form. The pickers parse these strings back with
     * parseMdySlashToCalendar, so the format here and in the listeners must match.
     */
    private String fromDate;
    private String toDate;

    private TextView fromDateView;
    private TextView toDateView;

    private Button submitButton;

    /**
     * The picker's month is zero-based like Calendar.MONTH, so it is stored directly. The request
     * string and the display text are then rebuilt from the updated calendar.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = (view, year, monthOfYear, dayOfMonth) -> {

        fromCalendar.set(Calendar.MONTH, monthOfYear);
        fromCalendar.set(Calendar.YEAR, year);
        fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        String selectedDate = CommonUtils.formatDateDmySlash(fromCalendar);

        fromDateView.setText(selectedDate);
    };

    private DatePickerDialog.OnDateSetListener toDateListener = (view, year, monthOfYear, dayOfMonth) -> {

        toCalendar.set(Calendar.MONTH, monthOfYear);
        toCalendar.set(Calendar.YEAR, year);
        toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        toDate = CommonUtils.formatDateMdySlash(toCalendar);
        String selectedDate = CommonUtils.formatDateDmySlash(toCalendar);

        toDateView.setText(selectedDate);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dsr_daily_status_select_dates_view);
        DebugLog.logInfo("Activity", "SalesExeDailyStatusSelectDateView");

        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }

        fromCalendar = Calendar.getInstance();
        // toCalendar is left at now, so the to date starts as today.
        toCalendar = Calendar.getInstance();

        // default range: one month back until today
        fromCalendar.add(Calendar.MONTH, -1);
        // Calendar.add clamps the day of month. For example, day 31 moved back into a 30-day month
        // lands on day 30.
        fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        fromDateView.setText(CommonUtils.formatDateDmySlash(fromCalendar));

        toDate = CommonUtils.formatDateMdySlash(toCalendar);
        toDateView.setText(CommonUtils.formatDateDmySlash(toCalendar));
    }

    private void bindViews() {

        fromDateView = findViewById(R.id.from_date_field);
        toDateView = findViewById(R.id.to_date_field);
        submitButton = findViewById(R.id.submit_btn_field);

        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void showFromDatePicker() {

        AppUtils.hideKeyboard(this, submitButton);

        DatePickerDialogFragment fromDatePickerFragment = new DatePickerDialogFragment();

        // Seeds the dialog with the stored from date, or with today if the string is empty.
        if (!TextUtils.isEmpty(fromDate)) {
            fromCalendar = CommonUtils.parseMdySlashToCalendar(fromDate);
        } else {
            fromCalendar = Calendar.getInstance();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("year", fromCalendar.get(Calendar.YEAR));
        bundle.putInt("month", fromCalendar.get(Calendar.MONTH));
        bundle.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        // Sent to the fragment with the seed day. The from picker sends 1 and the to picker sends
        // 2.
        bundle.putInt("calender_min_max_type", 1);
        fromDatePickerFragment.setArguments(bundle);
        fromDatePickerFragment.setOnDateSetListener(fromDateListener);
        fromDatePickerFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    private void showToDatePicker() {

        AppUtils.hideKeyboard(this, submitButton);

        DatePickerDialogFragment toDatePickerFragment = new DatePickerDialogFragment();

        if (!TextUtils.isEmpty(toDate)) {
            toCalendar = CommonUtils.parseMdySlashToCalendar(toDate);
        } else {
            toCalendar = Calendar.getInstance();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("year", toCalendar.get(Calendar.YEAR));
        bundle.putInt("month", toCalendar.get(Calendar.MONTH));
        bundle.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 2);
        toDatePickerFragment.setArguments(bundle);
        toDatePickerFragment.setOnDateSetListener(toDateListener);
        toDatePickerFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }


    /**
     * Shows an alert for the first empty date. Otherwise it passes the id and both slash-form
     * dates to the report screen, under the extra names it reads.
     */
    private void submitSelection() {

        if (TextUtils.isEmpty(fromDate)) {

            DialogUtils.showAlert(this, "Please Select From Date");

        } else if (TextUtils.isEmpty(toDate)){

            DialogUtils.showAlert(this, "Please Select To Date");

        } else {

            Intent intent = new Intent(this, SalesExeDailyStatusReportView.class);
            intent.putExtra("ExecutiveID", executiveId);
            intent.putExtra("SelectedFromDate", fromDate);
            intent.putExtra("SelectedToDate", toDate);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {

        // This activity handles clicks for both date rows and the submit button, so the view id
        // chooses the action.
        switch (view.getId()) {

            case R.id.submit_btn_field:
                submitSelection();
                break;

            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;

            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
        }
    }

}
