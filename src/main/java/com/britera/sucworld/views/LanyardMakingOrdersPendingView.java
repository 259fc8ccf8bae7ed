/*
 * Lists pending lanyard making orders and lets the user accept one. onCreate reads the executive
 * id from the intent and the role id from the cached login, then posts a Mode request to the
 * cycle-2 level URL. fetchPendingOrders parses the reply into orders, and showOrderList sorts the
 * list and binds it to the adapter. onResult, the callback handed to that adapter, stores orderId
 * and calls acceptOrder, which posts a Processing status through sendStatusChange. After the
 * success dialog's OK, removeCompletedOrder drops the matching row and closes the screen once the
 * list is empty.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IndexComparator;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.PendingOrdersAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** This class represents the lanyard making pending orders screen view */
public class LanyardMakingOrdersPendingView extends Activity implements LoadListener {

    private ListView ordersListView;
    /**
     * Read from the ExecutiveUniqueID extra. If the extra is absent it stays null, and
     * JSONObject.put then leaves EmpID, CreatedBy and ModifiedBy out of the accept request.
     */
    private String executiveId;
    private PendingOrdersAdapter ordersAdapter;
    private List<OrderRecord> orders;
    private ApiEndpoints serverConfig;
    private String roleId;
    /**
     * Id of the order being accepted, set in onResult before acceptOrder. It is sent in the
     * request and later read by removeCompletedOrder to find the row, so it must keep that value
     * until the success dialog's OK is pressed.
     */
    private int orderId;

