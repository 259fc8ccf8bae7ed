/*
 * Schedules a franchise activation: the user enters the franchiser's mobile number, picks a future
 * date and time, and the result is posted to the franchise endpoint. onCreate binds the views,
 * sets calendar to now and reads the caller's UniqueCode extra. The date and time pickers write
 * into that one calendar, which is also the value submitSelected checks and sends. submitSelected
 * validates the number and requires the calendar to be after the current moment, then builds the
 * JSON body and hands it to submitRequest, which posts it through the app's shared request queue.
 * Success shows an OK dialog tied to this activity; every failure shows an alert and keeps the
 * screen open.
 */
package com.britera.sucworld.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.TimePickerDialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TsPostFranchiseActivationView extends android.support.v7.app.AppCompatActivity implements LoadListener {
    @BindView(R.id.mobile_no_field)
    EditText mPhoneNoField;
    @BindView(R.id.date_field)
    TextView mDateField;
    @BindView(R.id.time_field)
    TextView mTimeField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    private ApiEndpoints urls;
    /**
     * Single holder of the chosen date and time: the pickers change its fields, the two text views
     * display it, and submitSelected both checks it and sends it.
     */
    private Calendar calendar;
    /**
     * Sent as CreatedBy; stays null when the launching intent has no extras or no UniqueCode
     * string.
     */
    private String uniqueCode;

    /**
     * Replaces only year, month and day; the hour, minute, seconds and milliseconds already in
     * calendar are kept. monthOfYear is zero-based like Calendar.MONTH, so it is stored as given.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDateField.setText(CommonUtils.formatDateDmySlash(calendar));
        }
    };

    /**
     * Changes only hour and minute; seconds and milliseconds still come from the moment
     * initDefaults ran, and they count in the future-time check in submitSelected.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            mTimeField.setText(CommonUtils.formatTimeWithAmPm(calendar));
        }
    };

    @Override
    public void onResult(Object result) {
    }

    /**
     * showSuccessAndFinish passes this activity as the dialog's listener, and this callback is the
     * part that closes the screen.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_post_franchise_activation_view);
        DebugLog.logInfo("Activity", "TsPostFranchiseActivationView");
        ButterKnife.bind(this);
        // initDefaults must run after ButterKnife.bind, because it writes the initial text into
        // the bound date and time fields.
        initDefaults();
        Bundle arg = getIntent().getExtras();
        if (arg != null) {
            uniqueCode = arg.getString("UniqueCode");
        }
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        String phoneNo = mPhoneNoField.getText().toString().trim();
        // An empty number marks the field itself with an error; a malformed one shows a dialog
        // instead.
        if (TextUtils.isEmpty(phoneNo)) {
            mPhoneNoField.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        }
        if (!CommonUtils.isPhoneNumber(phoneNo)) {
            showError(getString(R.string.enter_valid_mobile_no));
            return;
        }
        // The comparison uses the whole calendar, seconds included. Example: the screen opens at
        // 10:00:00 and the user taps submit at 10:00:05 without picking anything; calendar still
        // holds 10:00:00, which is before now, so the submit is rejected.
        Calendar currentDateTime = Calendar.getInstance();
        if (calendar.before(currentDateTime)) {
            showError("Date Time Should be greater than Current Date and Time");
            return;
        }
        String error = null;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject franchiseObj = new JSONObject();
            JSONArray franchiseArr = new JSONArray();
            try {
                franchiseObj.put("Mode", 5);
                franchiseObj.put("FranchiserMobileNo", phoneNo);
                franchiseObj.put("Status", 0);
                franchiseObj.put("ValidityDate", CommonUtils.formatDateTimeMdyHms(calendar));
                // If uniqueCode is null, JSONObject.put removes the key, so the request goes out
                // without CreatedBy.
                franchiseObj.put("CreatedBy", uniqueCode);
                franchiseArr.put(franchiseObj);
                Map<String, String> finalParams = new HashMap<>();
                finalParams.put("Franchise", franchiseArr.toString());
                // With its single entry the map prints as {Franchise=[...]}. The JSONObject parser
                // accepts '=' between key and value, so the body holds the array under Franchise.
                // A parse failure lands in the catch and is shown as an alert.
                JSONObject jsonParams = new JSONObject(finalParams.toString());
                submitRequest(jsonParams);
                // Returning here skips the showError below, which only the exception and offline
                // paths reach.
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        showError(error);
    }

    @OnClick(R.id.date_layout_field)
    public void dateSelected() {
        // Closes any keyboard opened by the mobile number field before the dialog appears.
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        // The picker opens on the date already in calendar, so reopening it shows the last chosen
        // day rather than today.
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 0);
        datePicker.setArguments(bundle);
        datePicker.setOnDateSetListener(dateSetListener);
        datePicker.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    @OnClick(R.id.time_layout_field)
    public void timeSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("minute", calendar.get(Calendar.MINUTE));
        timePicker.setArguments(bundle);
        timePicker.setTimeSetListener(timeSetListener);
        timePicker.show(getFragmentManager().beginTransaction(), "Time Picker");
    }

    private void submitRequest(JSONObject jsonParams) {
        DebugLog.logInfo("Submit post franchise activation request url", urls.franchiseUrl);
        DebugLog.logInfo("Submit post franchise activation request ", jsonParams.toString());
        // Both the success and error listeners dismiss this loading dialog first, before showing
        // any alert.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST, urls.franchiseUrl, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Submit post franchise activation Response ", response.toString());
                    // getString throws when FranchiseResult is missing; that exception, like any
                    // other thrown while parsing, becomes the alert text in the catch below.
                    String responseStr = response.getString("FranchiseResult");
                    NamedValue status = CommonUtils.parseStatusResponse(TsPostFranchiseActivationView.this, responseStr);
                    // Only a key equal to success, ignoring case, counts as approval; any other
                    // status gets the generic retry message.
                    if (status.getKey().equalsIgnoreCase("success")) {
                        showSuccessAndFinish(getString(R.string.franchise_approved_successfully));
                    } else {
                        showError(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("Submit post franchise activation request exception ", e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, TsPostFranchiseActivationView.this);
                DebugLog.logInfo("Submit post franchise activation request error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The request runs on the app-wide Volley queue, so the listeners above are called later,
        // after this method has returned.
        SucApplicationController.getInstance().addToRequestQueue(submitRequest);
    }

    private void initDefaults() {
        urls = ApiEndpoints.getInstance(this);
        // Starts at the current moment, so the fields show now, and a submit with no picker change
        // fails the future-time check.
        calendar = Calendar.getInstance();
        mDateField.setText(CommonUtils.formatDateDmySlash(calendar));
        mTimeField.setText(CommonUtils.formatTimeWithAmPm(calendar));
    }

    private void showSuccessAndFinish(String message) {
        // Skips the dialog once the activity is finishing, so a late network response does not
        // open a window on a closing screen.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }
}
