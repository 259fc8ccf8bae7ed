/*
 * Lists one executive's visits or revisits for a date range and opens the organisation details for
 * a tapped row. onCreate reads the view type, executive id and both dates, converts the dates with
 * CommonUtils.convertYmdToMdyDash, and stores the request body and endpoint in fields.
 * requestDetails then posts that body, picks the response key with the same Revisit test, and
 * fills the list with the parsed VisitRequest records. A tap passes the record's coordinates and
 * organisation name to SmExecutiveStatusReportsDetailsOrgView.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.VisitRequest;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ExecutiveStatusReportsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmExecutiveStatusReportsDetailsView extends Activity {

    /**
     * Either "Revisit", compared ignoring case, or some other value, which is sent to the server
     * as the Visit filter.
     */
    private String selectedView;
    private String executiveId;
    private String fromDate;
    private String toDate;
    /**
     * Null until a response with at least one record arrives; the row click listener is attached
     * only after it is set.
     */
    private List<VisitRequest> visits;
    private ListView detailsListView;
    /**
     * onCreate sets serviceUrl and requestBody and requestDetails reads them, so both must be
     * assigned before requestDetails is called.
     */
    private String serviceUrl;
    private JSONObject requestBody;
    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sm_executive_status_reports_details_view);
        DebugLog.logInfo("Activity", "SmExecutiveStatusReportsDetailsView");

        initViews();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            selectedView = bundle.getString("SelectedView");
            executiveId = bundle.getString("ExecutiveID");
            fromDate = bundle.getString("SelectedFromDate");
            toDate = bundle.getString("SelectedToDate");
        }

        // Both dates are converted before the body is built, so the server receives the converted
        // text rather than the extra's value.
        fromDate = CommonUtils.convertYmdToMdyDash(fromDate);
        toDate = CommonUtils.convertYmdToMdyDash(toDate);

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();

            JSONObject subJsonObject = new JSONObject();

            try {
                subJsonObject.put("EXECUTIVECode", executiveId);
                subJsonObject.put("FromDate", fromDate);
                subJsonObject.put("ToDate", toDate);

                // For example, SelectedView "Visit" adds Visit:"Visit" and targets the visit URL,
                // while "REVISIT" targets the revisit URL and sends no Visit key.
                if (!selectedView.equalsIgnoreCase("Revisit")) {
                    subJsonObject.put("Visit", selectedView);
                    serviceUrl = apiConfig.executiveReportVisitUrl;
                } else {
                    serviceUrl = apiConfig.executiveReportRevisitUrl;
                }

                jsonArray.put(subJsonObject);

                // The array goes under Execode and the body is parsed back from the Map's toString
                // text; if this throws, the stack trace is printed and no request is made.
                Map<String, String> map = new HashMap<String, String>();
                map.put("Execode", jsonArray.toString());

                requestBody = new JSONObject(map.toString());
                requestDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void requestDetails() {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get school details list url : ", serviceUrl);
        DebugLog.logInfo("get school details list request : ", requestBody.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, serviceUrl, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("get school details list response : ", response.toString());

                            String tag;

                            // Must match the URL choice in onCreate, because each endpoint wraps
                            // its data under its own result key; a missing key throws into the
                            // catch below.
                            if (!selectedView.equalsIgnoreCase("Revisit")) {
                                tag = "GetExecutiveReportVisitResult";
                            } else {
                                tag = "GetExecutiveReportRevisitResult";
                            }

                            String lResult = response.getString(tag);

                            DebugLog.logInfo("get school details list lResult : ", lResult);

                            Gson jsonParser = new Gson();
                            // The result string is parsed directly into VisitRequest records, with
                            // no STATUS wrapper to check.
                            VisitRequest[] visitArray = jsonParser.fromJson(lResult, VisitRequest[].class);

                            // A null or empty array shows "No Records Found" and leaves the list
                            // without an adapter.
                            if (visitArray != null) {
                                if (visitArray.length > 0) {
                                    visits = new ArrayList<>(visitArray.length);
                                    for (int i = 0; i < visitArray.length; i++) {
                                        VisitRequest visit = visitArray[i];
                                        visits.add(visit);
                                    }

                                    showVisitList();
                                } else
                                    DialogUtils.showAlert(SmExecutiveStatusReportsDetailsView.this, "No Records Found");
                            } else
                                DialogUtils.showAlert(SmExecutiveStatusReportsDetailsView.this, "No Records Found");
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtils.showAlert(SmExecutiveStatusReportsDetailsView.this, getString(R.string.webservice_error_found));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get daily status reports error", "" + error);

                AppUtils.dismissLoadingDialog();

                NetworkResponse networkResponse = error.networkResponse;

                String msg;

                if (networkResponse != null && networkResponse.data != null) {
                    // For example, a 500 reply shows "errorMessage : 500"; with no response data
                    // the retry message is shown.
                    msg = "errorMessage : " + networkResponse.statusCode;
                } else {
                    msg = getString(R.string.please_try_after_some_time);
                }

                DialogUtils.showAlert(SmExecutiveStatusReportsDetailsView.this, msg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initViews() {
        detailsListView = (ListView)findViewById(R.id.list_view);
        apiConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Each row click looks up visits by the clicked position, which matches the adapter built from
     * the same list.
     */
    private void showVisitList() {
        ExecutiveStatusReportsAdapter executiveStatusReportsAdapter = new ExecutiveStatusReportsAdapter(this, visits);
        detailsListView.setAdapter(executiveStatusReportsAdapter);

        detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openOrgDetails(visits.get(position));
            }
        });
    }

    /**
     * These extra keys must match the ones SmExecutiveStatusReportsDetailsOrgView reads in its
     * onCreate.
     */
    private void openOrgDetails(VisitRequest visit) {
        Intent intent = new Intent(this, SmExecutiveStatusReportsDetailsOrgView.class);
        intent.putExtra("Latitude", visit.getLat());
        intent.putExtra("Longitude", visit.getLongt());
        intent.putExtra("OrganizationName", visit.getOrganizationName());
        startActivity(intent);
    }

}
