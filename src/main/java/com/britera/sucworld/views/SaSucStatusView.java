/*
 * Shows how far one order has moved through a fixed set of role steps, as coloured status rows and
 * a completion percentage. onCreate reads the order ID and posts it to the accounts-cycle
 * endpoint. That response sets accountStatus and then starts a second post to the process-status
 * endpoint, whose entries fill processStatusList. Only after the second response does refreshView
 * merge both results into processItems, add the rows and compute the percentage, so the two
 * requests always run one after the other. Network, service and connectivity failures each end in
 * an OK message dialog.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.RoleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.CustomCircleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaSucStatusView extends Activity implements LoadListener {

    /**
     * Shows the completion percentage as text such as "35%".
     */
    private TextView completionText;

    /**
     * Order ID from the "OrderID" extra; stays 0 when the activity was started without extras.
     */
    private int orderId;

    /**
     * Role rows built by CommonUtils.buildUserRoles; updateStatuses overwrites their status text
     * and status ID in place, and addStatusViews draws them.
     */
    private List<RoleInfo> processItems;

    /**
     * Container that receives one inflated row per shown role.
     */
    private LinearLayout statusLayout;

    private ApiEndpoints serviceUrls;

    /**
     * Statuses parsed from the process-status response; filled once per screen, and left empty if
     * that response had no usable result.
     */
    private List<RoleInfo> processStatusList;

    /**
     * Accounts step status taken from field Root1 of the first accounts result: 1 means
     * processing, 2 completed, and anything else, including the default 0, pending.
     */
    private int accountStatus = 0;

    /**
     * Percentage total set by updateStatuses and shown in completionText.
     */
    private int completionPercent = 0;

    private void close() {
        finish();
    }

    /**
     * Posts the order to the accounts endpoint and, on any successful HTTP reply, chains to
     * requestProcessStatus.
     */
    private void requestAccountStatus(JSONObject params) {
        DebugLog.logInfo("get accounts status URL ", serviceUrls.accountCycle2Url);
        DebugLog.logInfo("get accounts status request ", params.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.accountCycle2Url,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                // A missing result key, unparsable JSON or an empty array leaves accountStatus at
                // its default, so the accounts step shows pending.
                try {
                    DebugLog.logInfo("get accounts status response ", response.toString());
                    String responseText = response.getString("GetAccountCycle2ByOcodeResult");
                    if (!TextUtils.isEmpty(responseText)) {
                        JSONArray array = new JSONArray(responseText);
                        if (array.length() > 0) {
                            JSONObject object = array.getJSONObject(0);
                            accountStatus = object.getInt("Root1");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.logInfo("get accounts response ", e.getMessage());
                }
                // Runs after the try block, so the process-status request still goes out when the
                // accounts result could not be read.
                requestProcessStatus();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get accounts status response ", error.getMessage());
                AppUtils.dismissLoadingDialog();
                // This activity is passed as the dialog's LoadListener, and its onOkClicked finishes
                // the screen.
                showMessage(getString(R.string.webservice_error_found));
            }
        }) {
            // Marks the posted body as UTF-8 JSON; the process-status request sets the same
            // header.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Builds the same order-ID body as onCreate and sends it to the process-status endpoint;
     * without a connection it shows the offline message, which closes the screen once dismissed.
     */
    private void requestProcessStatus() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject posObj = new JSONObject();
            JSONArray posArray = new JSONArray();
            try {
                posObj.put("OrderID", orderId);
                posArray.put(posObj);
                // The order ID sits in a one-element JSON array under "Cycle2StatusReport", and
                // the map's string form is then parsed into the JSONObject sent as the body.
                Map<String, String> params = new HashMap<>();
                params.put("Cycle2StatusReport", posArray.toString());
                JSONObject parameters = new JSONObject(params.toString());
                fetchProcessStatus(parameters);
            } catch (Exception e) {
                // If building the body fails, no request is sent and no status rows are ever
                // added.
                e.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the order to the process-status endpoint and calls refreshView once the reply arrives,
     * whether or not its content parsed.
     */
    private void fetchProcessStatus(JSONObject params) {
        DebugLog.logInfo("get suc process status URL ", serviceUrls.processStatusCycle2Url);
        DebugLog.logInfo("get suc process status request ", params.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.processStatusCycle2Url,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get suc process status response ", response.toString());
                    // The result is a JSON string holding an array; Gson maps each element to a
                    // RoleInfo.
                    String responseText = response.getString("GetProcessStatusReportCycle2ByOcodeResult");
                    if (!TextUtils.isEmpty(responseText)) {
                        Gson gson = new Gson();
                        RoleInfo[] list = gson.fromJson(
                                responseText, RoleInfo[].class);
                        if (list != null && list.length > 0) {
                            for (int i = 0; i < list.length; i++) {
                                // Entries are appended, not replaced; the list starts empty and
                                // this request runs once per screen.
                                processStatusList.add(list[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.logInfo("get suc process status response ", e.getMessage());
                }
                refreshView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get suc process status response ", error.getMessage());
                AppUtils.dismissLoadingDialog();
                showMessage(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Creates processStatusList and resolves serviceUrls, both of which the request callbacks use.
     */
    private void initViews() {
        processItems = CommonUtils.buildUserRoles();
        completionText = (TextView) findViewById(R.id.process_completion_value_field);
        statusLayout = (LinearLayout) findViewById(R.id.order_status_layout_field);
        serviceUrls = ApiEndpoints.getInstance(this);
        processStatusList = new ArrayList<>();
    }

    private void refreshView() {
        updateStatuses();
    }

    /**
     * Every error and offline message in this screen goes through this dialog.
     */
    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Merges the two server results into processItems, draws the rows, then sums the percentage;
     * it relies on accountStatus and processStatusList already holding their final values.
     */
    private void updateStatuses() {
        for (int i = 0; i < processItems.size(); i++) {
            RoleInfo item = processItems.get(i);
            // Only the first item named "Accounts Clearance", compared without case, takes
            // accountStatus; the loop stops after it.
            if (item.getRoleName().equalsIgnoreCase("Accounts Clearance")) {
                String roleStatus;
                if (accountStatus == 1) {
                    roleStatus = getString(R.string.processing);
                } else if (accountStatus == 2) {
                    roleStatus = getString(R.string.completed);
                } else {
                    roleStatus = getString(R.string.pending);
                }
                item.setStatus(roleStatus);
                item.setStatusId(accountStatus);
                processItems.set(i, item);
                break;
            }
        }
        // For each fetched status every role is visited: a shown role with the same role ID and a
        // non-null status ID takes that ID and its text, while a hidden role is set to pending
        // with ID 0. When no statuses were fetched this loop does nothing, and roles other than
        // accounts keep the status buildUserRoles gave them.
        for (RoleInfo status : processStatusList) {
            for (int i = 0; i < processItems.size(); i++) {
                RoleInfo item = processItems.get(i);
                if (item.getShown()) {
                    // Example: a fetched entry with role ID 12 and status 2 turns the shown role
                    // 12 to completed; with status 1 it becomes processing, and with 0 or 3 it
                    // becomes pending.
                    if (item.getRoleId() == status.getRoleId() && status.getStatusId() != null) {
                        item.setStatusId(status.getStatusId());
                        String roleStatus;
                        if (status.getStatusId() == 1) {
                            roleStatus = getString(R.string.processing);
                        } else if (status.getStatusId() == 2) {
                            roleStatus = getString(R.string.completed);
                        } else {
                            roleStatus = getString(R.string.pending);
                        }
                        item.setStatus(roleStatus);
                    }
                } else {
                    item.setStatusId(0);
                    String roleStatus = getString(R.string.pending);
                    item.setStatus(roleStatus);
                }
                processItems.set(i, item);
            }
        }
        // Rows are added before the sum, using the statuses just merged.
        addStatusViews();
        if (completionPercent == 2) {
            completionPercent = 5;
        } else {
            completionPercent = 0;
        }
        // Only shown roles with status ID 2 count: roles 28, 17, 12 and 16 add 5 each, and every
        // other role adds 10. Example: completed shown roles 12, 16 and 5 give 5 + 5 + 10 = 20,
        // shown as "20%" on the first call, where the total starts at 0.
        for (RoleInfo item : processItems) {
            if (item.getShown()) {
                if (item.getStatusId() != null
                        && item.getStatusId() == 2) {
                    if (item.getRoleId() == 28
                            || item.getRoleId() == 17
                            || item.getRoleId() == 12
                            || item.getRoleId() == 16) {
                        completionPercent += 5;
                    } else {
                        completionPercent += 10;
                    }
                }
            }
        }
        completionText.setText(completionPercent + "%");
    }

    /**
     * Inflates one row per shown role and appends it to statusLayout; hidden roles get no row.
     */
    private void addStatusViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < processItems.size(); i++) {
            RoleInfo  item = processItems.get(i);
            if (item.getShown()) {
                View view = inflater.inflate(R.layout.sa_suc_status_list_items, null, false);
                TextView nameText = (TextView) view.findViewById(R.id.role_name_field);
                CustomCircleView statusDot = (CustomCircleView) view.findViewById(R.id.process_status_dot_field);
                TextView statusText = (TextView) view.findViewById(R.id.process_status_field);
                nameText.setText(item.getRoleName());
                // The colour is chosen by comparing the status text with the processing and
                // completed strings, so it depends on updateStatuses having set exactly those
                // resource texts; any other text, including pending, is drawn red.
                String status = item.getStatus();
                int color = Color.RED;
                if (status.equalsIgnoreCase(getString(R.string.processing))) {
                    statusDot.setCircleStrokeColor(Color.parseColor("#FF8C00"));
                    statusDot.setCircleFillColor(Color.parseColor("#FF8C00"));
                    // The dot and the status text share one colour: orange for processing, light
                    // green for completed.
                    color = Color.parseColor("#FF8C00");
                } else if (status.equalsIgnoreCase(getString(R.string.completed))) {
                    statusDot.setCircleStrokeColor(Color.parseColor("#66ff66"));
                    statusDot.setCircleFillColor(Color.parseColor("#66ff66"));
                    color = Color.parseColor("#66ff66");
                } else {
                    statusDot.setCircleStrokeColor(Color.RED);
                    statusDot.setCircleFillColor(Color.RED);
                }
                statusText.setTextColor(color);
                statusText.setText(item.getStatus());
                statusLayout.addView(view);
            }
        }
    }

    @Override
    public void onResult(Object obj) {

    }

    @Override
    public void onOkClicked() {
        close();
    }

    /**
     * Reads the order ID, prepares the views and state, then starts the accounts request, which in
     * turn triggers the process-status request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_suc_status_view);
        DebugLog.logInfo("Activity", "SaSucStatusView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getInt("OrderID");
        }
        // Must come before the request, because the callbacks need serviceUrls and
        // processStatusList.
        initViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject posObj = new JSONObject();
            JSONArray posArray = new JSONArray();
            try {
                // Same body shape as requestProcessStatus: the order ID in a one-element array
                // under "Cycle2StatusReport".
                posObj.put("OrderID", orderId);
                posArray.put(posObj);
                Map<String, String> params = new HashMap<>();
                params.put("Cycle2StatusReport", posArray.toString());
                JSONObject parameters = new JSONObject(params.toString());
                requestAccountStatus(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a connection neither request runs, and the offline message closes the screen
            // when dismissed.
            showMessage(getString(R.string.internet_fail));
        }
    }
}
