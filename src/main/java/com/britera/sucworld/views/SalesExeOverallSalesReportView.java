/*
 * Shows four counts, P1 to P4, for the executive named by the ExecutiveID intent extra over a date
 * range, fetched from a web service with Volley. onCreate binds the views, which also sets a
 * default range of one month ago to today. It then builds a body holding only the executive id and
 * posts it to DSP1234ReportsDatesUrl. Tapping either date row opens a picker whose listener writes
 * back into fromDate or toDate. The submit button rebuilds the shared requestJson with the id and
 * both dates and posts it to DSP1234ReportsUrl, and both replies are shown through
 * showReportCounts.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for both date rows and the submit button, so onClick
 * tells them apart by view id.
 */
public class SalesExeOverallSalesReportView extends Activity implements View.OnClickListener {
    /**
     * Read from the ExecutiveID extra in onCreate and sent as EXECUTIVECode in every request body;
     * it stays null when the intent carries no extras.
     */
    private String executiveId;
    private TextView p1CountView;
    private TextView p2CountView;
    private TextView p3CountView;
    private TextView p4CountView;
    private TextView fromDateView;
    private TextView toDateView;
    private Button submitButton;
    private ApiEndpoints apiConfig;
    /**
     * Formatted date strings shared by the text views, the pickers and prepareRequest; bindViews
     * sets both before the user can open a picker.
     */
    private String fromDate;
    private String toDate;
    /**
     * Body of the next POST: onCreate fills it with the id only and prepareRequest replaces it
     * with the id plus dates, and both fetch methods read this field when they are called instead
     * of taking a parameter.
     */
    private JSONObject requestJson;
    /**
     * Scratch calendar shared by bindViews and both pickers; each show method replaces it before
     * opening its dialog, and the matching listener then edits that same instance.
     */
    private Calendar calendar;

    @Override
    public void onClick(View v) {
        // Views with other ids fall through the switch and nothing happens.
        switch (v.getId()) {
            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
            case R.id.submit_btn_field:
                prepareRequest();
                break;
        }
    }

