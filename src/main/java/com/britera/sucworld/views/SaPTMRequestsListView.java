/*
 * Loads pending PTM requests for an organization and lets the user handle them one at a time.
 * onCreate posts a lookup built from the organization code, the server's result string is parsed
 * into LeaveApplication objects stored in requests, and the list view shows them through
 * LeaveRequestAdapter. Tapping a row opens PtmApproveOrRejectDialogView with this activity as its
 * listener. Each result it sends back removes the matching row, and the screen closes when none
 * remain. Every error path shows an OK dialog that also closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LeaveApplication;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.LeaveRequestAdapter;
import com.britera.sucworld.views.customui.dialogs.PtmApproveOrRejectDialogView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaPTMRequestsListView extends Activity implements LoadListener {

    private ListView requestsList;
    /**
     * Shared by the adapter, the row click handler and onResult. The click handler uses a row's
     * position directly as an index into this list.
     */
    private List <LeaveApplication> requests;
    private LeaveRequestAdapter requestsAdapter;
    private ApiEndpoints apiConfig;
    private String organizationCode;

    private void closeScreen() {
        finish();
    }

    private void fetchPtmRequests(JSONObject requestObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get ptm requests url : ", apiConfig.topicPosted10Url);
        DebugLog.logInfo("get ptm requests : ", requestObject.toString());
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.topicPosted10Url, requestObject, new Response.Listener <JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get ptm requests Response ", response.toString());
                    // An empty result string shows the no-requests dialog. A missing key throws
                    // and ends in the catch below.
                    String infoString = response.getString("GetTopicPosted10Result");
                    if (!TextUtils.isEmpty(infoString)) {
                        LeaveApplication [] readings = new Gson().fromJson(infoString, LeaveApplication[].class);
                        // The list is filled and shown only when at least one request was parsed.
                        if (readings != null && readings.length > 0) {
                            for (int i = 0; i < readings.length; i++) {
                                SaPTMRequestsListView.this.requests.add(readings[i]);
                            }
                            populateList();
                        }
                    }
                    else {
                        showErrorMessage(getString(R.string.no_ptm_requests_found));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows its message in the dialog that closes the screen.
                    showErrorMessage(e.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("submit error", "" + error);
                AppUtils.dismissLoadingDialog();
                // Whatever the Volley error, the user sees the same no-information message.
                showErrorMessage(getString(R.string.no_information_available));
            }
        }) {
            @Override
            public Map <String, String> getHeaders() {
                Map <String, String> params = new HashMap <String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(objRequest);
    }

    private void initViews() {
        requestsList = (ListView) findViewById(R.id.custom_list_view);
        requests = new ArrayList <LeaveApplication>();
        requestsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                showRequestDetails(requests.get(position));
            }
        });
        apiConfig = ApiEndpoints.getInstance(this);
    }

    private void showRequestDetails(LeaveApplication request) {
        // The dialog reports back through setListener, which is how onResult receives the handled
        // request.
        PtmApproveOrRejectDialogView newFragment = PtmApproveOrRejectDialogView.newInstance(request);
        newFragment.setListener(this);
        newFragment.show(getFragmentManager().beginTransaction(), "Leave Request Screen");
    }

    private void populateList() {
        if (requests.size() > 0) {
            // onResult later edits requests and calls notifyDataSetChanged on this adapter.
            requestsAdapter = new LeaveRequestAdapter(this, requests);
            requestsList.setAdapter(requestsAdapter);
        }
        else {
            showErrorMessage(getString(R.string.no_ptm_requests_found));
        }
    }

    /**
     * This activity is also the dialog's listener, so dismissing it can reach onOkClicked and close
     * the screen.
     */
    private void showErrorMessage(String errorMessage) {
        DialogUtils.showOkDialog(SaPTMRequestsListView.this, errorMessage, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
        // Results of any other type are ignored.
        if (result instanceof LeaveApplication) {
            LeaveApplication request = (LeaveApplication) result;
            for (LeaveApplication application : requests) {
                // Entries are matched by Scode, compared without regard to letter case, and the
                // loop stops at the first match.
                if (application.getScode().equalsIgnoreCase(request.getScode())) {
                    requests.remove(request);
                    // Breaking right after the removal stops the for-each loop from stepping over
                    // a list it has just changed.
                    break;
                }
            }
            // requestsAdapter is set only by populateList, which runs once the first load has
            // returned rows.
            requestsAdapter.notifyDataSetChanged();
            if (requests.size() == 0) {
                // Removing the last request closes the screen without showing a dialog.
                closeScreen();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logInfo("Activity", "SaPTMRequestsListView");
        // initViews must run before the fetch, because it creates requests and apiConfig, which
        // the request and its reply both use.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // The body becomes
                // {"LeaveApprovalList":[{"OCODE":code,"TID":101,"BCT":"Student"}]}, one object in
                // an array under a single key.
                JSONArray request_array = new JSONArray();
                JSONObject request_object = new JSONObject();
                request_object.put("OCODE", organizationCode);
                request_object.put("TID", 101);
                request_object.put("BCT", "Student");
                request_array.put(request_object);
                Map <String, String> parameters = new HashMap <String, String>();
                parameters.put("LeaveApprovalList", request_array.toString());
                // The request body is the map's text form parsed back as JSON
                JSONObject leaveRequestObject = new JSONObject(parameters.toString());
                fetchPtmRequests(leaveRequestObject);
            }
            catch (Exception e) {
                // A failure while building the body is only printed, so no request is sent and no
                // dialog appears.
                e.printStackTrace();
            }
        }
        else {
            // Without a network, the closing dialog is shown and no request is made.
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

}
