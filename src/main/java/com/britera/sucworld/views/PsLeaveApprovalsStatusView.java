/*
 * Lists the leave requests and their approval state for the logged-in student. onCreate takes the
 * student code from the cached login object rather than from intent extras. initViews then
 * prepares the list view, an empty backing list and the endpoint config, after which
 * requestLeaveList builds the body and fetchLeaveList posts it. Returned entries are appended to
 * leaveStatusList and shown through LeaveApprovalsAdapter. showMessage passes the activity as the
 * OK listener, so those dialogs close the screen; the other paths use DialogUtils.showAlert
 * without that listener.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.LeaveApplication;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.LeaveApprovalsAdapter;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsLeaveApprovalsStatusView extends Activity implements LoadListener {

    private ListView listView;
    /**
     * Backing list for the adapter. It is created in initViews and only ever appended to, once per
     * response.
     */
    private List<LeaveApplication> leaveStatusList;
    /**
     * Stays null when no login object is cached.
     */
    private String studentCode;
    private LoginUser loginInfo;
    private ApiEndpoints apiConfig;

    private void closeActivity() {
        finish();
    }

    /**
     * Builds the body {"TOPICM":[{"TID":1200,"SCODE":code,"BCT":"Student"}]} by reparsing the
     * map's toString text, then posts it. Without network only an alert appears. A failure while
     * building is only printed, which leaves the list empty with no message.
     */
    private void requestLeaveList() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray list = new JSONArray();
                JSONObject topic = new JSONObject();

                topic.put("TID", 1200);
                topic.put("SCODE", studentCode);
                topic.put("BCT", "Student");
                list.put(topic);

                Map<String, String> params = new HashMap<>();
                params.put("TOPICM", list.toString());

                JSONObject jo = new JSONObject(params.toString());
                fetchLeaveList(jo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void fetchLeaveList(JSONObject request) {
        String url = apiConfig.getParentLeaveStatusUrl;
        DebugLog.logInfo("Get Leaves List URL ", url);
        DebugLog.logInfo("Get Leaves List request ", request.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Get Leaves List Response ", response.toString());
                            // The result field is a JSON array held as a string. An empty string
                            // means no requests and opens a dialog that closes the screen.
                            String jsonStr = response.getString("GetParentLeaveAprovalstatusResult");
                            if (!TextUtils.isEmpty(jsonStr)) {
                                LeaveApplication[] list
                                        = new Gson().fromJson(jsonStr, LeaveApplication[].class);
                                // A non-empty string that parses to an empty array adds nothing,
                                // and populateList then leaves the list blank with no message.
                                if (list != null && list.length > 0) {
                                    int size = list.length;
                                    for (int i = 0; i < size; i++) {
                                        leaveStatusList.add(list[i]);
                                    }
                                }
                                populateList();
                            } else {
                                showMessage(getString(R.string.no_requests_found));
                            }
                        } catch (Exception e) {
                            // Parse errors are printed and shown in an alert; the loading dialog
                            // is already dismissed at this point.
                            e.printStackTrace();
                            DialogUtils.showAlert(PsLeaveApprovalsStatusView.this,
                                    e.getClass().getSimpleName());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                DebugLog.logInfo("Get Leaves List error", "" + e);
                AppUtils.dismissLoadingDialog();
                NetworkResponse networkResponse = e.networkResponse;
                // When both nested fields are non-null, the alert reads "errorMessage : " plus
                // networkResponse.a. Otherwise it shows the retry message.
                if ((networkResponse != null) && (networkResponse.data != null)) {
                    // Example: a server reply with status 500 and a body produces the alert text
                    // errorMessage : 500.
                    String errorMessage = "errorMessage" + " : " + networkResponse.statusCode;
                    DialogUtils.showAlert(PsLeaveApprovalsStatusView.this, errorMessage);
                } else {
                    DialogUtils.showAlert(PsLeaveApprovalsStatusView.this, getString(R.string.please_try_after_some_time));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void initViews() {
        listView = findViewById(R.id.custom_list_view);
        leaveStatusList = new ArrayList<>();
        apiConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Sets a new adapter only when there are entries; an empty list leaves the view as it was.
     */
    private void populateList() {
        if (leaveStatusList != null && leaveStatusList.size() > 0) {
            LeaveApprovalsAdapter adapter = new LeaveApprovalsAdapter(this, leaveStatusList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * This activity is the dialog listener, so OK calls onOkClicked and closes the screen.
     */
    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeActivity();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logInfo("Activity", "PsLeaveApprovalsStatusView");
        // The login object is read from the local object cache under cache_login_information, and
        // the cast assumes a LoginUser was stored there.
        Object object = ObjectCache.loadObject("cache_login_information", this);
        if (object != null) {
            loginInfo = (LoginUser) object;
        }
        if (loginInfo != null) {
            studentCode = loginInfo.getUniqueCode();
        }
        // Must run before requestLeaveList, which reads apiConfig and adds to leaveStatusList.
        initViews();
        requestLeaveList();
    }
}