    /**
     * DatePicker reports a zero-based month, the same numbering as Calendar.MONTH, so it is stored
     * unchanged; for example, picking 5 March arrives as month 2. The text view shows the same
     * string that prepareRequest later sends.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            fromDate = CommonUtils.formatDateDmySlashChecked(calendar);
            fromDateView.setText(fromDate);
        }
    };

    /**
     * Works like fromDateListener but writes toDate, relying on showToDatePicker having just reset
     * calendar from toDate or the current time.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            toDate = CommonUtils.formatDateDmySlashChecked(calendar);
            toDateView.setText(toDate);
        }
    };

    /**
     * Seeds the dialog with the current fromDate, or with today when it is empty, by passing year,
     * zero-based month and day in the fragment arguments.
     */
    private void showFromDatePicker() {
        // Any open soft keyboard is dismissed, using the submit button as the view for the call,
        // before the dialog appears.
        AppUtils.hideKeyboard(SalesExeOverallSalesReportView.this, submitButton);
        DatePickerDialogFragment fromDateFragment = new DatePickerDialogFragment();
        // Parsing the displayed string back makes the dialog open on the date picked last.
        if (!TextUtils.isEmpty(fromDate)) {
            calendar = CommonUtils.parseDmySlashToCalendar(fromDate);
        } else {
            calendar = Calendar.getInstance();
        }
        Bundle fromDateBundle = new Bundle();
        fromDateBundle.putInt("year", calendar.get(Calendar.YEAR));
        fromDateBundle.putInt("month", calendar.get(Calendar.MONTH));
        fromDateBundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        // Picker type 1 is used for the from date
        fromDateBundle.putInt("calender_min_max_type", 1);
        fromDateFragment.setArguments(fromDateBundle);
        // Registering fromDateListener is what routes the chosen date into fromDate and its text
        // view.
        fromDateFragment.setOnDateSetListener(fromDateListener);
        fromDateFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    /**
     * Mirrors showFromDatePicker for toDate, with picker type 2 and toDateListener.
     */
    private void showToDatePicker() {
        AppUtils.hideKeyboard(SalesExeOverallSalesReportView.this, submitButton);
        DatePickerDialogFragment toDateFragment = new DatePickerDialogFragment();
        if (!TextUtils.isEmpty(toDate)) {
            calendar = CommonUtils.parseDmySlashToCalendar(toDate);
        } else {
            calendar = Calendar.getInstance();
        }
        Bundle toDateBundle = new Bundle();
        toDateBundle.putInt("year", calendar.get(Calendar.YEAR));
        toDateBundle.putInt("month", calendar.get(Calendar.MONTH));
        toDateBundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        // Picker type 2 is used for the to date
        toDateBundle.putInt("calender_min_max_type", 2);
        toDateFragment.setArguments(toDateBundle);
        toDateFragment.setOnDateSetListener(toDateListener);
        toDateFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    /**
     * Called from onCreate right after setContentView, since findViewById needs the layout, and
     * before any fetch, since both fetch methods read apiConfig.
     */
    private void bindViews() {
        // Bind the UI Components
        p1CountView = (TextView) findViewById(R.id.p1_count_field);
        p2CountView = (TextView) findViewById(R.id.p2_count_field);
        p3CountView = (TextView) findViewById(R.id.p3_count_field);
        p4CountView = (TextView) findViewById(R.id.p4_count_field);
        fromDateView = findViewById(R.id.from_date_field);
        toDateView = findViewById(R.id.to_date_field);
        View fromDateLayout = findViewById(R.id.from_date_layout_field);
        View toDateLayout = findViewById(R.id.to_date_layout_field);
        submitButton = findViewById(R.id.submit_btn_field);

        // Bind the UI Listeners
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Bind the Default Values
        // Current Date by default
        calendar = Calendar.getInstance();
        toDate = CommonUtils.formatDateDmySlashChecked(calendar);
        toDateView.setText(toDate);

        // One Month Before by default
        calendar.add(Calendar.MONTH, -1);
        fromDate = CommonUtils.formatDateDmySlashChecked(calendar);
        fromDateView.setText(fromDate);


        // Endpoint configuration
        apiConfig = ApiEndpoints.getInstance(SalesExeOverallSalesReportView.this);
    }

    /**
     * Builds the dated body for the submit button: the id and both dates go into one object, which
     * is wrapped in a one-element array whose text is stored under EXECUTIVECODE.
     */
    private void prepareRequest() {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        JSONObject dataJson;

        try {
            json.put("EXECUTIVECode", executiveId);
            json.put("FromDate", fromDate);
            json.put("ToDate", toDate);
            jsonArray.put(json);

            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("EXECUTIVECODE", jsonArray.toString());

            // HashMap.toString renders the single entry as text of the form {EXECUTIVECODE=[...]}.
            // org.json accepts '=' between a key and its value, so this parses into an object with
            // one EXECUTIVECODE member whose value is read from the array text.
            dataJson = new JSONObject(dataMap.toString());

            requestJson = dataJson;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try, so every submit sends a request, even when building the new body
        // failed.
        fetchDailyStatusReports();
    }

    /**
     * Posts requestJson to DSP1234ReportsUrl. The loading dialog shown here is dismissed at the
     * start of whichever callback Volley later runs on the main thread.
     */
    private void fetchDailyStatusReports() {
        AppUtils.showLoadingDialog(SalesExeOverallSalesReportView.this);

        DebugLog.logInfo("get daily status reports url : ", apiConfig.DSP1234ReportsUrl);
        DebugLog.logInfo("get daily status reports request : ", requestJson.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                apiConfig.DSP1234ReportsUrl,
                requestJson, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get daily status reports response : ", response.toString());
                    // The report list arrives as a string inside DSP1234ReportsResult, so it is
                    // parsed a second time into a JSONArray; a missing key or bad text ends in the
                    // catch below with the web service error alert.
                    String responseString = response.getString("DSP1234ReportsResult");
                    JSONArray reportsArray = new JSONArray(responseString);
                    // Only the first row is displayed and any further rows are ignored; an empty
                    // array gives the no-reports alert instead.
                    if (reportsArray.length() > 0) {

                        JSONObject reportJson = reportsArray.getJSONObject(0);
                        showReportCounts(reportJson);
                    } else {

                        DialogUtils.showAlert(SalesExeOverallSalesReportView.this,
                                getString(R.string.no_reports_found));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    DialogUtils.showAlert(SalesExeOverallSalesReportView.this,
                            getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get daily status reports error", "" + error);
                AppUtils.dismissLoadingDialog();
                String errorMessage = getResources().getString(R.string.please_try_after_some_time);

                // When the error carries a response with data, its status code replaces the retry
                // text, so a reply with status 500 shows "errorMessage : 500".
                NetworkResponse response = error.networkResponse;
                if (null != response && null != response.data) {
                    errorMessage = "errorMessage : " + response.statusCode;
                }

                // Without a response, such as on a timeout, the retry message is kept.
                DialogUtils.showAlert(SalesExeOverallSalesReportView.this, errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Enqueues on the app-wide queue and returns at once; the views change only when a
        // callback fires.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * All four values are read before any view changes, so a missing key throws before the first
     * setText and leaves every count as it was. An empty value is shown as 0.
     */
    private void showReportCounts(JSONObject reportJson) {
        try {
            String p1 = reportJson.getString("P1");
            String p2 = reportJson.getString("P2");
            String p3 = reportJson.getString("P3");
            String p4 = reportJson.getString("P4");

            if (!TextUtils.isEmpty(p1))
                p1CountView.setText(p1);
            else
                p1CountView.setText("0");

            if (!TextUtils.isEmpty(p2))
                p2CountView.setText(p2);
            else
                p2CountView.setText("0");

            if (!TextUtils.isEmpty(p3))
                p3CountView.setText(p3);
            else
                p3CountView.setText("0");

            if (!TextUtils.isEmpty(p4))
                p4CountView.setText(p4);
            else
                p4CountView.setText("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as fetchDailyStatusReports but posts to DSP1234ReportsDatesUrl. onCreate calls it
     * with the id-only body, and the reply is still read from DSP1234ReportsResult and shown
     * through showReportCounts.
     */
    private void fetchOverallSalesReports() {
        AppUtils.showLoadingDialog(SalesExeOverallSalesReportView.this);

        DebugLog.logInfo("get overall sales reports url : ", apiConfig.DSP1234ReportsDatesUrl);
        DebugLog.logInfo("get overall sales reports request : ", requestJson.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                apiConfig.DSP1234ReportsDatesUrl,
                requestJson, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get overall sales reports response : ", response.toString());
                    String responseString = response.getString("DSP1234ReportsResult");
                    JSONArray reportsArray = new JSONArray(responseString);
                    if (reportsArray.length() > 0) {

                        JSONObject reportJson = reportsArray.getJSONObject(0);
                        showReportCounts(reportJson);
                    } else {
                        DialogUtils.showAlert(SalesExeOverallSalesReportView.this,
                                getString(R.string.no_reports_found));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    DialogUtils.showAlert(SalesExeOverallSalesReportView.this,
                            getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get overall sales reports error", "" + error);
                AppUtils.dismissLoadingDialog();
                String errorMessage = getResources().getString(R.string.please_try_after_some_time);

                NetworkResponse response = error.networkResponse;
                if (null != response && null != response.data) {
                    errorMessage = "errorMessage : " + response.statusCode;
                }

                DialogUtils.showAlert(SalesExeOverallSalesReportView.this, errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dsr_overall_sales_reports_view);
        DebugLog.logInfo("Activity", "SalesExeOverallSalesReportView");

        bindViews();

        // Get all the bundled values from previous Activity
        final Bundle extras = getIntent().getExtras();
        // Without extras executiveId stays null, and the body built below carries no usable id.
        if (null != extras)
            executiveId = extras.getString("ExecutiveID");

        // Uses the same wrapping as prepareRequest but without FromDate and ToDate, so this first
        // request does not carry the default dates shown on screen.
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        JSONObject dataJson;

        try {
            json.put("EXECUTIVECode", executiveId);
            jsonArray.put(json);

            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("EXECUTIVECODE", jsonArray.toString());

            dataJson = new JSONObject(dataMap.toString());

            requestJson = dataJson;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads the counts once when the screen opens, before the user has pressed submit.
        fetchOverallSalesReports();
    }
}
