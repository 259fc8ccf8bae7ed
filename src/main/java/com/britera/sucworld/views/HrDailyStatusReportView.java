/*
 * Fetches per-day registration figures for a manager code over a date range and lists them, one
 * row per day with a computed total. onCreate reads the code and dates from the intent, builds the
 * JSON body and calls fetchDailyStatusReports straight away, without a network check. That method
 * opens a progress dialog and posts through the application's Volley queue. The success callback
 * decodes the nested result array with Gson and hands it to showReports, and the dialog held in
 * progressDialog is closed through hideProgress on each outcome. showProgress and hideProgress
 * take a code and act only when it is 0, which every call here passes.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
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
import com.britera.sucworld.models.RegistrationReport;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HrDailyStatusReportView extends Activity {
    private String executiveId, fromDate, toDate;
    private ApiEndpoints serviceUrls;
    /**
     * Created anew by each showProgress(0) call and closed by hideProgress(0).
     */
    private Dialog progressDialog;
    private JSONObject requestBody;
    private LinearLayout reportsContainer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dsr_status_reports_view);

        DebugLog.logInfo("Activity", "HrDailyStatusReportView");

        // Sets serviceUrls and reportsContainer, which the request and the row building below both
        // read.
        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
            fromDate = extras.getString("SelectedFromDate");
            toDate = extras.getString("SelectedToDate");
        }

        JSONObject params = new JSONObject();
        JSONArray arrayParams = new JSONArray();

        try {
            // The id from the ExecutiveID extra is sent under MANAGERCode; a null value drops the
            // key, since JSONObject.put removes null entries.
            params.put("MANAGERCode", executiveId);
            params.put("FromDate", fromDate);
            params.put("ToDate", toDate);
            arrayParams.put(params);

            // The parameter array is wrapped under a single key and re-parsed as the request body
            Map<String, String> map = new HashMap<>();
            map.put("MANAGERCODE", arrayParams.toString());
            // The map's toString form {MANAGERCODE=[...]} is read by the org.json parser with '='
            // as separator, giving an object whose MANAGERCODE value is the parameter array
            // itself.
            requestBody = new JSONObject(map.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called regardless of connectivity; with no connection, the failure arrives through the
        // error listener instead.
        fetchDailyStatusReports();
    }

    /**
     * Dismisses only when code is 0 and a dialog exists and is showing, so calling it before
     * showProgress, or twice, does nothing.
     */
    private void hideProgress(int code) {
        if (code == 0 && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void fetchDailyStatusReports() {
        // Every branch of both callbacks, and the end of showReports, calls hideProgress(0) to
        // close this dialog.
        showProgress(0);

        DebugLog.logInfo("get daily status reports url : ", serviceUrls.dsReportsManagerDayUrl);
        DebugLog.logInfo("get daily status reports request : ", requestBody.toString());

        JsonObjectRequest sendLogReq = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.dsReportsManagerDayUrl, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            DebugLog.logInfo("get daily status reports response : ", response.toString());

                            // A missing key makes getString throw, which goes to the catch block
                            // and the error alert.
                            String lResult = response.getString("DSReportsManagerDAYResult");
                            DebugLog.logInfo("get daily status reports lResult : ", lResult);

                            // The result is a JSON array carried as a string, so it is decoded
                            // again here into RegistrationReport objects.
                            RegistrationReport[] reportList = (new Gson()).fromJson(lResult, RegistrationReport[].class);
                            // Null is reported as a service error; an empty array means no reports
                            // in the range.
                            if (reportList != null) {
                                if (reportList.length > 0) {
                                    showReports(reportList);
                                } else {
                                    hideProgress(0);
                                    DialogUtils.showAlert(HrDailyStatusReportView.this, getString(R.string.no_reports_found));
                                }
                            } else {
                                hideProgress(0);
                                DialogUtils.showAlert(HrDailyStatusReportView.this, getString(R.string.webservice_error_found));
                            }
                        } catch (Exception e) {
                            // Exceptions from showReports also land here, and any rows already
                            // added stay visible.
                            hideProgress(0);
                            e.printStackTrace();
                            DialogUtils.showAlert(HrDailyStatusReportView.this, getString(R.string.webservice_error_found));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ulrError) {
                        DebugLog.logInfo("get daily status reports error", ulrError + "");
                        hideProgress(0);
                        DialogUtils.showAlert(HrDailyStatusReportView.this, getString(R.string.webservice_error_found));
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(sendLogReq);
    }

    private void bindViews() {
        reportsContainer = (LinearLayout) findViewById(R.id.status_reports_scroll_view);
        serviceUrls = ApiEndpoints.getInstance(this);
    }

    private void showReports(RegistrationReport[] reports) {
        List<RegistrationReport> reportsList = new ArrayList<>(reports.length);

        for (int i = 0; i < reports.length; i++) {
            reportsList.add(reports[i]);
        }

        // Reverses the server order, so entries A, B, C show as C, B, A.
        Collections.reverse(reportsList);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int j = 0; j < reportsList.size(); j++) {
            // Inflated without a parent; the row is attached only by the addView call at the end
            // of the loop.
            View singleReport = inflater.inflate(R.layout.dsr_daily_status_reports_items_view, null, false);
            TextView dateTextView = (TextView) singleReport.findViewById(R.id.dsr_date_field);
            TextView registrationTextView = (TextView) singleReport.findViewById(R.id.dsr_registrations_count_field);
            TextView revisitingTextView = (TextView) singleReport.findViewById(R.id.dsr_revisiting_count_field);
            TextView rejectsTextView = (TextView) singleReport.findViewById(R.id.dsr_rejects_count_field);
            TextView existingTextView = (TextView) singleReport.findViewById(R.id.dsr_existing_count_field);
            TextView totalTextView = (TextView) singleReport.findViewById(R.id.dsr_total_count_field);

            RegistrationReport report = reportsList.get(j);
            dateTextView.setText(CommonUtils.formatDateDmyShortYear(CommonUtils.parseDmyDateTime(report.getDate())));
            registrationTextView.setText(report.getRegistration());
            revisitingTextView.setText(report.getRevisit());
            rejectsTextView.setText(report.getReject());
            existingTextView.setText(report.getExisting());

            // The total is computed here rather than read from the report, as the sum of the four
            // counts parsed by CommonUtils; counts 3, 1, 0 and 2 give 6.
            int lTotalRegistration = CommonUtils.parseIntOrZero(report.getRegistration());
            lTotalRegistration += CommonUtils.parseIntOrZero(report.getRevisit());
            lTotalRegistration += CommonUtils.parseIntOrZero(report.getReject());
            lTotalRegistration += CommonUtils.parseIntOrZero(report.getExisting());
            // Appending an empty string turns the int into text; setText with an int would be
            // taken as a string resource id instead.
            totalTextView.setText(lTotalRegistration + "");

            reportsContainer.addView(singleReport);
        }

        // Closes the dialog only after all rows are attached.
        hideProgress(0);
    }

    /**
     * The dialog is non-cancelable, so the user cannot dismiss it until a callback closes it; a
     * nonzero code leaves progressDialog unchanged.
     */
    private void showProgress(int code) {
        if (code == 0) {
            progressDialog = DialogUtils.createProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
