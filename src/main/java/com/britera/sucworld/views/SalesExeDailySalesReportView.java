/*
 * Fetches a sales executive's per-day period counts for a date range and lists them, one inflated
 * row per day. onCreate reads the executive id and both dates from the extras, wraps them in a
 * request body and queues a Volley POST. The response fills salesReports, and displayReports then
 * builds the rows. initViews has to run first, because the request reads appConfig and the
 * response appends to salesReports. Every error and an empty result show an OK dialog whose button
 * finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.DailyPeriods;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeDailySalesReportView extends Activity implements LoadListener{

    private ApiEndpoints appConfig;
    /**
     * Sent unchanged as EXECUTIVECode, FromDate and ToDate. They are null when the intent has no
     * extras, and put then drops those keys.
     */
    private String executiveId, fromDate, toDate;
    private LinearLayout reportsContainer;
    /**
     * Filled from the response and reversed in place by displayReports, which builds the rows in
     * that reversed order.
     */
    private List<DailyPeriods> salesReports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dsr_daily_sales_reports_view);
        DebugLog.logInfo("Activity", "SalesExeDailySalesReportView");

        initViews();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            executiveId = bundle.getString("ExecutiveID");
            fromDate = bundle.getString("SelectedFromDate");
            toDate = bundle.getString("SelectedToDate");
        }

        if(NetworkUtils.isNetworkAvailable(SalesExeDailySalesReportView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("EXECUTIVECode", executiveId);
                jsonObject.put("FromDate", fromDate);
                jsonObject.put("ToDate", toDate);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<String, String>();
                params.put("EXECUTIVECODE", jsonArray.toString());
                // HashMap.toString plus org.json's lenient parse, which accepts '=' after an
                // unquoted key, turns the one-entry map into
                // {"EXECUTIVECODE":[{"EXECUTIVECode":...,"FromDate":...,"ToDate":...}]}.
                String requestString = params.toString();
                fetchDailySalesReports(new JSONObject(requestString));
            } catch (Exception ex) {
                showError(ex.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    private void fetchDailySalesReports(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(SalesExeDailySalesReportView.this);

        DebugLog.logInfo("get daily sales reports url : ", appConfig.dsp1234DayUrl);
        DebugLog.logInfo("get daily sales reports request : ", jsonObject.toString());

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, appConfig.dsp1234DayUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissing is the first step in the try, so the loading dialog is
                            // gone before any error dialog appears.
                            AppUtils.dismissLoadingDialog();
                            DebugLog.logInfo("get daily sales reports response : ", response.toString());
                            String summaryArray = response.getString("DSP1234DAYResult");
                            DailyPeriods[] dailyPeriods;
                            // Gson returns null for an empty result string. That case and an empty
                            // array both leave salesReports empty.
                            dailyPeriods = new Gson().fromJson(summaryArray, DailyPeriods[].class);
                            if (dailyPeriods != null && dailyPeriods.length > 0) {
                                for (DailyPeriods aDailyPeriods : dailyPeriods) {
                                    salesReports.add(aDailyPeriods);
                                }
                            }
                            // Runs after every successful parse, empty ones included, so an empty
                            // result reaches the no-information dialog. It runs inside the try, so
                            // an exception while building rows goes to the catch below, and rows
                            // added before it stay on screen.
                            displayReports();
                        }catch (Exception exp){
                            DebugLog.logInfo("get daily sales reports response exception: ", exp.getMessage());
                            showError(exp.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg;
                        // ErrorMessages turns the Volley error into display text. As with every
                        // dialog here, its OK finishes the activity.
                        errorMsg = ErrorMessages.getErrorMessage(error, SalesExeDailySalesReportView.this);
                        DebugLog.logInfo("get daily sales reports response error", errorMsg);
                        AppUtils.dismissLoadingDialog();
                        showError(errorMsg);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(postRequest);
    }

    private void initViews() {
        reportsContainer = (LinearLayout) findViewById(R.id.status_reports_scroll_view);
        appConfig = ApiEndpoints.getInstance(this);
        salesReports = new ArrayList<>();
    }

    private void showError(String errorMessage) {
        if(!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    private void displayReports() {
        if(!salesReports.isEmpty()) {
            // Reversing in place flips the server order: entries received for days 1, 2 and 3 are
            // shown as 3, 2 and 1.
            Collections.reverse(salesReports);
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < salesReports.size(); i++) {
                // Inflated without a parent, so addView gives each row the container's default
                // layout params.
                View view = inflater.inflate(R.layout.dsr_daily_sales_reports_items_view, null, false);
                TextView p1CountField, p2CountField, p3CountField, p4CountField;
                p1CountField = (TextView) view.findViewById(R.id.dsr_p1_count_field);
                p2CountField = (TextView) view.findViewById(R.id.dsr_p2_count_field);
                p3CountField = (TextView) view.findViewById(R.id.dsr_p3_count_field);
                p4CountField = (TextView) view.findViewById(R.id.dsr_p4_count_field);
                TextView dateTextView = (TextView) view.findViewById(R.id.dsr_date_field);
                DailyPeriods dailyPeriod = salesReports.get(i);
                // The date string is parsed and then reformatted through CommonUtils. A parse
                // failure here propagates to the response handler's catch.
                Calendar calendar = CommonUtils.parseDmyDateTime(dailyPeriod.getDate());
                dateTextView.setText(CommonUtils.formatDateDmyShortYear(calendar));
                p1CountField.setText(dailyPeriod.getP1());
                p2CountField.setText(dailyPeriod.getP2());
                p3CountField.setText(dailyPeriod.getP3());
                p4CountField.setText(dailyPeriod.getP4());
                reportsContainer.addView(view);
            }
        } else {
            // An empty list, from either an empty response or a null parse, ends in the dialog
            // that closes the screen.
            showError(getString(R.string.no_information_available));
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {

    }
}
