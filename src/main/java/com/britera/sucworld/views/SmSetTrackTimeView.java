/*
 * Lets a manager enter a tracking interval in minutes and post it, with today's date, to the
 * interval endpoint. The submit button runs submitTime, which validates the text, checks
 * connectivity and builds the body that postTrackTime sends through the shared Volley queue. A
 * success reply opens a dialog with this activity as its listener, so its OK closes the screen;
 * every failure shows a retry alert and keeps the screen open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This screen is used by the manager to set the time tracking interval in minutes
 */
public class SmSetTrackTimeView extends Activity implements LoadListener {


    private EditText timeField;
    private Button submitButton;
    private ApiEndpoints config;

    /**
     * Method to dismiss screen
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Method to initialize views and variables
     */
    private void initViews() {
        timeField = (EditText) findViewById(R.id.time_track_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTime();
            }
        });
        config = ApiEndpoints.getInstance(this);
    }

    /**
     * Dialog to display when time is set successfully
     */
    private void showSuccess() {
        // This activity is passed as the dialog listener. Its onOkClicked finishes the screen and its
        // onResult does nothing.
        DialogUtils.showOkDialog(this, getString(R.string.time_set_successfully), this);
    }

    /**
     * Method to validate the given time and post it to server
     */
    private void submitTime() {
        // Hides the keyboard before any validation message appears.
        AppUtils.hideKeyboard(this, submitButton);
        String time = timeField.getText().toString().trim();
        // Blank or whitespace-only input sets an error on the field and stops.
        if (TextUtils.isEmpty(time)) {
            timeField.setError(getString(R.string.time_in_minutes_cannot_be_empty));
            return;
        }
        int timeInMinutes = CommonUtils.parseIntOrZero(time);
        // The accepted range is 1 to 300 minutes: 45 passes, while 0, a negative number or 301
        // shows the maximum-time alert, and so does any input that parses to zero.
        if (timeInMinutes <= 0 || timeInMinutes > 300) {
            DialogUtils.showAlert(this, getString(R.string.maximum_time_in_minutes));
            return;
        }
        // When offline, the alert is shown and nothing is sent.
        boolean isConnected = NetworkUtils.isNetworkAvailable(this);
        if (!isConnected) {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
            return;
        }
        // Today's date from the device clock, formatted by CommonUtils, goes out with the
        // interval.
        String todayDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("INTERVALS", timeInMinutes);
            json.put("DATE", todayDate);

            jsonArray.put(json);
            // The map text is parsed with '=' as the key separator, so the body becomes an object
            // whose Interval key holds the array with INTERVALS and DATE.
            Map<String, String> strPair = new HashMap<String, String>();
            strPair.put("Interval", jsonArray.toString());
            JSONObject reqArray = new JSONObject(strPair.toString());
            postTrackTime(reqArray);
        } catch (Exception e) {
            // A failure while building the body is only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Method to post the data and send time track limit to server
     */
    private void postTrackTime(JSONObject reqArray) {
        DebugLog.logInfo("set time track limit URL ", config.intervalUrl);
        DebugLog.logInfo("set time track limit  request ", reqArray.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                config.intervalUrl,
                reqArray,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("set time track limit  Response ", response.toString());
                        // Success only when IntervalResult equals success ignoring case; an empty
                        // or other value shows the retry text, and a missing key ends in the catch
                        // alert.
                        String value = response.getString("IntervalResult");
                        if (!TextUtils.isEmpty(value)) {
                            if (value.equalsIgnoreCase("success")) {
                                showSuccess();
                                return;
                            } else
                                value = getString(R.string.please_try_after_some_time);
                        } else {
                            value = getString(R.string.please_try_after_some_time);
                        }
                        DialogUtils.showAlert(SmSetTrackTimeView.this, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showAlert(SmSetTrackTimeView.this, getString(R.string.please_try_after_some_time));
                    }
                }, error -> {
            // Every network error shows the same retry message, without a status code.
            DebugLog.logInfo("set time track limit error", "" + error);
            AppUtils.dismissLoadingDialog();
            DialogUtils.showAlert(SmSetTrackTimeView.this, getString(R.string.please_try_after_some_time));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onOkClicked() {
        // Reached from the success dialog's OK, which ends this screen.
        closeScreen();

    }

    @Override
    public void onResult(Object data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_set_track_time_view);
        DebugLog.logInfo("Activity", "SmSetTrackTimeView");

        // No request is made at start; nothing is sent until submit is tapped.
        initViews();
    }
}
