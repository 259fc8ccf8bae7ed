/*
 * Lets the user pick a from date and a to date, posts a Mode 2 fee collection query for that range
 * and the organization code from the intent, and opens SaFeesCollectionReportsTwoView with the
 * rows returned. Each date is kept in two forms: day/month/year text for the screen and a
 * month/day/year string for the request. Submit runs fetchFeesOrders, which clears feesOrders,
 * builds the body and hands it to requestFeesOrders. The Volley callback then fills feesOrders and
 * calls openFeesList. A failure at any step ends in an alert through showMessage.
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

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.FeeCollection;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesCollectionReportsOneView extends Activity implements View.OnClickListener {

    private ApiEndpoints apiConfig;
    private TextView fromDateView, toDateView;
    /**
     * fromCalendar serves as both the picker start and the request date. toPickerCalendar holds
     * the date the user sees and picks, while toCalendar is a copy one day later used only for the
     * request parameter.
     */
    private Calendar fromCalendar, toCalendar, toPickerCalendar;
    /**
     * fromDateParam and toDateParam are the month/day/year strings sent as FromDate and ToDate.
     * They are set in initViews and after each pick, so submit always has a value for both.
     */
    private String organizationCode, fromDateParam, toDateParam;
    private List<FeeCollection> feesOrders;


    private void showFromDatePicker() {
        DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", fromCalendar.get(Calendar.YEAR));
        args.putInt("month", fromCalendar.get(Calendar.MONTH));
        args.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 2);
        newFragment.setArguments(args);
        newFragment.setOnDateSetListener(fromDateListener);
        newFragment.show(getFragmentManager(), "Date Picker");
    }


    private void showToDatePicker() {
        DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        // The to picker opens on the date shown on screen, not on toCalendar, which is one day
        // ahead.
        args.putInt("year", toPickerCalendar.get(Calendar.YEAR));
        args.putInt("month", toPickerCalendar.get(Calendar.MONTH));
        args.putInt("day", toPickerCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 2);
        newFragment.setArguments(args);
        newFragment.setOnDateSetListener(toDateListener);
        newFragment.show(getFragmentManager(), "Date Picker");

    }


    private void openFeesList() {
        if (!feesOrders.isEmpty()) {
            Intent intent = new Intent(this, SaFeesCollectionReportsTwoView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("FeesOrdersList", (Serializable) feesOrders);
            startActivity(intent);
        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }

    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the picked fields are overwritten, so the time of day from Calendar.getInstance
            // at setup remains. The request uses only the string formatted from this calendar.
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            fromDateParam = CommonUtils.formatDateMdySlash(fromCalendar);
            fromDateView.setText(CommonUtils.formatDateDmySlash(fromCalendar));
        }
    };

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            toPickerCalendar.set(Calendar.MONTH, monthOfYear);
            toPickerCalendar.set(Calendar.YEAR, year);
            toPickerCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // the request date is the day after the picked date, the picker keeps the picked one
            toCalendar = (Calendar) toPickerCalendar.clone();
            toDateView.setText(CommonUtils.formatDateDmySlash(toPickerCalendar));
            // Example: picking day 31 of a 31-day month shows day 31 on screen, while add rolls
            // toCalendar over to day 1 of the next month for ToDate.
            toCalendar.add(Calendar.DATE, 1);
            toDateParam = CommonUtils.formatDateMdySlash(toCalendar);
        }
    };

    private void initViews() {
        fromDateView = findViewById(R.id.from_date_field);
        toDateView = findViewById(R.id.to_date_field);
        fromCalendar = Calendar.getInstance();
        toPickerCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        // At startup the to field shows today while ToDate is set to tomorrow, which matches what
        // toDateListener produces for a picked day.
        toCalendar.add(Calendar.DATE, 1);
        toDateParam = CommonUtils.formatDateMdySlash(toCalendar);
        toDateView.setText(CommonUtils.formatDateDmySlash(toPickerCalendar));


        // The default range starts seven days before today; for example, day 20 gives a from date
        // of day 13 of the same month.
        fromCalendar.add(Calendar.DATE, -7);
        fromDateParam = CommonUtils.formatDateMdySlash(fromCalendar);
        fromDateView.setText(CommonUtils.formatDateDmySlash(fromCalendar));


        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        findViewById(R.id.submit_btn_field).setOnClickListener(this);


        apiConfig = ApiEndpoints.getInstance(this);
        feesOrders = new ArrayList<>();

    }


    private void showMessage(String message) {
        // Skipping the alert while the activity is finishing keeps a late Volley callback from
        // opening a dialog on a closing screen.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void fetchFeesOrders() {
        // The list is cleared before every query so rows from an earlier submit never mix with the
        // new result, since the callback only appends.
        feesOrders.clear();
        String errorMessage = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject feesData = new JSONObject();
            JSONArray feesJsonArray = new JSONArray();
            try {
                // Mode 2 is sent with both FromDate and ToDate, whereas
                // SaFeesCollectionReportsThreeView posts Mode 3 with FromDate alone to the same
                // URL.
                int mode = 2;
                feesData.put("Mode", mode);
                feesData.put("OCODE", organizationCode);
                feesData.put("FromDate", fromDateParam);
                feesData.put("ToDate", toDateParam);
                feesJsonArray.put(feesData);
                Map<String, String> fees = new HashMap<>();
                fees.put("FEES", feesJsonArray.toString());
                // The body is parsed from the map's text form, so its FEES entry comes from the
                // one-element array text built above.
                JSONObject dataJson = new JSONObject(fees.toString());
                requestFeesOrders(dataJson);
                // Returning here reserves the alert below for the failure paths, where
                // errorMessage holds either the exception message or the no-network string.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showMessage(errorMessage);
    }


    private void requestFeesOrders(JSONObject feesData) {
        String url = apiConfig.schoolFeesCollectionUrl;
        DebugLog.logInfo("get fees orders list by school code list url ", url);
        DebugLog.logInfo("get fees orders list by school code list request ", feesData.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, feesData, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get fees orders list by school code list Response ", response.toString());
                // response.getString throws if SchoolFeesCollectionResult is absent; that lands in
                // the catch below, which shows the exception message.
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, response.getString("SchoolFeesCollectionResult"));
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String data = (String) namedValue.getValue();
                    if (!TextUtils.isEmpty(data)) {
                        Gson jsonParser = new Gson();
                        FeeCollection[] orders = jsonParser.fromJson(data, FeeCollection[].class);
                        if (orders != null && orders.length > 0) {
                            Collections.addAll(feesOrders, orders);
                        }
                    }
                }
                // openFeesList is called whatever the status, so a non-success key or an empty
                // array reaches it with an empty list and shows the no-information alert.
                openFeesList();
            } catch (Exception e) {
                DebugLog.logInfo("get fees orders list by school code list exception ", "" + e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get fees orders list by school code list error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
            case R.id.submit_btn_field:
                fetchFeesOrders();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_collection_reports_one_view);
        DebugLog.logInfo("Activity","SaFeesCollectionReportsOneView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // organizationCode stays null when the intent carries no extras; it is later sent as
            // OCODE and passed on to the next screen.
            organizationCode = extras.getString("OrganizationCode");
        }

        initViews();
    }

}
