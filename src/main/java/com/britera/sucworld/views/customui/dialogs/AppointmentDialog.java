/*
 * Shows a dialog for picking an appointment date and time. Tapping the date or time field opens a
 * picker fragment seeded from one shared Calendar. That picker's listener writes the chosen fields
 * back into the Calendar, refreshes appointmentTime from it and shows a formatted label in the
 * tapped field. Because both listeners update the same Calendar, a date chosen first survives a
 * later time choice, and the reverse holds too. onCreateDialog must run before any click, since it
 * creates calendar and wires the views; the OK button only checks that a date was chosen.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.Calendar;

public class AppointmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Starts as the value passed to newInstance and is overwritten with the Calendar's dashed
     * year-month-day form after every picker choice.
     */
    private String appointmentTime;
    /**
     * Kept so dismissDialog can close the exact Dialog built in onCreateDialog.
     */
    private Dialog dialog;
    private TextView dateField;
    private TextView timeField;
    /**
     * Holds the chosen date and time; it is created in onCreateDialog and read by both pickers and
     * both listeners.
     */
    private Calendar calendar;
    /**
     * Last date label shown, in the slash form produced by CommonUtils.
     */
    private String dateText;

    /**
     * Guards on null and isShowing, so a click before creation or a second dismiss does nothing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initViews(View view) {
        dateField = view.findViewById(R.id.select_date_field);
        view.findViewById(R.id.select_date_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.select_date_ok_btn).setOnClickListener(this);
        timeField = view.findViewById(R.id.select_time_field);
        dateField.setOnClickListener(this);
        timeField.setOnClickListener(this);
    }

    /**
     * The time travels in the arguments Bundle under "AppointmentTime" and is read back in
     * onCreateDialog, including after the fragment is recreated.
     */
    public static AppointmentDialog newInstance(String appointmentTime) {
        AppointmentDialog fragment = new AppointmentDialog();

        Bundle args = new Bundle();

        args.putString("AppointmentTime", appointmentTime);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Receives the hour in 24-hour form, so 2:30 PM arrives as hourOfDay 14 and minute 30, and
     * formatTimeWithAmPm turns it into an AM/PM label.
     */
    private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            String timeText;
            appointmentTime = CommonUtils.formatDateYmdWithDashes(calendar);
            timeText = CommonUtils.formatTimeWithAmPm(calendar);
            timeField.setText(timeText);
        }
    };

    /**
     * The month arrives zero-based, matching Calendar.MONTH, so March comes in as 2 and is stored
     * as 2 without adjustment.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DATE, day);
            appointmentTime = CommonUtils.formatDateYmdWithDashes(calendar);
            dateText = CommonUtils.formatDateDmySlashChecked(calendar);
            dateField.setText(dateText);
        }
    };

    /**
     * Seeds the picker with the Calendar's year, month and day, so it opens on the last chosen
     * date, or on today before any choice.
     */
    private void showDatePicker() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();

        Bundle args = new Bundle();

        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 0);

        datePickerDialogFragment.setArguments(args);
        datePickerDialogFragment.setOnDateSetListener(dateListener);
        // The picker is not shown while the activity is finishing, so a tap during teardown opens
        // nothing.
        if (!getActivity().isFinishing()) {
            datePickerDialogFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
        }
    }

    private void onCancel() {
        this.dismissDialog();
    }

    /**
     * Checks only the date text. Empty or whitespace-only text, since it is trimmed, shows an
     * alert, and in every case the dialog stays open.
     */
    private void validateDate() {
        String dateTxt = dateField.getText().toString().trim();
        if (TextUtils.isEmpty(dateTxt)) {
            if (!getActivity().isFinishing()) {
                DialogUtils.showAlert(getActivity(), "Please Select Date");
            }
        }
    }

    /**
     * Seeds the time picker with the Calendar's hour of day (0–23) and minute, so it opens on the
     * last chosen time or on the current time.
     */
    private void showTimePicker() {

        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();

        Bundle arguments = new Bundle();

        arguments.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
        arguments.putInt("minute", calendar.get(Calendar.MINUTE));

        timePickerDialogFragment.setArguments(arguments);
        timePickerDialogFragment.setTimeSetListener(timeListener);

        if (!getActivity().isFinishing()) {
            timePickerDialogFragment.show(getFragmentManager().beginTransaction(), "Time Picker");
        }

    }

    @Override
    public void onClick(View v) {
        // Routes the four clickable views wired in initViews; any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.select_date_field:
                this.showDatePicker();
                break;

            case R.id.select_time_field:
                this.showTimePicker();
                break;

            case R.id.select_date_cancel_btn:
                this.onCancel();
                break;

            case R.id.select_date_ok_btn:
                this.validateDate();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Uses a custom theme and no title, and turns off dismissal on outside taps, so an outside
        // tap does not close it.
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.exe_revist_dialog_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "ExeRevistDialogView");

        // Arguments are absent if the fragment was constructed without newInstance;
        // appointmentTime then stays null.
        Bundle arguments = getArguments();

        if (arguments != null) {
            appointmentTime = arguments.getString("AppointmentTime");
        }

        // The pickers and both listeners read calendar, so it is created whether or not an
        // appointment time was passed in.
        calendar = Calendar.getInstance();

        this.initViews(view);

        return dialog;
    }
}
