/*
 * Collects an appointment's organization, contact person, phone, place, date and time, and
 * confirms with a toast once every field is filled. One Calendar, created in bindViews, holds the
 * chosen date and time: each picker fragment is seeded from its current values, and its listener
 * writes the choice back and refreshes the matching label. Both listeners also reformat the whole
 * calendar into selectedDateTime, which submitAppointment uses for its date check. onClick routes
 * the two picker rows and the create button by view id.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.TimePickerDialogFragment;

import java.util.Calendar;

public class ExeCreateAppointmentView extends Activity implements View.OnClickListener {

    private EditText organizationNameField;
    private EditText contactPersonField;
    private EditText mobileNoField;
    private EditText placeField;
    private TextView appointmentDateView;
    private TextView appointmentTimeView;
    private Button createButton;
    /**
     * Starts at the current moment; each picker overwrites only its own fields, so a time chosen
     * before a date keeps today's date until a date is picked.
     */
    private Calendar calendar;
    /**
     * Null until either picker is confirmed; each confirmation rewrites it from the full calendar,
     * date and time together.
     */
    private String selectedDateTime;

    /**
     * Writes the picked hour of day (0 to 23) and minute into the shared calendar, e.g. 14 and 30
     * give 14:30; the label text comes from CommonUtils.formatTimeWithAmPm.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            selectedDateTime = CommonUtils.formatDateYmdWithDashes(calendar);
            String selectedTime = CommonUtils.formatTimeWithAmPm(calendar);
            appointmentTimeView.setText(selectedTime);
        }
    };

    /**
     * month is zero-based, as Calendar.MONTH is, so it is stored without adjustment; e.g. picking
     * March passes 2.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            selectedDateTime = CommonUtils.formatDateYmdWithDashes(calendar);
            String selectedDate = CommonUtils.formatDateDmySlashChecked(calendar);
            appointmentDateView.setText(selectedDate);
        }
    };

    private void bindViews() {
        organizationNameField = findViewById(R.id.organization_name_field);
        contactPersonField = findViewById(R.id.contact_person_field);
        mobileNoField = findViewById(R.id.mobile_no_field);
        placeField = findViewById(R.id.place_field);
        appointmentDateView = findViewById(R.id.appointment_date_field);
        appointmentTimeView = findViewById(R.id.appointment_time_field);
        createButton = findViewById(R.id.create_appointment_btn_field);
        calendar = Calendar.getInstance();

        findViewById(R.id.select_date_layout_field).setOnClickListener(this);
        findViewById(R.id.select_time_layout_field).setOnClickListener(this);
        createButton.setOnClickListener(this);
    }

    /**
     * Opens the picker at the calendar's current date, so reopening it shows the last choice;
     * calender_min_max_type is passed to DatePickerDialogFragment as given.
     */
    private void showDatePicker() {
        DatePickerDialogFragment pickerDialogFragment = new DatePickerDialogFragment();

        int year, month, day;
        Bundle bundle = new Bundle();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);
        bundle.putInt("calender_min_max_type", 0);
        pickerDialogFragment.setArguments(bundle);
        pickerDialogFragment.setOnDateSetListener(dateSetListener);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        pickerDialogFragment.show(fragmentTransaction, "Date Picker");
    }

    /**
     * Seeds the time picker the same way, from the calendar's hour of day and minute.
     */
    private void showTimePicker() {
        TimePickerDialogFragment pickerDialogFragment = new TimePickerDialogFragment();

        int hour, minute;
        Bundle bundle = new Bundle();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        bundle.putInt("hour", hour);
        bundle.putInt("minute", minute);
        pickerDialogFragment.setArguments(bundle);
        pickerDialogFragment.setTimeSetListener(timeSetListener);

        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        pickerDialogFragment.show(fragmentTransaction, "Time Picker");
    }

    /**
     * Hides the keyboard, then checks the fields top to bottom; only the first empty one gets an
     * error before returning, so the user sees one error at a time. Values are trimmed first, so
     * whitespace-only input counts as empty.
     */
    private void submitAppointment() {
        AppUtils.hideKeyboard(ExeCreateAppointmentView.this, createButton);

        /**
         * Get values from editexts
         */
        String organizationName = organizationNameField.getText().toString().trim();
        String contactPerson = contactPersonField.getText().toString().trim();
        String contactNo = mobileNoField.getText().toString().trim();
        String place = placeField.getText().toString().trim();

        if (TextUtils.isEmpty(organizationName)) {
            organizationNameField.setError("Organization name cannot be empty.");
            return;
        }

        if (TextUtils.isEmpty(contactPerson)) {
            contactPersonField.setError("Contact Person name cannot be empty.");
            return;
        }

        if (TextUtils.isEmpty(contactNo)) {
            mobileNoField.setError("Contact No cannot be empty.");
            return;
        }

        if (TextUtils.isEmpty(place)) {
            placeField.setError("Place cannot be empty.");
            return;
        }

        // The error is placed on the date label, since selectedDateTime stays null until a picker
        // is confirmed.
        if (TextUtils.isEmpty(selectedDateTime)) {
            appointmentDateView.setError("Appointment Date cannot be empty.");
            return;
        }

        // Reached only when all five checks pass; this toast is the only result.
        Toast.makeText(ExeCreateAppointmentView.this, "Appointment Created", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_create_appointment_view);
        DebugLog.logInfo("Activity", "ExeCreateAppointmentView");

        bindViews();
    }

    /**
     * Any id not listed falls to the default branch and does nothing; placing default first does
     * not affect matching.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.select_date_layout_field:
                showDatePicker();
                break;
            case R.id.select_time_layout_field:
                showTimePicker();
                break;
            case R.id.create_appointment_btn_field:
                submitAppointment();
                break;
        }
    }
}
