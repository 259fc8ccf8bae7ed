/*
 * Lets the user pick a from and a to date and fetches the SMS delivery records for the
 * organisation code passed in the launching intent. onCreate binds the views and sets a default
 * range covering the last seven days, and the two date pickers move fromCalendar and toCalendar
 * while keeping from on or before to. submitSelected builds a POST body from fromDate, the day
 * after toCalendar and the organisation code, and requestDeliveryReports sends it through the
 * shared Volley queue. The reply is parsed into deliveries, which openDeliveryList hands to
 * SaDeliveryReportsListView, or the user is told that nothing was found.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SmsMessage;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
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

public class SaDeliveryReportsView extends Activity {

    /**
     * The chosen range; the two date listeners keep fromCalendar on or before toCalendar.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;

    private String organisationCode;
    /**
     * Request-format dates (month/day/year with slashes), while the text fields show
     * day/month/year; toDate is rewritten from toCalendar at every submit.
     */
    private String fromDate;
    private String toDate;

    /**
     * Holds only the latest request's results: submitSelected clears it before sending and
     * onResponse appends to it.
     */
    private ArrayList<SmsMessage> deliveries;

    @BindView(R.id.from_date_field)
    TextView mFromDateField;

    @BindView(R.id.to_date_field)
    TextView mToDateField;

    private ApiEndpoints config;

    /**
     * Opens the list screen only when the last request produced at least one message; otherwise,
     * including every non-success status, the no-information alert is shown.
     */
    private void openDeliveryList() {
        if (!deliveries.isEmpty()) {
            Intent myIntent = new Intent(SaDeliveryReportsView.this, SaDeliveryReportsListView.class);
            myIntent.putExtra("DeliveryList", deliveries);
            // Scene transition options are passed only on API 21 and above.
            if (Build.VERSION.SDK_INT >= 21)
                startActivity(myIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            else
                startActivity(myIntent);
        }
        else {
            this.showMessage(this.getString(R.string.no_information_available));
        }
    }

    /**
     * Writes to the bound text fields, so it must run after ButterKnife.bind. Example: opened on
     * 10 March, the to field shows 10 March and the from field shows 3 March.
     */
    private void initialize() {
        this.config = ApiEndpoints.getInstance(this);
        this.fromCalendar = Calendar.getInstance();
        this.toCalendar = Calendar.getInstance();

        this.deliveries = new ArrayList<>();

        this.mToDateField.setText(CommonUtils.formatDateDmySlash(toCalendar));
        this.toDate = CommonUtils.formatDateMdySlash(toCalendar);

        // sub 7 days from today
        this.fromCalendar.add(Calendar.DAY_OF_MONTH, -7);
        this.fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        this.mFromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));
    }

    /**
     * Skips the alert while the activity is finishing, because a network callback can arrive after
     * the user has left the screen.
     */
    private void showMessage(String message) {
        if(!this.isFinishing())
            DialogUtils.showAlert(SaDeliveryReportsView.this, message);
    }

    /**
     * Shows a loading dialog, POSTs the body to smsDetailsUrl and handles the reply in the
     * callbacks below; both the success path and the error path dismiss the dialog first.
     */
    private void requestDeliveryReports(final JSONObject jsonObject) {
        DebugLog.logInfo("get delivery reports url ", this.config.smsDetailsUrl);
        DebugLog.logInfo("get delivery reports request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.config.smsDetailsUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get delivery reports Response ", response.toString());
                            String resultKey = "SMSDetailsResult";

                            // optString yields an empty string when the key is absent;
                            // parseStatusResponse splits the text into a status key and its
                            // payload.
                            String jsonResponse = response.optString(resultKey);
                            NamedValue namedValue = CommonUtils.parseStatusResponse(SaDeliveryReportsView.this, jsonResponse);
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                String messages = (String) namedValue.getValue();
                                if (!TextUtils.isEmpty(messages)) {
                                    // The payload is a JSON array of SmsMessage objects; a
                                    // malformed array makes Gson throw, and the catch below turns
                                    // that into an alert.
                                    SmsMessage[] list = new Gson().fromJson(messages, SmsMessage[].class);
                                    if ((list != null) && (list.length > 0)) {
                                        for (SmsMessage sms : list) {
                                            deliveries.add(sms);
                                        }
                                    }
                                }
                            }

                            // Reached for every status, so a failure status or an empty payload
                            // ends with the no-information alert.
                            openDeliveryList();

                        } catch (Exception e) {
                            DebugLog.logInfo("get delivery reports response exception ", e.getMessage() + "");
                            showMessage(e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get delivery reports response error", error.getMessage() + "");
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, SaDeliveryReportsView.this);
                showMessage(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParams = new HashMap<>();
                headerParams.put("Content-Type", "application/json; charset=utf-8");
                return headerParams;
            }

        };

        // The request runs asynchronously, and the listeners above fire later on the main thread.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    @OnClick(R.id.from_date_layout_field)
    public void fromDateSelected() {
        // Opens the picker at the current from date; fromDateListener accepts or rejects the
        // chosen day.
        DatePickerDialogFragment dateDialog = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", fromCalendar.get(Calendar.YEAR));
        bundle.putInt("month", fromCalendar.get(Calendar.MONTH));
        bundle.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 1);
        dateDialog.setArguments(bundle);
        dateDialog.setOnDateSetListener(fromDateListener);
        dateDialog.show(getFragmentManager().beginTransaction(), "Date Picker");
    }
    
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // A chosen day after the to date is rejected with an alert and both calendars stay
            // unchanged. Example: if to is 10 March, picking 12 March is refused and picking 10
            // March is accepted.
            Calendar cal = (Calendar) toCalendar.clone();
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The new calendar takes its clock time from toCalendar, so only the date decides
            // this comparison.
            if (!cal.after(toCalendar)) {
                fromCalendar = cal;
                fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
                mFromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));
            } else {
                showMessage(getString(R.string.to_date_should_greater_than_or_equal_to_from_date));
            }
        }
    };

    @OnClick(R.id.to_date_layout_field)
    public void toDateSelected() {
        // Works like fromDateSelected, but starts at the to date and reports the choice through
        // toDateListener.
        DatePickerDialogFragment dateDialog = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", toCalendar.get(Calendar.YEAR));
        bundle.putInt("month", toCalendar.get(Calendar.MONTH));
        bundle.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 1);
        dateDialog.setArguments(bundle);
        dateDialog.setOnDateSetListener(toDateListener);
        dateDialog.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // cal carries the current time of day, while fromCalendar keeps the time it was
            // created or cloned with, so on the same day those times decide the check. toDate is
            // left for submitSelected to derive.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if(!cal.before(fromCalendar)) {
                toCalendar = cal;
                mToDateField.setText(CommonUtils.formatDateDmySlash(toCalendar));
            } else {
                showMessage(getString(R.string.to_date_should_greater_than_or_equal_to_from_date));
            }
        }
    };

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {

        // Without a network connection, only the internet-failure alert is shown and nothing is
        // sent.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The ToDate sent is one day past the chosen day, counted on a copy so toCalendar
            // keeps the chosen day. Months roll over, so a chosen 31 Jan goes out as 02/01 (Feb 1).
            Calendar dayAfter = (Calendar) toCalendar.clone();
            dayAfter.add(Calendar.DAY_OF_MONTH, 1);
            this.toDate = CommonUtils.formatDateMdySlash(dayAfter);

            // clear the deliveries list
            this.deliveries.clear();

            // The body wraps a one-element array: SMSDetails maps to [ {Mode, OrganisationId,
            // FromDate, ToDate} ].
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            JSONObject smsObject;

            try {

                jsonObject.put("Mode", 1);
                jsonObject.put("OrganisationId", this.organisationCode);
                jsonObject.put("FromDate", this.fromDate);
                jsonObject.put("ToDate", this.toDate);

                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("SMSDetails", jsonArray.toString());

                // The map's text form is parsed back into a JSONObject; if that parsing or any put
                // throws, the exception message is shown and no request is sent.
                smsObject = new JSONObject(params.toString());

                requestDeliveryReports(smsObject);
            } catch (Exception e) {
                this.showMessage(e.getMessage());
            }
        } else {
            this.showMessage(this.getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_delivery_reports_view);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        // organisationCode stays null when the intent carries no extras.
        if (extras != null) {
            this.organisationCode = extras.getString("OrganizationCode");
        }
        DebugLog.logInfo("Activity", "SaDeliveryReportsView");
        this.initialize();
    }

}
