/*
 * Loads a per-day report for one executive over a date range and lists it as rows. onCreate reads
 * the executive id and both dates from the launching intent and builds the JSON request body. Only
 * when the network is available does it call fetchDailySalesReports, which posts to the endpoint
 * from ApiEndpoints through the application's shared Volley queue. The response callback decodes
 * the result array with Gson and passes it to showReports, which inflates one row per entry into
 * reportsContainer. A loading dialog opens before the post and is dismissed on each outcome: rows
 * shown, empty result, parse failure or network error.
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
import com.britera.sucworld.models.DailyPeriods;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HrDailySalesReportView extends Activity {
    /**
     * Filled from the intent extras in onCreate; a missing extra, or a missing extras bundle,
     * leaves the value null.
     */
    private String executiveId, fromDate, toDate;
    private ApiEndpoints serviceUrls;
    /**
     * Built once in onCreate and read by fetchDailySalesReports when the request is created.
     */
    private JSONObject requestBody;
    private LinearLayout reportsContainer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dsr_daily_sales_reports_view);

        DebugLog.logInfo("Activity", "HrDailySalesReportView");

        // Must run before the request is built, so serviceUrls and reportsContainer are set when
        // fetchDailySalesReports and the callbacks use them.
        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
            fromDate = extras.getString("SelectedFromDate");
            toDate = extras.getString("SelectedToDate");
        }

        // Without a network the request is never sent and only an alert is shown, so the screen
        // stays empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            JSONArray arrayParams = new JSONArray();

            try {
                // JSONObject.put removes a key whose value is null, so a missing extra leaves that
                // field out of the request rather than sending a null.
                params.put("EXECUTIVECode", executiveId);
                params.put("FromDate", fromDate);
                params.put("ToDate", toDate);
                arrayParams.put(params);

                // The parameter array is wrapped under a single key and re-parsed as the request body
                Map<String, String> map = new HashMap<>();
                map.put("EXECUTIVECODE", arrayParams.toString());
                // HashMap.toString renders {EXECUTIVECODE=[{...}]}, and the org.json parser
                // accepts '=' as a key separator and reads the bracketed text as an array, so the
                // body's EXECUTIVECODE value is a one-element JSON array, not a string.
                requestBody = new JSONObject(map.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            fetchDailySalesReports();
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void fetchDailySalesReports() {
        // The dialog opened here is closed in every branch of both callbacks below and at the end
        // of showReports.
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get daily sales reports url : ", serviceUrls.dsReportsManagerP1234Url);
        DebugLog.logInfo("get daily sales reports request : ", requestBody.toString());

        JsonObjectRequest sendLogReq = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.dsReportsManagerP1234Url, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            DebugLog.logInfo("get daily sales reports response : ", response.toString());

                            // getString throws when the key is absent, which lands in the catch
                            // block below and shows the web-service error.
                            String lResult = response.getString("DSP1234DAYResult");

                            // The result is itself a JSON array carried inside a string, so it is
                            // decoded a second time, here with Gson into DailyPeriods objects.
                            DailyPeriods[] reportList = (new Gson()).fromJson(lResult, DailyPeriods[].class);
                            // A null array is treated as a service error, while an empty one means
                            // there are no reports for the range.
                            if (reportList != null) {
                                if (reportList.length > 0) {
                                    showReports(reportList);
                                } else {
                                    AppUtils.dismissLoadingDialog();
                                    DialogUtils.showAlert(HrDailySalesReportView.this, getString(R.string.no_reports_found));
                                }
                            } else {
                                AppUtils.dismissLoadingDialog();
                                DialogUtils.showAlert(HrDailySalesReportView.this, getString(R.string.webservice_error_found));
                            }
                        } catch (Exception e) {
                            // showReports runs inside this try, so an exception while building
                            // rows is also reported here; rows added before the failure stay on
                            // screen.
                            AppUtils.dismissLoadingDialog();
                            e.printStackTrace();
                            DialogUtils.showAlert(HrDailySalesReportView.this, getString(R.string.webservice_error_found));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ulrError) {
                        DebugLog.logInfo("get daily sales reports error", ulrError + "");
                        AppUtils.dismissLoadingDialog();
                        DialogUtils.showAlert(HrDailySalesReportView.this, getString(R.string.webservice_error_found));
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // The content type is sent as an explicit header with this request.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The request runs asynchronously; both listeners are called back later, after onCreate
        // has returned.
        SucApplicationController.getInstance().addToRequestQueue(sendLogReq);
    }

    private void bindViews() {
        reportsContainer = (LinearLayout) findViewById(R.id.status_reports_scroll_view);
        serviceUrls = ApiEndpoints.getInstance(this);
    }

    private void showReports(DailyPeriods[] reports) {
        List<DailyPeriods> reportsList = new ArrayList<>(reports.length);

        for (int i = 0; i < reports.length; i++) {
            reportsList.add(reports[i]);
        }

        // Rows appear in reverse of the server's order: entries A, B, C display as C, B, A.
        Collections.reverse(reportsList);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int j = 0; j < reportsList.size(); j++) {
            // Each row is inflated without a parent and is attached only through addView below.
            View singleReport = inflater.inflate(R.layout.dsr_daily_sales_reports_items_view, null, false);
            TextView dateTextView = (TextView) singleReport.findViewById(R.id.dsr_date_field);
            TextView p1TextView = (TextView) singleReport.findViewById(R.id.dsr_p1_count_field);
            TextView p2TextView = (TextView) singleReport.findViewById(R.id.dsr_p2_count_field);
            TextView p3TextView = (TextView) singleReport.findViewById(R.id.dsr_p3_count_field);
            TextView p4TextView = (TextView) singleReport.findViewById(R.id.dsr_p4_count_field);

            DailyPeriods report = reportsList.get(j);
            // The raw date string is parsed and then reformatted for display before it is set.
            dateTextView.setText(CommonUtils.formatDateDmyShortYear(CommonUtils.parseDmyDateTime(report.getDate())));
            p1TextView.setText(report.getP1());
            p2TextView.setText(report.getP2());
            p3TextView.setText(report.getP3());
            p4TextView.setText(report.getP4());

            reportsContainer.addView(singleReport);
        }

        AppUtils.dismissLoadingDialog();
    }
}
