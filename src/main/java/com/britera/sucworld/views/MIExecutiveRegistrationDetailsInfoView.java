/*
 * Shows one organisation's parent-request counts. The OrganizationInfo2 picked on the previous
 * list arrives as a serializable extra, and its code is posted to the parent-request endpoint. The
 * reply's total, pending, approved and rejected counts then fill four text views next to the
 * organisation name. The counts are held in fields between the response handler and showCounts.
 * The missing-extra case, network loss, error replies and parse failures all go through showError,
 * whose OK closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OrganizationInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIExecutiveRegistrationDetailsInfoView extends Activity implements LoadListener {

    private OrganizationInfo2 organizationInfo;
    private TextView organizationNameText, totalRequestsText, pendingRequestsText,
            approvedRequestsText, rejectedRequestsText;
    /**
     * These are filled from the reply's Total, Requests, Approved and Rejected fields, and stay 0
     * until a success reply is parsed.
     */
    private int totalCount, requestCount, approvedCount, rejectedCount;
    private ApiEndpoints apiConfig;

    public MIExecutiveRegistrationDetailsInfoView() {
        totalCount = 0;
        requestCount = 0;
        approvedCount = 0;
        rejectedCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_executive_registration_details_info_view);
        DebugLog.logInfo("Activity", "MIExecutiveRegistrationDetailsInfoView");
        initViews();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Cast back from the Serializable extra that MIExecutiveRegistrationDetailsView puts
            // under the same key.
            organizationInfo = (OrganizationInfo2) bundle.getSerializable("OrganizationInfo");
        }
        // Without an organisation there is no code to query, so the screen stops here and closes
        // after OK.
        if (organizationInfo == null) {
            showError(getString(R.string.please_try_after_some_time));
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // Mode 0 and the OrganizationCodee key, spelled as the service reads it, go in a
                // one-row array under ParentRequestCount.
                json.put("Mode", 0);
                json.put("OrganizationCodee", organizationInfo.getOrganizationCode());
                jsonArray.put(json);
                Map<String, String> params = new HashMap<String, String>();
                params.put("ParentRequestCount", jsonArray.toString());
                // The map's toString output {ParentRequestCount=[...]} is parsed leniently into an
                // object holding the array itself.
                JSONObject jsonParamsObj = new JSONObject(params.toString());
                fetchInfo(jsonParamsObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else showError(getString(R.string.internet_fail));
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object result) {
    }

    private void close() {
        finish();
    }

    /**
     * The result field is a status string that CommonUtils.parseStatusResponse splits into a key
     * and a value. A success key means the value is JSON array text whose first row holds the
     * counts. Any other key means the value is the message to show.
     */
    private void fetchInfo(final JSONObject jsonParamsObj) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get organization details info url : ", apiConfig.parentRequestApprovedUrl);
        DebugLog.logInfo("get organization details info request : ", jsonParamsObj.toString());
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, apiConfig.parentRequestApprovedUrl, jsonParamsObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get organization details info response : ", response.toString());
                            String result = response.getString("GetParentRequestApproveledResult");
                            if (!TextUtils.isEmpty(result)) {
                                NamedValue parsed = CommonUtils.parseStatusResponse(MIExecutiveRegistrationDetailsInfoView.this, result);
                                if (parsed.getKey().equalsIgnoreCase("success")) {
                                    JSONArray jsonArray = new JSONArray(parsed.getValue().toString());
                                    if (jsonArray.length() > 0) {
                                        JSONObject json = jsonArray.getJSONObject(0);
                                        totalCount = json.getInt("Total");
                                        requestCount = json.getInt("Requests");
                                        approvedCount = json.getInt("Approved");
                                        rejectedCount = json.getInt("Rejected");
                                        showCounts();
                                    } else {
                                        showError(getString(R.string.please_try_after_some_time));
                                    }
                                } else showError(parsed.getValue().toString());
                            } else showError(getString(R.string.please_try_after_some_time));
                        } catch (Exception e) {
                            DebugLog.logInfo("get organization details info exception e", "" + e.getMessage());
                            e.printStackTrace();
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get organization details info error", "" + error);
                AppUtils.dismissLoadingDialog();
                // Every request failure maps to one fixed message, and the Volley error is only
                // logged.
                showError(getString(R.string.webservice_error_found));
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    private void initViews() {
        organizationNameText = (TextView) findViewById(R.id.organization_name_field);
        totalRequestsText = (TextView) findViewById(R.id.total_requests_field);
        pendingRequestsText = (TextView) findViewById(R.id.pending_requests_field);
        approvedRequestsText = (TextView) findViewById(R.id.approved_requests_field);
        rejectedRequestsText = (TextView) findViewById(R.id.rejected_requests_field);
        apiConfig = ApiEndpoints.getInstance(this);
    }

    private void showError(String message) {
        // Passing this activity as the listener makes OK call onOkClicked, which finishes the
        // screen.
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Each value is concatenated with an empty string so setText receives text. Passing the int
     * itself would make TextView treat it as a string resource id.
     */
    private void showCounts() {
        organizationNameText.setText("" + organizationInfo.getOrganizationName());
        totalRequestsText.setText("" + totalCount);
        pendingRequestsText.setText("" + requestCount);
        approvedRequestsText.setText("" + approvedCount);
        rejectedRequestsText.setText("" + rejectedCount);
    }
}
