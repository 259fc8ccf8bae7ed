/*
 * Fetches an executive's daily report records for a fixed date range and shows totals derived from
 * them. onCreate computes the range and builds the request, fetchReports posts it and appends the
 * parsed records to the reports list, and showTotals sums them into the three labels. The details
 * button opens SalesExeScopeOfIncomeReportsView with the same list. Every message dialog here
 * closes the screen on OK through onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeScopeOfIncomeView extends Activity implements LoadListener {

    private TextView clientCountView, studentCountView, scopeOfIncomeView;

    private Calendar calendar;
    private String executiveId;
    private Button detailsButton;
    /**
     * Filled only by fetchReports and passed whole to the details screen.
     */
    private ArrayList<DailyPeriods> reports;
    private ApiEndpoints appConfig;

    private void openReports() {
        Intent reportsIntent = new Intent(this, SalesExeScopeOfIncomeReportsView.class);
        reportsIntent.putExtra("ReportsList", reports);
        startActivity(reportsIntent);
    }

    private void closeScreen() {
        finish();
    }

    private void fetchReports(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get daily sales reports url : ", appConfig.dsp1234DayUrl);

        DebugLog.logInfo("get daily sales reports request : ", jsonObject.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.dsp1234DayUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("get daily sales reports response : ", response.toString());

                    // The result field holds a JSON array as a string, which Gson maps onto
                    // DailyPeriods records; a null or empty array adds nothing, and showTotals
                    // then reports no sales.
                    String ds123parseObject = response.getString("DSP1234DAYResult");
                    Gson gsonParser = new Gson();

                    DailyPeriods[] ds1234Day = gsonParser.fromJson(ds123parseObject, DailyPeriods[].class);

                    if (ds1234Day != null && ds1234Day.length > 0) {
                        for (int i = 0; i < ds1234Day.length; i++) {
                            reports.add(ds1234Day[i]);
                        }
                    }

                    showTotals();
                } catch (Exception e) {
                    DebugLog.logInfo("get daily sales reports response exception", e.getMessage());
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorResponse = ErrorMessages.getErrorMessage(error, SalesExeScopeOfIncomeView.this);
                DebugLog.logInfo("get daily sales reports response error", errorResponse);

                AppUtils.dismissLoadingDialog();
                showMessage(errorResponse);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void bindViews() {
        clientCountView = findViewById(R.id.total_no_of_clients_field);
        studentCountView = findViewById(R.id.total_no_of_students_field);
        scopeOfIncomeView = findViewById(R.id.scope_of_income_field);

        calendar = Calendar.getInstance();

        detailsButton = findViewById(R.id.details_btn_field);
        reports = new ArrayList<>();

        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReports();
            }
        });
        appConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Skipped while the activity is finishing, so no dialog is shown on a closing screen. Passing
     * this activity as the LoadListener ties the dialog to onOkClicked, which closes the screen.
     */
    private void showMessage(String message) {
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    private void showTotals() {

        // With no records, the no-sales message appears and its OK closes the screen; otherwise
        // the details button is enabled and made fully opaque.
        if (reports.isEmpty()) {
            showMessage(getString(R.string.no_sales_found));
            return;
        } else {
            detailsButton.setAlpha(1f);
            detailsButton.setEnabled(true);
        }

        int totalNoOfClients = 0, totalNoOfStudents = 0;

        for (DailyPeriods dailyPeriods : reports) {
            // Counts that fail to parse add zero. P1 values sum to the client total and P2 values
            // to the student total.
            int p1Count = CommonUtils.parseIntOrZero(dailyPeriods.getP1());
            totalNoOfClients += p1Count;

            int p2Count = CommonUtils.parseIntOrZero(dailyPeriods.getP2());
            totalNoOfStudents += p2Count;
        }
        clientCountView.setText(String.valueOf(totalNoOfClients));
        studentCountView.setText(String.valueOf(totalNoOfStudents));
        // Income is the student total times 10; for example, 37 students shows INR 370.
        scopeOfIncomeView.setText("INR " + (totalNoOfStudents * 10));
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exe_scope_of_income_view);
        DebugLog.logInfo("Activity", "SalesExeScopeOfIncomeView");
        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }

        // toDate is tomorrow: Calendar is lenient by default, so on the 31st of a month day 32
        // rolls over to the 1st of the next month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);

        String toDate = CommonUtils.formatDateMdySlash(calendar);

        // The same calendar then moves to fromDate, 1 March 2018, since Calendar months are
        // zero-based and 2 is March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 2);
        calendar.set(Calendar.YEAR, 2018);

        String fromDate = CommonUtils.formatDateMdySlash(calendar);

        // Without a network, only the internet failure message is shown, and its OK closes the
        // screen.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The request object is wrapped in an array and stored as text under one key, then
                // the one-entry map's text form is parsed into the body; a failure is shown as a
                // message.
                jsonObject.put("EXECUTIVECode", executiveId);
                jsonObject.put("FromDate", fromDate);
                jsonObject.put("ToDate", toDate);

                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("EXECUTIVECODE", jsonArray.toString());
                JSONObject finalJsonObject = new JSONObject(params.toString());

                fetchReports(finalJsonObject);
            } catch (Exception e) {
                showMessage(e.getMessage());
            }

        } else showMessage(getString(R.string.internet_fail));
    }
}
