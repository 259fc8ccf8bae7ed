/*
 * Lets an executive pick a from-date and a to-date, requests the call history for that range from
 * a web service, and opens the history list screen with the results. Each calendar holds a picked
 * date, a matching string field keeps the form sent in the request, and a text view shows the
 * display form. initViews and the date listeners update all three together. Submitting clears the
 * shared history list, sends the request, fills history from the response, then opens the list or
 * shows an alert when nothing came back.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.CallRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientInfoFollowUpView extends Activity implements View.OnClickListener {
    /**
     * Read from the ExecutiveID extra and sent as EXECUTIVECode; it is null when the intent has no
     * extras.
     */
    private String executiveCode;
    private TextView fromDateView, toDateView;
    private Calendar fromCalendar, toCalendar;
    /**
     * Request-form dates, kept in step with the calendars by initViews and the two date listeners.
     */
    private String fromDate, toDate;
    private ApiEndpoints urlConfig;
    private ArrayList<CallRecord> history;
    /**
     * The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged (picking
     * March 5 gives month 2); the request string and the shown text are then regenerated from the
     * same calendar.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int day) {
            fromCalendar.set(Calendar.MONTH, month);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DAY_OF_MONTH, day);
            fromDate = CommonUtils.formatDateMdySafe(fromCalendar.getTime());
            fromDateView.setText(CommonUtils.formatDateDmySlash(fromCalendar));
        }
    };
    /**
     * Same steps as fromDateListener, applied to the to-date calendar, string and view.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int day) {
            toCalendar.set(Calendar.MONTH, month);
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.DAY_OF_MONTH, day);
            toDate = CommonUtils.formatDateMdySafe(toCalendar.getTime());
            toDateView.setText(CommonUtils.formatDateDmySlash(toCalendar));
        }
    };

    /**
     * The picker opens on the stored from-date by passing its year, month and day in the fragment
     * arguments; the chosen date comes back through fromDateListener.
     */
    private void showFromDatePicker() {

        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", fromCalendar.get(Calendar.YEAR));
        bundle.putInt("month", fromCalendar.get(Calendar.MONTH));
        bundle.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 0);
        datePickerFragment.setArguments(bundle);
        datePickerFragment.setOnDateSetListener(fromDateListener);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        datePickerFragment.show(transaction, "Date Picker");
    }

    /**
     * An empty history, whether from an empty result, an unparsable response or a missing result
     * key, leads to the alert instead of the list screen.
     */
    private void openHistoryList() {

        if (history != null && history.size() > 0) {
            Intent intent = new Intent(this, ClientInfoFollowUpHistoryListView.class);
            // The ArrayList goes in as a Serializable extra, which the list screen reads back from
            // the HistoryList key.
            intent.putExtra("HistoryList", history);
            startActivity(intent);
        } else {
            DialogUtils.showAlert(this, this.getString(R.string.webservice_error_found));
        }
    }

    private void initViews() {
        fromDateView = findViewById(R.id.from_date_field);
        toDateView = findViewById(R.id.to_date_field);
        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        findViewById(R.id.submit_btn_field).setOnClickListener(this);
        urlConfig = ApiEndpoints.getInstance(this);
        // Both calendars start at the current moment, so an untouched form sends today as both the
        // from-date and the to-date.
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        fromDate = CommonUtils.formatDateMdySafe(fromCalendar.getTime());
        fromDateView.setText(CommonUtils.formatDateDmySlash(fromCalendar));
        toDate = CommonUtils.formatDateMdySafe(toCalendar.getTime());
        toDateView.setText(CommonUtils.formatDateDmySlash(toCalendar));
        history = new ArrayList<>();
    }

    /**
     * Wraps the mode, executive code and both dates in a one-element array under the GetHstory
     * key, using the text form of a map parsed back into the request JSON.
     */
    private void fetchHistory() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject data = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                data.put("Mode", 3);
                data.put("EXECUTIVECode", executiveCode);
                data.put("FromDate", fromDate);
                data.put("ToDate", toDate);
                dataArray.put(data);

                Map<String, String> map = new HashMap<>();
                map.put("GetHstory", dataArray.toString());
                JSONObject requestObject = new JSONObject(map.toString());
                sendHistoryRequest(requestObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, this.getString(R.string.internet_fail));
        }
    }

    private void sendHistoryRequest(JSONObject requestObject) {
        // Clearing before the request means an empty or unparsable response cannot open the list
        // with records from an earlier submit.
        history.clear();
        DebugLog.logInfo("Get history request url", urlConfig.historyUrl);
        DebugLog.logInfo("Get history request request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlConfig.historyUrl, requestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Get history request Response ", response.toString());

                    String responseString = response.getString("GetHstoryResult");

                    // An empty result string skips parsing and leaves history empty.
                    if (!TextUtils.isEmpty(responseString)) {

                        CallRecord[] historyItems = new Gson().fromJson(responseString, CallRecord[].class);
                        if (historyItems != null && historyItems.length > 0) {

                            for (CallRecord record : historyItems) {
                                // Each record gets a Calendar built from its DateTime value before
                                // it is added to history.
                                Calendar calendar = CommonUtils.calendarFromDigitMillis(record.getDateTime());
                                record.setCalendar(calendar);
                                history.add(record);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("Get history request exception e", "" + e.getMessage());
                    e.printStackTrace();
                }


                // Runs after the try block whether parsing succeeded or threw; the empty-list
                // check inside decides between the list screen and the alert.
                openHistoryList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error
                DebugLog.logInfo("Get history request error", "" + error);
                AppUtils.dismissLoadingDialog();
                // Request errors show a plain alert and keep the form open for another submit.
                DialogUtils.showAlert(ClientInfoFollowUpView.this, ClientInfoFollowUpView.this.getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);

    }

    private void showToDatePicker() {
        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", toCalendar.get(Calendar.YEAR));
        bundle.putInt("month", toCalendar.get(Calendar.MONTH));
        bundle.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 0);
        datePickerFragment.setArguments(bundle);
        datePickerFragment.setOnDateSetListener(toDateListener);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        datePickerFragment.show(transaction, "Date Picker");
    }

    @Override
    public void onClick(View view) {
        // One listener serves the two date rows and the submit button, dispatching on the clicked
        // view's id.
        int id = view.getId();
        switch (id) {

            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
            case R.id.submit_btn_field:
                fetchHistory();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_info_follow_up_view);
        DebugLog.logInfo("Activity", "ClientInfoFollowUpView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveCode = extras.getString("ExecutiveID");
        }
        // initViews sets the calendars and date strings that fetchHistory later sends; it does not
        // depend on the extras read above.
        initViews();
    }
}