    /**
     * Posts the accept request to the process-chain URL. A non-empty MisProcessChainResult counts
     * as success and opens the success dialog. An empty result or a failed request shows a plain
     * alert, so the screen stays open for another try. A missing key throws JSONException, and its
     * message is shown.
     */
    private void sendStatusChange(JSONObject requestData) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("change status orders url ", serverConfig.misProcessChainUrl);
        DebugLog.logInfo("change status orders request ", requestData.toString());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, serverConfig.misProcessChainUrl, requestData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first so the loading dialog closes on every branch below, including
                // the exception path.
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("change status orders Response ", response.toString());
                    String statusResult = response.getString("MisProcessChainResult");
                    if (!TextUtils.isEmpty(statusResult)) {
                        showSuccessDialog("Order Accepted Successfully");
                    } else {
                        // failed to accept
                        showAlertMessage(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("pending orders response exception", e.getMessage());
                    e.printStackTrace();
                    showAlertMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errMsg = ErrorMessages.getErrorMessage(error, LanyardMakingOrdersPendingView.this);
                DebugLog.logInfo("pending orders Response error : ", errMsg);
                showAlertMessage(errMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(req);
    }


    private void closeScreen() {
        finish();
    }

    /**
     * Loads pending orders from the cycle-2 level URL. Every failure goes through
     * showRetryMessage, whose OK ends the screen, because there is nothing to work on without the
     * list. This covers network errors and a missing or malformed GetCycle2LeveResult.
     */
    private void fetchPendingOrders(JSONObject requestData) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("pending orders url ", serverConfig.cycle2LevelUrl);
        DebugLog.logInfo("pending orders request ", requestData.toString());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, serverConfig.cycle2LevelUrl, requestData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("pending orders Response ", response.toString());
                    // The result is a JSON array carried inside a string, so Gson parses that
                    // string again into OrderRecord objects.
                    String logInfoArray = response.getString("GetCycle2LeveResult");
                    if (!TextUtils.isEmpty(logInfoArray)) {
                        OrderRecord[] objInfoArray = new Gson().fromJson(logInfoArray, OrderRecord[].class);
                        if (objInfoArray != null && objInfoArray.length > 0) {
                            for (int i = 0; i < objInfoArray.length; i++) {
                                orders.add(objInfoArray[i]);
                            }
                        }
                    }
                    // Runs even when the result is blank, so an empty reply reaches the No Orders
                    // Found message.
                    showOrderList();
                } catch (Exception e) {
                    DebugLog.logInfo("pending orders response exception", e.getMessage());
                    e.printStackTrace();
                    showRetryMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errMsg = ErrorMessages.getErrorMessage(error, LanyardMakingOrdersPendingView.this);
                DebugLog.logInfo("pending orders Response error : ", errMsg);
                showRetryMessage(errMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Must run before any fetch, since it creates the orders list and the endpoint config that the
     * request and removal methods read.
     */
    private void bindViews() {
        ordersListView = (ListView) findViewById(R.id.pending_list_item);
        orders = new ArrayList<OrderRecord>();
        serverConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Builds a one-element Cycle2 array that moves the chosen order to Processing (StatusId 1,
     * Mode 10, PreRoleid 24) and sends it. Created and modified fields share one timestamp and the
     * executive id. A JSONException is only printed, so no request is sent and no dialog appears.
     */
    private void acceptOrder(String orderCode) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jObject = new JSONObject();
            String currentDateTime = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            String roleName = "Lanyard Making";
            int pRoleId = 24;
            int mode = 10;
            try {
                jObject.put("RoleName", roleName);
                jObject.put("PreRoleid", pRoleId);
                jObject.put("Mode", mode);
                jObject.put("OrderId", orderId);
                jObject.put("EmpID", executiveId);
                jObject.put("OCode", orderCode);
                jObject.put("RoleID", roleId);
                jObject.put("StatusId", "1");
                jObject.put("StatusName", "Processing");
                jObject.put("CreatedBy", executiveId);
                jObject.put("CreatedOn", currentDateTime);
                jObject.put("ModifiedBy", executiveId);
                jObject.put("ModifiedOn", currentDateTime);
                jObject.put("IsDeleted", "0");
                jObject.put("Comments", "");
                jsonArray.put(jObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Cycle2", jsonArray.toString());
                // HashMap.toString renders the single entry as {Cycle2=[...]}, and that text is
                // parsed back into the JSONObject sent as the body.
                JSONObject jsonObject = new JSONObject(params.toString());
                sendStatusChange(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, nothing is sent, and this dialog's OK closes the whole screen.
            showRetryMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * A null or empty list goes to the No Orders Found dialog instead of being bound.
     */
    private void showOrderList() {
        if (orders != null && orders.size() > 0) {
            // Sort the orders
            Collections.sort(orders, new IndexComparator());
            ordersAdapter = new PendingOrdersAdapter(LanyardMakingOrdersPendingView.this, orders);
            ordersAdapter.setCallback(LanyardMakingOrdersPendingView.this);
            ordersListView.setAdapter(ordersAdapter);
        } else {
            showRetryMessage("No Orders Found");
        }
    }

    /**
     * Passes this activity as the dialog's listener. Its onOkClicked finishes the activity, so
     * this is used where the screen cannot go on.
     */
    private void showRetryMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showAlertMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * The accepted row is removed only from the OK handler, so it stays visible until the user
     * acknowledges.
     */
    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeCompletedOrder();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the first row whose order id equals orderId and refreshes the adapter. For example,
     * with rows 7 and 9 and orderId 9, only row 7 remains. If no row matches, nothing is removed.
     * Once the list is empty the screen closes.
     */
    private void removeCompletedOrder() {
        OrderRecord orderToDelete = null;
        for (OrderRecord ordersRecord : orders) {
            if (ordersRecord.getOrderId().intValue() == orderId) {
                orderToDelete = ordersRecord;
                break;
            }
        }

        if (orderToDelete != null) {
            orders.remove(orderToDelete);
            ordersAdapter.notifyDataSetChanged();
        }

        if (orders != null && orders.size() == 0) {
            // No records found close screen
            closeScreen();
        }
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * Ignores null and anything that is not a NamedValue. The NamedValue's value is cast to
     * OrderRecord, so a different value type would throw ClassCastException. orderId is stored
     * before acceptOrder so that the later removal can match it.
     */
    @Override
    public void onResult(Object data) {
        if (data == null) {
            return;
        }

        if (data instanceof NamedValue) {
            NamedValue nameValue = (NamedValue) data;
            OrderRecord orderRecord = (OrderRecord) nameValue.getValue();
            orderId = orderRecord.getOrderId();
            acceptOrder(orderRecord.getOCode());
        }
    }

    /**
     * Setup order matters: extras and the cached login are read first, then bindViews creates the
     * list and config, and only then does the fetch start. Without a cached login the method
     * returns early, leaving the views unbound and nothing loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "LanyardMakingOrdersPendingView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
           executiveId = extras.getString("ExecutiveUniqueID");
        }

        Object obj = ObjectCache.loadObject("cache_login_information", this);
        if (obj == null) {
            return;
        }

        if (obj instanceof LoginUser) {
            LoginUser user = (LoginUser) obj;
            // If the cached object is another type, roleId stays null and RoleID is dropped from
            // the accept request.
            roleId = user.getRoleId();
        }

        bindViews();

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);

        if (isNetworkAvailable) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jObject = new JSONObject();
            try {
                // Mode is sent here as the string 10 inside a one-element OrdersList array,
                // wrapped the same way as the Cycle2 body.
                jObject.put("Mode", "10");
                jsonArray.put(jObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("OrdersList", jsonArray.toString());
                JSONObject jsonObject = new JSONObject(params.toString());
                fetchPendingOrders(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showRetryMessage(getString(R.string.internet_fail));
        }
    }
}
