/*
 * Fetches and lists an executive's daily status counts for a date range. onCreate reads the id and
 * range from the intent, builds a JSON body and posts it with Volley through the application's
 * request queue. The response's DSReportsDAYResult string is parsed by Gson into report rows,
 * which are inflated into the layout in the reverse of the server's order. Each count button opens
 * SmExecutiveStatusReportsDetailsView for that row's single day and category, unless the count is
 * "0". Failures before the request show an OK dialog that finishes the activity. Failures after
 * the request show a plain alert and leave the screen open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.RegistrationReport;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeDailyStatusReportView extends Activity implements LoadListener {

    private String executiveId;
    private String fromDate;
    private String toDate;

    /**
     * Fetched in bindViews, so bindViews must run before fetchReports reads dsReportsDayUrl.
     */
    private ApiEndpoints reportsApi;
    /**
     * Inflated rows are only ever appended to this container.
     */
    private LinearLayout reportsLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dsr_status_reports_view);
        DebugLog.logInfo("Activity", "SalesExeDailyStatusReportView");

        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
            fromDate = bundle.getString("SelectedFromDate");
            toDate = bundle.getString("SelectedToDate");
        }

        String errorMessage;

        // With no network, no request is made. The OK dialog closes the screen when the user
        // confirms it.
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject employee = new JSONObject();
            JSONArray employeeArray = new JSONArray();

            try {
                // The id and both dates are sent exactly as received, in whatever format the
                // launching screen produced.
                employee.put("EXECUTIVECode", executiveId);
                employee.put("FromDate", fromDate);
                employee.put("ToDate", toDate);
                employeeArray.put(employee);

                // the request body wraps the date range as a one-element array
                Map<String, String> params = new HashMap<>();
                params.put("EXECUTIVECODE", employeeArray.toString());
                // HashMap.toString yields text like {EXECUTIVECODE=[...]}. Android's org.json
                // tokenizer accepts '=' as a key separator, so reparsing gives an object whose
                // EXECUTIVECODE value is a real JSON array rather than a string. Any exception
                // here falls into the catch below, which ends in the retry dialog.
                JSONObject jsonBody = new JSONObject(params.toString());

                fetchReports(jsonBody);

            } catch (Exception e) {
                errorMessage = e.getMessage();
                showRetryError(errorMessage);
                return;
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
            showRetryError(errorMessage);
        }
    }

    private void fetchReports(final JSONObject jsonBody) {

        // The loading dialog shown here is dismissed on every response path: directly before each
        // error, or at the end of showReports on success.
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get daily status reports url : ", reportsApi.dsReportsDayUrl);
        DebugLog.logInfo("get daily status reports request : ", jsonBody.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, reportsApi.dsReportsDayUrl, jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        String errorMessage;
                        RegistrationReport[] reports;

                        try {

                            DebugLog.logInfo("get daily status reports response : ", response.toString());
                            // The result arrives as a JSON string nested inside the response
                            // object, so Gson parses it a second time. If the key is missing,
                            // getString throws and the catch shows the exception's message.
                            String lResult = response.getString("DSReportsDAYResult");
                            DebugLog.logInfo("get daily status reports lResult : ", lResult);

                            Gson jsonParser = new Gson();
                            reports = jsonParser.fromJson(lResult, RegistrationReport[].class);

                            // Gson returns null for an empty or "null" result, which is reported
                            // as a service error. An empty array means no reports were found for
                            // the range.
                            if (reports != null) {
                                if (reports.length > 0) {
                                    // showReports dismisses the loading dialog itself, once every
                                    // row has been added.
                                    showReports(reports);
                                } else {
                                    errorMessage = getString(R.string.no_reports_found);
                                    AppUtils.dismissLoadingDialog();
                                    showError(errorMessage);
                                }
                            } else {
                                errorMessage = getString(R.string.webservice_error_found);
                                AppUtils.dismissLoadingDialog();
                                showError(errorMessage);
                            }

                        } catch (Exception e) {
                            errorMessage = e.getMessage();
                            AppUtils.dismissLoadingDialog();
                            showError(errorMessage);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Turns the Volley error into display text, logs it, and shows it after closing
                // the loading dialog.
                String errorMessage = ErrorMessages.getErrorMessage(error, SalesExeDailyStatusReportView.this);
                DebugLog.logInfo("get daily status reports error", errorMessage);

                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headerParams = new HashMap<>();
                headerParams.put("Content-Type", "application/json; charset=utf-8");
                return headerParams;
            }
        };

        // Uses the application-wide queue. Volley delivers the listeners on the main thread after
        // onCreate has returned, so they can touch views directly.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }


    private void bindViews() {

        reportsLayout = findViewById(R.id.status_reports_scroll_view);
        reportsApi = ApiEndpoints.getInstance(this);
    }

    /**
     * Copies the array into a list and reverses it, so the last entry the server sent appears at
     * the top.
     */
    private void showReports(RegistrationReport[] reports) {

        List<RegistrationReport> list = new ArrayList<>(reports.length);

        for (RegistrationReport registrationReport : reports) {
            list.add(registrationReport);
        }

        Collections.reverse(list);

        // Each pass inflates one row. The index i is stored as each button's tag and later looked
        // up in finalList, which is the same reversed list, so tag 0 refers to the top row.
        for (int i = 0; i < list.size(); i++) {

            View view = View.inflate(this, R.layout.dsr_daily_status_reports_items_view, null);
            TextView po_date_view = view.findViewById(R.id.dsr_date_field);
            Button registrations_view = view.findViewById(R.id.dsr_registrations_count_field);
            Button revisiting_view = view.findViewById(R.id.dsr_revisiting_count_field);
            Button rejects_view = view.findViewById(R.id.dsr_rejects_count_field);
            Button existing_view = view.findViewById(R.id.dsr_existing_count_field);
            TextView total_view = view.findViewById(R.id.dsr_total_count_field);

            // each button carries its row position for the click handlers
            registrations_view.setTag(i);
            revisiting_view.setTag(i);
            rejects_view.setTag(i);
            existing_view.setTag(i);

            // Anonymous listeners can capture only effectively final locals. list is never
            // reassigned, so finalList is the same reversed list.
            final List<RegistrationReport> finalList = list;
            final RegistrationReport registrationReport = list.get(i);

            // The server date is parsed as day/month/year with a time, then shown in a short-year
            // day/month/year form.
            String poDate = CommonUtils.formatDateDmyShortYear(CommonUtils.parseDmyDateTime(registrationReport.getDate()));
            po_date_view.setText(poDate);
            registrations_view.setText(registrationReport.getRegistration());
            revisiting_view.setText(registrationReport.getRevisit());
            rejects_view.setText(registrationReport.getReject());
            existing_view.setText(registrationReport.getExisting());
            // The total is summed on the device from the four count strings. For example, "3",
            // "1", "0" and "2" give 6.
            total_view.setText(String.valueOf(
                    CommonUtils.parseIntOrZero(registrationReport.getRegistration())
                    + CommonUtils.parseIntOrZero(registrationReport.getRevisit())
                    + CommonUtils.parseIntOrZero(registrationReport.getReject())
                    + CommonUtils.parseIntOrZero(registrationReport.getExisting())));

            registrations_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The report is fetched by the tag's position, which points at the same row
                    // this listener was built for.
                    int position = (Integer) view.getTag();
                    RegistrationReport registrationReport = finalList.get(position);

                    // Only a count of exactly "0" makes the button do nothing. Any other text,
                    // including an empty string, opens the details screen.
                    if (!registrationReport.getRegistration().equalsIgnoreCase("0")) {

                        // The row's date is reformatted as year-month-day with dashes and sent as
                        // both ends of the range, so the details screen covers only that day.
                        // SelectedView names the category.
                        String formattedDate = CommonUtils.formatDateYmdDash(CommonUtils.parseDmyDateTime(registrationReport.getDate()));

                        Intent intent = new Intent(SalesExeDailyStatusReportView.this, SmExecutiveStatusReportsDetailsView.class);
                        intent.putExtra("ExecutiveID", executiveId);
                        intent.putExtra("SelectedFromDate", formattedDate);
                        intent.putExtra("SelectedToDate", formattedDate);
                        intent.putExtra("SelectedView", "Registration");
                        startActivity(intent);
                    }
                }
            });

            revisiting_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = (Integer) view.getTag();
                    RegistrationReport registrationReport = finalList.get(position);

                    // Follows the same rule as registrations, but for the revisit count, and opens
                    // the details with SelectedView "Revisit".
                    if (!registrationReport.getRevisit().equalsIgnoreCase("0")) {

                        String formattedDate = CommonUtils.formatDateYmdDash(CommonUtils.parseDmyDateTime(registrationReport.getDate()));

                        Intent intent = new Intent(SalesExeDailyStatusReportView.this, SmExecutiveStatusReportsDetailsView.class);
                        intent.putExtra("ExecutiveID", executiveId);
                        intent.putExtra("SelectedFromDate", formattedDate);
                        intent.putExtra("SelectedToDate", formattedDate);
                        intent.putExtra("SelectedView", "Revisit");
                        startActivity(intent);
                    }
                }
            });

            rejects_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = (Integer) view.getTag();
                    RegistrationReport registrationReport = finalList.get(position);

                    // Follows the same rule for the reject count, with SelectedView "Reject".
                    if (!registrationReport.getReject().equalsIgnoreCase("0")) {

                        Intent intent = new Intent(SalesExeDailyStatusReportView.this, SmExecutiveStatusReportsDetailsView.class);
                        String formattedDate = CommonUtils.formatDateYmdDash(CommonUtils.parseDmyDateTime(registrationReport.getDate()));
                        intent.putExtra("ExecutiveID", executiveId);
                        intent.putExtra("SelectedFromDate", formattedDate);
                        intent.putExtra("SelectedToDate", formattedDate);
                        intent.putExtra("SelectedView", "Reject");
                        startActivity(intent);
                    }
                }
            });

            existing_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = (Integer) view.getTag();
                    RegistrationReport registrationReport = finalList.get(position);

                    // Follows the same rule for the existing count, with SelectedView "Existing".
                    if (!registrationReport.getExisting().equalsIgnoreCase("0")) {

                        Intent intent = new Intent(SalesExeDailyStatusReportView.this, SmExecutiveStatusReportsDetailsView.class);
                        String formattedDate = CommonUtils.formatDateYmdDash(CommonUtils.parseDmyDateTime(registrationReport.getDate()));
                        intent.putExtra("ExecutiveID", executiveId);
                        intent.putExtra("SelectedFromDate", formattedDate);
                        intent.putExtra("SelectedToDate", formattedDate);
                        intent.putExtra("SelectedView", "Existing");
                        startActivity(intent);
                    }
                }
            });

            reportsLayout.addView(view);
        }

        // Reached only after every row has been inflated and added.
        AppUtils.dismissLoadingDialog();
    }

    /**
     * Passes this activity as the dialog's callback, so confirming ends the screen through
     * onOkClicked. It is skipped while the activity is already finishing, when showing a dialog is
     * no longer useful.
     */
    private void showRetryError(String errorMessage) {

        if (!isFinishing()) {
            DialogUtils.showOkDialog(SalesExeDailyStatusReportView.this, errorMessage, this);
        }
    }

    /**
     * A plain alert that leaves the listed rows in place. It is also skipped while the activity is
     * finishing.
     */
    private void showError(String errorMessage) {

        if (!isFinishing()) {
            DialogUtils.showAlert(SalesExeDailyStatusReportView.this, errorMessage);
        }
    }

    @Override
    public void onResult(Object lResult) {}

    @Override
    public void onOkClicked() {
        finish();
    }
}
