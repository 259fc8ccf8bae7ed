/*
 * Lets the user pick a from date and a to date, posts them to the delivery challan endpoint and
 * opens AdminDeliveryReportsListView with the challans that come back. Each date is held twice: as
 * a Calendar that the pickers read and write, and as a month/day/year string sent in the request,
 * while the fields show a day/month/year form. onCreate sets both dates from the current time, so
 * fromDate and toDate are filled before any submit. Every reply that is not an error ends in
 * openChallanList, which shows an OK dialog that gets this activity as its listener when no
 * challans arrived; onOkClicked then closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ProductSale;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminDeliveryReportsView extends Activity implements View.OnClickListener, LoadListener {

    /**
     * Slash-separated month/day/year strings, sent in the request and parsed back into the
     * calendars when a picker opens.
     */
    private String fromDate;
    private String toDate;

    /**
     * Both start at the current time in bindViews; the date listeners change only year, month and
     * day.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;

    private ApiEndpoints serverConfig;
    /**
     * Filled by the reply handler and passed whole to the list screen.
     */
    private ArrayList<ProductSale> challans;

    private TextView fromDateField;
    private TextView toDateField;

    private void closeScreen() {
        finish();
    }

    /**
     * Re-parsing fromDate makes the picker open on the last chosen from date; the month is passed
     * as the zero-based Calendar.MONTH, which matches the month DatePickerDialog reports, so
     * onDateSet can write it back unchanged.
     */
    private void showFromDatePicker() {
        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
        if (!TextUtils.isEmpty(fromDate)) {
            fromCalendar = CommonUtils.parseMdySlashToCalendar(fromDate);
        }
        Bundle args = new Bundle();
        args.putInt("year", fromCalendar.get(Calendar.YEAR));
        args.putInt("month", fromCalendar.get(Calendar.MONTH));
        args.putInt("day", fromCalendar.get(Calendar.DATE));
        // Both pickers use the same fragment class and differ only in this argument and in the
        // listener they get.
        args.putInt("calender_min_max_type", 1);
        datePickerFragment.setArguments(args);
        datePickerFragment.setOnDateSetListener(fromDateListener);
        datePickerFragment.show(getFragmentManager(), "Date Picker");
    }

    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            fromCalendar.set(Calendar.MONTH, month);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DATE, day);
            fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
            fromDateField.setText(CommonUtils.formatDateDmySlashChecked(fromCalendar));
        }
    };

    private void openChallanList() {
        // Reached after every non-error reply, parsed or not, so an empty list here means the
        // reply held nothing usable.
        if (!challans.isEmpty()) {
            Intent intent = new Intent(this, AdminDeliveryReportsListView.class);
            // The ArrayList goes through the Serializable overload of putExtra, and
            // AdminDeliveryReportsListView reads it back with getSerializable.
            intent.putExtra("ChallansList", challans);
            startActivity(intent);
        } else {
            showError(getString(R.string.webservice_error_found));
        }
    }

    private void bindViews() {
        fromDateField = (TextView) findViewById(R.id.from_date_field);
        toDateField = (TextView) findViewById(R.id.to_date_field);
        findViewById(R.id.submit_btn_field).setOnClickListener(this);
        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        // Both the to-date text and its layout open the to-date picker; onClick handles both ids.
        toDateField.setOnClickListener(this);
        serverConfig = ApiEndpoints.getInstance(this);
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        challans = new ArrayList<>();
    }

    private void showError(String errorMessage) {
        DialogUtils.showOkDialog(this, errorMessage, this);
    }

    private void fetchChallans() {
        // Clearing first means a reply that fails to parse leaves an empty list rather than the
        // previous results.
        challans.clear();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Mode", 1);
                jsonObject.put("FromDate", fromDate);
                jsonObject.put("ToDate", toDate);
                jsonArray.put(jsonObject);
                // The map's toString form is re-parsed by org.json, which accepts '=' between key
                // and value, so the body nests the array itself:
                // {"GetDeliveryChallen":[{"Mode":1,"FromDate":...,"ToDate":...}]}.
                Map<String, String> request = new HashMap<>();
                request.put("GetDeliveryChallen", jsonArray.toString());
                JSONObject jsonRequest = new JSONObject(request.toString());
                sendChallansRequest(jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * An error reply only alerts and keeps the screen open; every other reply reaches
     * openChallanList.
     */
    private void sendChallansRequest(final JSONObject jsonRequest) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get delivery challan list url ", serverConfig.getDeliveryChallenUrl);
        DebugLog.logInfo("get delivery challan list request ", jsonRequest.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, serverConfig.getDeliveryChallenUrl, jsonRequest,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get delivery challan list Response ", response.toString());
                        String resultKey = "GetDeliveryChallenResult";
                        // getString throws when the result key is missing; the catch absorbs it,
                        // and openChallanList then finds an empty list and shows the error dialog.
                        String result = response.getString(resultKey);
                        if (!TextUtils.isEmpty(result)) {
                            NamedValue namedValue = CommonUtils.parseStatusResponse(AdminDeliveryReportsView.this, result);
                            // Only a "success" status, compared case-insensitively, adds rows; any
                            // other status falls through to the empty-list error.
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                String str = (String) namedValue.getValue();
                                if (!TextUtils.isEmpty(str)) {
                                    Gson parser = new Gson();
                                    ProductSale[] values = parser.fromJson(str, ProductSale[].class);
                                    if (values != null) {
                                        if (values.length > 0) {
                                            challans.addAll(Arrays.asList(values));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("get delivery challan list Response exception", e.getMessage());
                    }
                    // This call sits outside the try, so it also runs after a parse exception.
                    openChallanList();
                }, error -> {
            AppUtils.dismissLoadingDialog();
            String message = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get delivery challan list Response error : ", message);
            // showAlert takes no listener, so after a network error the screen stays open for
            // another submit.
            DialogUtils.showAlert(AdminDeliveryReportsView.this, message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showToDatePicker() {
        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
        if (!TextUtils.isEmpty(toDate)) {
            toCalendar = CommonUtils.parseMdySlashToCalendar(toDate);
        }
        Bundle args = new Bundle();
        args.putInt("year", toCalendar.get(Calendar.YEAR));
        args.putInt("month", toCalendar.get(Calendar.MONTH));
        args.putInt("day", toCalendar.get(Calendar.DATE));
        args.putInt("calender_min_max_type", 2);
        datePickerFragment.setArguments(args);
        datePickerFragment.setOnDateSetListener(toDateListener);
        datePickerFragment.show(getFragmentManager(), "Date Picker");
    }

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            toCalendar.set(Calendar.MONTH, month);
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.DATE, day);
            toDate = CommonUtils.formatDateMdySlash(toCalendar);
            toDateField.setText(CommonUtils.formatDateDmySlashChecked(toCalendar));
        }
    };

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object data) {

    }

    @Override
    public void onClick(View v) {
        // Submit fetches, the from layout opens the from picker, and the to text or the to layout
        // opens the to picker; other ids are ignored.
        switch (v.getId()) {
            case R.id.submit_btn_field:
                fetchChallans();
                break;
            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_field:
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_delivery_reports);
        DebugLog.logInfo("Activity", "AdminDeliveryReportsView");
        bindViews();
        // Both ends default to the current day, so a submit made without using the pickers asks
        // for a one-day range.
        fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        fromDateField.setText(CommonUtils.formatDateDmySlashChecked(fromCalendar));
        toDate = CommonUtils.formatDateMdySlash(toCalendar);
        toDateField.setText(CommonUtils.formatDateDmySlashChecked(toCalendar));
    }
}
