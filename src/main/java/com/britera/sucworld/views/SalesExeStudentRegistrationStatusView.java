/*
 * Lists the organizations the server returns for a sales executive over a date range, and opens a
 * per-organization student status screen when a row is tapped. onCreate calls initViews first so
 * that calendar, statusList and config exist. It then builds a one-item request and posts it with
 * Volley. The response listener fills statusList, and showStatusList sorts it and binds it to the
 * list. Every failure path and an empty result end in an OK dialog whose onOkClicked finishes the
 * activity, so the screen closes instead of showing a blank list.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.ValueNameComparator;
import com.britera.sucworld.models.OrganizationInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.RegistrationStatusAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeStudentRegistrationStatusView extends Activity implements LoadListener {

    private Calendar calendar;
    private ListView listView;
    private String executiveId;
    /**
     * Filled only by the response listener and read by the item click handler. It is sorted in
     * place before the adapter is built, so a tapped position indexes the same order the rows were
     * built from.
     */
    private List<OrganizationInfo2> statusList;
    private ApiEndpoints config;

    private void close() {
        finish();
    }

    /**
     * Posts the body to executiveTargetUrl. The reply is wrapped twice: GetExecutiveTargetResult
     * is a string holding a JSON array whose first object carries STATUS and VALUE, and VALUE is
     * itself a string holding the array of organizations.
     */
    private void requestExecutiveTargets(JSONObject request) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get executive targets url : ", config.executiveTargetUrl);
        DebugLog.logInfo("get executive targets request : ", request.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, config.executiveTargetUrl, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {

                    DebugLog.logInfo("get executive targets response : ", response.toString());

                    // getString throws if the key is missing, which lands in the catch below;
                    // showStatusList still runs afterwards and reports the empty list.
                    String getExecutiveTargetResult = response.getString("GetExecutiveTargetResult");
                    if (!TextUtils.isEmpty(getExecutiveTargetResult)) {

                        Gson parser = null;
                        JSONArray jsonArray = new JSONArray(getExecutiveTargetResult);
                        // Only the first element of the outer array is read; any further elements
                        // are ignored.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String status = jsonObject.getString("STATUS");
                            if (!TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("success")) {
                                    String value = jsonObject.getString("VALUE");
                                    // VALUE is parsed to check that it is a non-empty array, then
                                    // turned back into text for Gson, which maps each element onto
                                    // OrganizationInfo2.
                                    JSONArray array = new JSONArray(value);
                                    if (array.length() > 0) {
                                        parser = new Gson();
                                        OrganizationInfo2[] info = parser.fromJson(array.toString(), OrganizationInfo2[].class);
                                        if (info != null && info.length > 0) {
                                            for (int i = 0; i < info.length; i++) {
                                                // Entries are appended, so anything already in the
                                                // list is kept.
                                                statusList.add(info[i]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("get executive targets exception e", "" + e.getMessage());
                }

                // Runs after success and after a parse failure alike; a missing or non-success
                // STATUS just leaves the list empty and produces the no-organizations dialog.
                showStatusList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.logInfo("get executive targets error", "" + error);
                AppUtils.dismissLoadingDialog();
                // A transport or HTTP error shows the same text as an empty result, and OK then
                // closes the screen.
                showMessage(getString(R.string.no_organizations_registered_yet));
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

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        calendar = Calendar.getInstance();
        statusList = new ArrayList<>();
        config = ApiEndpoints.getInstance(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String organizationCode = statusList.get(position).getOrganizationCode();
                openStudentStatus(organizationCode);
            }
        });
    }

    private void openStudentStatus(String organizationId) {
        Intent intent = new Intent(this, SaStudentRegistrationStatusView.class);
        intent.putExtra("OrganizationCode", organizationId);
        startActivity(intent);
    }

    private void showStatusList() {
        if (!statusList.isEmpty()) {
            // ValueNameComparator decides the row order.
            Collections.sort(statusList, new ValueNameComparator());
            RegistrationStatusAdapter adapter = new RegistrationStatusAdapter(this, statusList);
            listView.setAdapter(adapter);
        } else {
            showMessage(getString(R.string.no_organizations_registered_yet));
        }
    }

    private void showMessage(String message) {
        // This activity is the LoadListener for the OK dialog. Its onOkClicked finishes the screen.
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exe_registration_status_view);

        DebugLog.logInfo("Activity", "SalesExeStudentRegistrationStatusView");

        // Must run before the date arithmetic below, because it creates calendar.
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without the ExecutiveID extra, executiveId stays null, and org.json's put with a
            // null value leaves EXECUTIVECode out of the request.
            executiveId = bundle.getString("ExecutiveID");
        }

        // ToDate is tomorrow. The day is bumped by one and the lenient Calendar rolls over, so the
        // 31st of a 31-day month becomes the 1st of the next month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        String toDate = CommonUtils.formatDateMdySlash(calendar);

        // The same calendar is reset to a fixed start date for FromDate. The three set calls
        // replace day, month and year, so tomorrow's value no longer matters here.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, Calendar.MARCH);
        calendar.set(Calendar.YEAR, 2018);
        String fromDate = CommonUtils.formatDateMdySlash(calendar);

        if (NetworkUtils.isNetworkAvailable(this)) {

            // The body is one key, EXECODE, mapping to a one-element array that holds
            // EXECUTIVECode, FromDate and ToDate.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                jsonObject.put("EXECUTIVECode", executiveId);
                jsonObject.put("FromDate", fromDate);
                jsonObject.put("ToDate", toDate);
                jsonArray.put(jsonObject);

                Map<String, String> map = new HashMap<>();
                map.put("EXECODE", jsonArray.toString());

                // The map's text form, {EXECODE=[...]}, is parsed by org.json's lenient tokenizer,
                // which accepts '=' between key and value, into the JSONObject sent as the POST
                // body.
                JSONObject request = new JSONObject(map.toString());
                requestExecutiveTargets(request);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no network nothing is requested, and the dialog's OK closes the screen.
            showMessage(getString(R.string.internet_fail));
        }
    }
}
