/*
 * Lets a user choose a from/to date range for one executive and opens SalesExeDailySalesReportView
 * for that range. onCreate reads the executive id from the launching intent and sets the range to
 * one month back through today. Tapping either date row opens a DatePickerDialogFragment seeded
 * from the stored date string; its listener writes the picked day back twice, as a year-month-day
 * dash string for the next screen and as a day/month/year slash string for display. Both pickers
 * and both listeners share one Calendar field, which each picker replaces before it shows, so a
 * listener edits the calendar that its picker has just loaded.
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

public class SalesExeDailySalesSelectDateView extends Activity implements View.OnClickListener {

    /**
     * Taken from the "ExecutiveID" extra and passed on unchanged when the user submits; it stays
     * null if the intent has no extras.
     */
    private String executiveId;
    /**
     * Shared by both pickers and both listeners, and replaced each time a picker opens, so its
     * contents depend on which picker ran last.
     */
    private Calendar calendar;

    /**
     * The request form is year-month-day with dashes, while the TextViews show day/month/year. The
     * pickers parse this string back with parseYmdToCalendar, so it must stay in the dash form.
     */
    private String fromDate;
    private String toDate;

    private TextView fromDateView;
    private TextView toDateView;

    private Button submitButton;

    /**
     * The picker's month is zero-based, the same as Calendar.MONTH, so it is stored without
     * adjustment. Both the stored string and the displayed text are rebuilt from the same
     * calendar.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = (view, year, monthOfYear, dayOfMonth) -> {

        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        fromDate = CommonUtils.formatDateYmdWithDashes(calendar);
        String selectedDate = CommonUtils.formatDateDmySlashChecked(calendar);

        fromDateView.setText(selectedDate);
    };

    private DatePickerDialog.OnDateSetListener toDateListener = (view, year, monthOfYear, dayOfMonth) -> {

        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        toDate = CommonUtils.formatDateYmdWithDashes(calendar);
        String selectedDate = CommonUtils.formatDateDmySlashChecked(calendar);

        toDateView.setText(selectedDate);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dsr_daily_status_select_dates_view);
        DebugLog.logInfo("Activity", "SalesExeDailySalesSelectDateView");

        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }

        // The to date is formatted before the month is subtracted, so toDate is today and fromDate
        // is the same day a month earlier. Calendar.add clamps the day, so day 31 moved into a
        // 30-day month becomes day 30.
        calendar = Calendar.getInstance();
        toDate = CommonUtils.formatDateYmdWithDashes(calendar);
        toDateView.setText(CommonUtils.formatDateDmySlashChecked(calendar));

        // default range: one month back until today
        calendar.add(Calendar.MONTH, -1);
        fromDate = CommonUtils.formatDateYmdWithDashes(calendar);
        fromDateView.setText(CommonUtils.formatDateDmySlashChecked(calendar));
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

        // Hides any soft keyboard before the dialog opens.
        AppUtils.hideKeyboard(this, submitButton);

        DatePickerDialogFragment fromDatePickerFragment = new DatePickerDialogFragment();

        // Seeds the dialog with the stored from date. If that string is empty, it uses today
        // instead.
        if (!TextUtils.isEmpty(fromDate)) {
            calendar = CommonUtils.parseYmdToCalendar(fromDate);
        } else {
            calendar = Calendar.getInstance();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        // Sent to the fragment along with the seed day. The from picker sends 1 and the to picker
        // sends 2.
        bundle.putInt("calender_min_max_type", 1);
        fromDatePickerFragment.setArguments(bundle);
        fromDatePickerFragment.setOnDateSetListener(fromDateListener);
        fromDatePickerFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    private void showToDatePicker() {

        AppUtils.hideKeyboard(this, submitButton);

        DatePickerDialogFragment toDatePickerFragment = new DatePickerDialogFragment();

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
        toDatePickerFragment.setArguments(bundle);
        toDatePickerFragment.setOnDateSetListener(toDateListener);
        toDatePickerFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }


    /**
     * Shows an alert for the first empty date and stays on this screen. Otherwise it starts the
     * report screen with the executive id and both dash-form dates, under the extra names that
     * screen reads.
     */
    private void submitSelection() {

        if (TextUtils.isEmpty(fromDate)) {

            DialogUtils.showAlert(this, "Please Select From Date");

        } else if (TextUtils.isEmpty(toDate)){

            DialogUtils.showAlert(this, "Please Select To Date");

        } else {

            Intent intent = new Intent(this, SalesExeDailySalesReportView.class);
            intent.putExtra("ExecutiveID", executiveId);
            intent.putExtra("SelectedFromDate", fromDate);
            intent.putExtra("SelectedToDate", toDate);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {

        // This activity is the one click listener for both date rows and the submit button, so the
        // view id decides which action runs.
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
