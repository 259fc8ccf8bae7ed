/*
 * Lets the user choose a date and opens the travelling-allowance list for it. The shared calendar
 * feeds two values that are always updated together. One is selectedDate, which is passed on as
 * the "SelectedDate" extra, and the other is the text shown in dateField, formatted differently.
 * onCreate sets both to today. showDatePicker seeds the dialog from the shown text, and
 * dateSetListener writes the chosen date back to both. The submit button sends selectedDate to
 * SmTravellingAllowanceListView.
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
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.Calendar;

public class SmTravellingAllowanceView extends Activity implements View.OnClickListener {

    private String selectedDate;
    /**
     * Reassigned by showDatePicker before each dialog and then changed in place by dateSetListener
     * when a date is picked.
     */
    private Calendar calendar;

    private TextView dateField;
    private Button submitButton;

    /**
     * Works on whichever Calendar instance showDatePicker assigned last, so the picker must be
     * opened through showDatePicker.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The two formats differ: selectedDate goes to the list screen, and dateValue is only
            // displayed.
            selectedDate = CommonUtils.formatDateMdyDash(calendar);
            String dateValue = CommonUtils.formatDateDmySlashChecked(calendar);
            dateField.setText(dateValue);
        }
    };

    private void showDatePicker() {
        AppUtils.hideKeyboard(this, submitButton);
        DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
        // The shown text is parsed back so the dialog opens on the date already chosen; an empty
        // field falls back to now.
        if (!TextUtils.isEmpty(dateField.getText().toString())) {
            calendar = CommonUtils.parseDmySlashToCalendar(dateField.getText().toString());
        } else {
            calendar = Calendar.getInstance();
        }
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 1);
        newFragment.setArguments(args);
        // The listener is attached before show, so the picked date always reaches dateSetListener.
        newFragment.setOnDateSetListener(dateSetListener);
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    private void bindViews() {
        dateField = findViewById(R.id.date_field);
        submitButton = findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        findViewById(R.id.date_layout_field).setOnClickListener(this);
    }

    private void proceedToList() {
        // onCreate sets a default date, so this alert only appears if selectedDate was somehow
        // left empty.
        if (TextUtils.isEmpty(selectedDate)) {
            DialogUtils.showAlert(this, "Please Select Date");
            return;
        }
        Intent intent = new Intent(this, SmTravellingAllowanceListView.class);
        // SmTravellingAllowanceListView reads this key in its onCreate.
        intent.putExtra("SelectedDate", selectedDate);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the date row and the submit button are registered in bindViews; other ids fall
        // through with no action.
        switch (view.getId()) {
            case R.id.date_layout_field:
                showDatePicker();
                break;

            case R.id.submit_btn_field:
                proceedToList();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_travelling_allowance_view);
        DebugLog.logInfo("Activity", "SmTravellingAllowanceView");
        bindViews();
        calendar = Calendar.getInstance();
        // Defaulting to today lets the user submit without ever opening the picker.
        selectedDate = CommonUtils.formatDateMdyDash(calendar);
        dateField.setText(CommonUtils.formatDateDmySlashChecked(calendar));
    }
}
