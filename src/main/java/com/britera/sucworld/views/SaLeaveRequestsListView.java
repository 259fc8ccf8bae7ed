/*
 * Loads leave applications for an organization and lists them. Tapping one opens a
 * LeaveApproveDialog, which reports back through onResult. onCreate sets up the list and
 * endpoints, reads the OrganizationCode extra and posts the request. The response fills
 * leaveRequests, which backs the adapter. onResult removes a handled application and refreshes the
 * list, closing the screen once none remain. Every message dialog closes the screen on OK.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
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
import com.britera.sucworld.views.customui.dialogs.LeaveApproveDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity class to show the leave requests list
 */
public class SaLeaveRequestsListView extends Activity implements LoadListener {

    private ListView listView;
    private ApiEndpoints userSession;

    /**
     * Shared with the adapter, and ListView click positions index into it directly.
     */
    private List<LeaveApplication> leaveRequests;
    /**
     * Null until populateList finds at least one request. onResult relies on it having been
     * created.
     */
    private LeaveRequestAdapter leaveRequestsAdapter;
    private String organizationCode;

    private void closeScreen() {
        this.finish();
    }

    // Start the request to fetch the leave requests
    private void fetchLeaveRequests(JSONObject requestParams) {

        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get leaves requests url : ", userSession.topicPosted10Url);
        DebugLog.logInfo("get leaves requests : ", requestParams.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                userSession.topicPosted10Url, requestParams, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get leaves requests Response ", response.toString());

                // An empty result string means there are no requests. Otherwise the string is
                // parsed as a JSON array of LeaveApplication.
                String value = response.getString("GetTopicPosted10Result");
                if (!TextUtils.isEmpty(value)) {

                    Gson gsonParser = new Gson();
                    LeaveApplication[] leaveApplications;

                    leaveApplications = gsonParser.fromJson(value, LeaveApplication[].class);

                    if (leaveApplications != null && leaveApplications.length > 0) {
                        leaveRequests.addAll(Arrays.asList(leaveApplications));
                    }
                    // Also covers an array that parsed to nothing, which leads to the same
                    // no-requests message.
                    populateList();

                } else {
                    showMessage(getString(R.string.no_leave_requests_found));
                }

            } catch (Exception e) {
                showMessage(e.getMessage());
            }

        }, error -> {
            DebugLog.logInfo("submit error", "" + error);

            AppUtils.dismissLoadingDialog();
            // Every Volley error is shown as the same generic message, and OK then closes the
            // screen.
            showMessage(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    // Initialize the views
    private void initViews() {
        listView = findViewById(R.id.custom_list_view);
        leaveRequests = new ArrayList<>();
        userSession = ApiEndpoints.getInstance(this);

        // The position is valid because the adapter shows leaveRequests in list order.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LeaveApplication request = leaveRequests.get(position);
            showLeaveRequestDialog(request);
        });
    }

    private void showLeaveRequestDialog(LeaveApplication request) {
        LeaveApproveDialog leaveRequestDialog = LeaveApproveDialog.newInstance(request);
        // The dialog reports back to this activity through onResult and onOkClicked.
        leaveRequestDialog.setListener(this);
        // The dialog is shown through the platform fragment manager, matching this activity's base
        // class.
        leaveRequestDialog.show(getFragmentManager(), "Leave Request Screen");
    }


    // Populate the list
    private void populateList() {
        if (leaveRequests.size() > 0) {
            leaveRequestsAdapter = new LeaveRequestAdapter(this, leaveRequests);
            listView.setAdapter(leaveRequestsAdapter);
        } else {
            showMessage(getString(R.string.no_leave_requests_found));
        }
    }

    private void showMessage(String message) {
        // Passing this as the listener means OK leads to onOkClicked and the screen closes.
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
        if (result instanceof LeaveApplication) {
            LeaveApplication leaveRequest = (LeaveApplication) result;
            // Looks for an entry whose scode matches the result, ignoring case. It then removes
            // the returned object itself, which List.remove matches through equals.
            for(LeaveApplication application : leaveRequests) {
                if(application.getScode().equalsIgnoreCase(leaveRequest.getScode())) {
                    leaveRequests.remove(leaveRequest);
                    // Breaking right after removal keeps the for-each loop from continuing over a
                    // modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }
            // Refreshes the rows. Once the last request is handled the screen closes.
            leaveRequestsAdapter.notifyDataSetChanged();
            if(leaveRequests.size() == 0) {
                closeScreen();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logInfo("Activity", "SaLeaveRequestsListView");

        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

        String message = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();

                JSONObject jsonObject = new JSONObject();
                // Body fields for the LeaveApprovalList array: the organization code, a fixed TID
                // of 1200 and BCT "Student".
                jsonObject.put("OCODE", organizationCode);
                jsonObject.put("TID", 1200);
                jsonObject.put("BCT", "Student");
                jsonArray.put(jsonObject);

                Map<String, String> queryParam = new HashMap<>();
                queryParam.put("LeaveApprovalList", jsonArray.toString());

                // The map's "{key=value}" text is parsed leniently into a JSON object
                JSONObject requestParam = new JSONObject(queryParam.toString());

                fetchLeaveRequests(requestParam);
                // Only the failure branches fall through to the message below.
                return; // Return to avoid showing message.

            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);
    }


}
