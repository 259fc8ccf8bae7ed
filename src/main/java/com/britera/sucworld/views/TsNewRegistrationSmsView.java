/*
 * Lists accounts fetched for role 10 and lets one be marked as completed. onCreate posts the
 * account query, and the response is deserialized into OrganizationInfo objects shown through
 * NewRegistrationsSmsAdapter, which gets this activity as its callback. A String passed to
 * onResult is treated as an organization code and posted as a completed technical-support step
 * under the executive id from the intent. The completed dialog and the no-registrations dialog
 * both close the screen on OK, while errors only show an alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganizationInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.NewRegistrationsSmsAdapter;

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

public class TsNewRegistrationSmsView extends Activity implements LoadListener {

    private ListView listView;
    /**
     * Read from the ExecutiveID intent extra. It is null when the activity starts without extras,
     * and org.json's put with a null value then leaves out the EmpID, ModifiedBy and CreatedBy
     * keys.
     */
    private String executiveId;
    /**
     * Created empty in initViews and only appended to by the account fetch. The adapter is built
     * over this list.
     */
    private List<OrganizationInfo> accounts;

    private ApiEndpoints config;

    /**
     * Builds one Cycle1 record marking the given organization code as completed for process 6 with
     * Mode 2 under the executive's id, then posts it. This runs each time onResult receives a
     * String.
     */
    private void completeRegistration(String code) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("EmpID", executiveId);
                jsonObject.put("TansactionToken", "001");
                jsonObject.put("OCode", code);
                jsonObject.put("ProcessID", 6);
                jsonObject.put("Mode", 2);
                jsonObject.put("ProcessName", "Technical Support");
                jsonObject.put("Status", "Completed");
                jsonObject.put("ModifiedBy", executiveId);
                jsonObject.put("CreatedBy", executiveId);
                jsonArray.put(jsonObject);
                Map<String, String> map = new HashMap<>();
                map.put("Cycle1", jsonArray.toString());
                // Uses the same single-entry map trick: the toString text {Cycle1=[...]} parses
                // into an object whose Cycle1 key holds the array.
                JSONObject jsonObjectUsers = new JSONObject(map.toString());
                postCompleteRequest(jsonObjectUsers);
            } catch (Exception ex) {
                showError(ex.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * Only a CycTechnicalSMSResult equal to success, ignoring case, opens the completed dialog
     * that closes the screen. Other values give an alert and leave the list open for another try.
     * Transport errors are turned into text by ErrorMessages.
     */
    private void postCompleteRequest(JSONObject action) {
        DebugLog.logDebug("complete details URL ", config.cycTechnicalSmsUrl);
        DebugLog.logDebug("complete details request ", action.toString());
        AppUtils.showLoadingDialog(TsNewRegistrationSmsView.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                config.cycTechnicalSmsUrl, action,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logDebug("complete details Response ", response.toString());
                            String datas = response.getString("CycTechnicalSMSResult");
                            if (!TextUtils.isEmpty(datas)) {
                                if (datas.equalsIgnoreCase("success")) {
                                    showCompleted();
                                } else {
                                    showError("Process Completed failed");
                                }
                            } else {
                                showError("Process Completed failed.");
                            }
                        } catch (Exception e) {
                            DebugLog.logDebug("complete details exception e ", "" + e.getMessage());
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String msg = ErrorMessages.getErrorMessage(error, TsNewRegistrationSmsView.this);
                        DebugLog.logDebug("complete details error", msg);
                        AppUtils.dismissLoadingDialog();
                        showError(msg);
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void closeScreen() {
        finish();
    }

    /**
     * GetAccountComleteResult is array text that Gson maps straight to OrganizationInfo[]. A null
     * or empty result leaves accounts empty, and showAccountList then falls back to the
     * no-registrations dialog. An exception or a transport error reaches that dialog directly.
     */
    private void fetchAccounts(JSONObject action) {
        DebugLog.logDebug("get accounts list URL ", config.accountCompleteUrl);
        DebugLog.logDebug("get accounts list request ", action.toString());
        AppUtils.showLoadingDialog(TsNewRegistrationSmsView.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                config.accountCompleteUrl, action,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logDebug("get accounts list ", response.toString());
                            String accountInfo = response.getString("GetAccountComleteResult");
                            Gson parser = new Gson();
                            OrganizationInfo[] organizationInfos = parser.fromJson(accountInfo, OrganizationInfo[].class);
                            if (organizationInfos != null && organizationInfos.length > 0) {
                                Collections.addAll(accounts, organizationInfos);
                            }
                            showAccountList();
                        } catch (Exception e) {
                            showNoRegistrations();
                            DebugLog.logDebug("get accounts list exception ", "" + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logDebug("get accounts list error ", "" + error.getMessage());
                        AppUtils.dismissLoadingDialog();
                        showNoRegistrations();
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * accounts must exist before fetchAccounts appends to it, and onCreate calls this before
     * issuing the request.
     */
    private void initViews() {
        accounts = new ArrayList<>();
        listView = findViewById(R.id.custom_list_view);
        config = ApiEndpoints.getInstance(this);
    }

    /**
     * The adapter is set only when there is at least one account. It gets this activity as its
     * callback so it can report back through onResult.
     */
    private void showAccountList() {
        if (accounts != null && accounts.size() > 0) {
            NewRegistrationsSmsAdapter listAdapter = new NewRegistrationsSmsAdapter(this, accounts);
            listAdapter.setCallback(this);
            listView.setAdapter(listAdapter);
        } else {
            showNoRegistrations();
        }
    }

    /**
     * Passes this as the listener, so OK finishes the activity instead of leaving an empty list on
     * screen.
     */
    private void showNoRegistrations() {
        DialogUtils.showOkDialog(TsNewRegistrationSmsView.this, "No Registrations Available", this);
    }

    private void showError(final String msg) {
        DialogUtils.showAlert(TsNewRegistrationSmsView.this, msg);
    }

    private void showCompleted() {
        DialogUtils.showOkDialog(TsNewRegistrationSmsView.this, "Process Completed Successfully", this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof String) {
            String key = (String) result;
            completeRegistration(key);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logDebug("Activity", "TsNewRegistrationSmsView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }
        initViews();
        //get list of accounts
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Roleid", "10");
                jsonArray.put(jsonObject);
                Map<String, String> map = new HashMap<>();
                map.put("Cycle1Acount", jsonArray.toString());
                // Through the same map-to-text parse, the query body becomes
                // {"Cycle1Acount":[{"Roleid":"10"}]}.
                JSONObject jsonObjectUsers = new JSONObject(map.toString());
                fetchAccounts(jsonObjectUsers);
            } catch (Exception ex) {
                showError(ex.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }
}
