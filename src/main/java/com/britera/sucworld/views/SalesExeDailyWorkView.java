/*
 * Lets a user pick one day for an executive and opens SalesExeTargetsListView for that day.
 * bindViews creates the Calendar at today and fills in the stored and displayed date, so it must
 * run before the picker can open. The picker is seeded from that calendar and its listener updates
 * the same calendar, so reopening the picker shows the last picked day. The date is kept as
 * month/day/year with slashes for the next screen and shown as day/month/year.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.Calendar;

public class SalesExeDailyWorkView extends Activity  {
    /**
     * Null if the intent has no extras; passed on unchanged on submit.
     */
    private String executiveId;

    private Calendar calendar;

    private String selectedDate;

    private TextView dateView;

    /**
     * The picker's month is zero-based like Calendar.MONTH. The stored string and the label are
     * both rebuilt from the updated calendar.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {

        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        selectedDate = CommonUtils.formatDateMdySlash(calendar);
        String date = CommonUtils.formatDateDmySlash(calendar);

        dateView.setText(date);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exe_daily_work_view);
        DebugLog.logInfo("Activity", "SalesExeDailyWorkView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }

        bindViews();
    }

    private void showDatePicker() {

        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        // The same value the to-date pickers in the range screens send to the fragment.
        bundle.putInt("calender_min_max_type", 2);
        datePickerFragment.setArguments(bundle);
        datePickerFragment.setOnDateSetListener(dateSetListener);
        datePickerFragment.show(getFragmentManager(), "Date Picker");
    }

    private void bindViews() {

        dateView = findViewById(R.id.select_date_field);

        findViewById(R.id.select_date_layout_field).setOnClickListener(view -> showDatePicker());
        findViewById(R.id.submit_btn_field).setOnClickListener(view -> submitSelection());

        // Created here rather than in a field initializer, so showDatePicker depends on bindViews
        // having run in onCreate.
        calendar = Calendar.getInstance();

        selectedDate = CommonUtils.formatDateMdySlash(calendar);
        String date = CommonUtils.formatDateDmySlash(calendar);

        dateView.setText(date);
    }

    /**
     * Shows an alert if the date is empty. Otherwise it opens the targets list with the executive
     * id and the slash-form date under "SelectedDate".
     */
    private void submitSelection() {

        if (TextUtils.isEmpty(selectedDate)) {

            DialogUtils.showAlert(SalesExeDailyWorkView.this, "Date Cannot be empty");

        } else {

            Intent intent = new Intent(this, SalesExeTargetsListView.class);
            intent.putExtra("ExecutiveID", executiveId);
            intent.putExtra("SelectedDate", selectedDate);
            startActivity(intent);
        }
    }

}
