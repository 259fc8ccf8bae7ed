/*
 * Lists the logged-in student's leave approval statuses. onCreate takes the student code from the
 * cached login object, finds the list view and posts a request. Its reply string is parsed with
 * Gson straight into LeaveApplication entries, which are appended to a shared list and shown
 * through LeaveApprovalsAdapter. Errors and an empty reply open an OK dialog that has this
 * activity as its listener, so acknowledging it finishes the screen through onOkClicked. When
 * offline, a plain alert is shown instead and the screen stays open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LeaveApplication;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.LeaveApprovalsAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsPtmApprovalsStatusView extends Activity implements LoadListener {

    /**
     * Created in initViews and only appended to by the reply, so it must exist before the request
     * is sent.
     */
    private List<LeaveApplication> leaveStatuses;
    private String studentCode;
    private ListView listView;
    private ApiEndpoints preferences;

    /**
     * Reached from the OK dialog opened by showError, so every error reported through it closes
     * this screen.
     */
    @Override
    public void onOkClicked() {
        finishScreen();
    }

    @Override
    public void onResult(Object obj) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logInfo("Activity", "PsPtmApprovalsStatusView");
        // Without a cached login, studentCode stays null and the request is still sent.
        LoginUser loginInfo = (LoginUser) ObjectCache.loadObject("cache_login_information", this);
        if (loginInfo != null)
            studentCode = loginInfo.getUniqueCode();

        // initViews must run first, because the request reads preferences and its reply writes to
        // leaveStatuses.
        initViews();
        loadApprovalsStatus();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.custom_list_view);
        leaveStatuses = new ArrayList<>();
        preferences = ApiEndpoints.getInstance(this);
    }

    /**
     * With no entries no adapter is set, so a reply that parses to an empty array leaves a blank
     * list with no message.
     */
    private void showApprovals() {
        if (leaveStatuses != null && leaveStatuses.size() > 0) {
            LeaveApprovalsAdapter approvalsAdapter = new LeaveApprovalsAdapter(this, leaveStatuses);
            listView.setAdapter(approvalsAdapter);
        }
    }

    private void showError(String errorMessage) {
        DialogUtils.showOkDialog(this, errorMessage, this);
    }

    private void finishScreen() {
        finish();
    }

    private void loadApprovalsStatus() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject params = new JSONObject();
                params.put("TID", 101);
                params.put("SCODE", studentCode);
                params.put("BCT", "Student");
                jsonArray.put(params);

                // The one-element array is serialised and wrapped under "TOPICM"; HashMap.toString
                // output such as {TOPICM=[...]} parses because org.json accepts = as a key
                // separator.
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("TOPICM", jsonArray.toString());
                postApprovalsRequest(new JSONObject(paramsMap.toString()));

            } catch (Exception e) {
                // A failure here is only printed: no request, no dialog, and the list stays empty.
                e.printStackTrace();
            }
        } else {
            // showAlert is not given this activity as a listener, so the screen stays open after
            // the offline message.
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void postApprovalsRequest(JSONObject params) {
        DebugLog.logInfo("Get Leaves List URL ", preferences.parentLeaveStatusUrl);
        DebugLog.logInfo("Get Leaves List request ", params.toString());
        // Dismissed at the start of both listeners, before any parsing that could throw.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, preferences.parentLeaveStatusUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Get Leaves List Response ", response.toString());
                    String resultStr = response.getString("GetParentLeaveAprovalstatusResult");
                    // Here the result string itself is the JSON array; there is no status wrapper
                    // to unpack first.
                    if (!TextUtils.isEmpty(resultStr)) {
                        LeaveApplication[] statuses = new Gson().fromJson(resultStr, LeaveApplication[].class);
                        if (statuses != null && statuses.length > 0) {
                            leaveStatuses.addAll(Arrays.asList(statuses));
                        }
                        showApprovals();
                    } else showError(getString(R.string.no_requests_found));
                } catch (Exception e) {
                    // Gson or JSON failures show their message in the OK dialog, which then closes
                    // the screen.
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, PsPtmApprovalsStatusView.this);
                DebugLog.logInfo("Get Leaves List error", errorMessage);
                // Network errors are turned into a readable message and reported through the same
                // closing dialog.
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("Content-Type", "application/json; charset=utf-8");
                return paramsMap;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }
}
