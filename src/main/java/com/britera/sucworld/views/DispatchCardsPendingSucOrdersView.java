/*
 * Lists orders waiting to be accepted and lets the user accept them one at a time. onCreate reads
 * the executive id and the cached login's role, then posts a Mode "000" query to cycle2LevelUrl.
 * The records that Gson parses fill the orders list, which is sorted and bound to a
 * PendingOrdersAdapter that reports taps back through onResult. A tap records the order id and
 * posts a Mode "001" status change to misProcessChainUrl. Once the server returns a non-empty
 * result and the user dismisses the success dialog, that order is dropped from the list, and the
 * screen closes when no orders remain.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispatchCardsPendingSucOrdersView extends Activity implements LoadListener {

    private ListView ordersListView;
    private PendingOrdersAdapter ordersAdapter;
    private ApiEndpoints appConfig;
    private String roleId;
    private String executiveId;
    private List<OrderRecord> orders;
    /**
     * Id of the order being accepted. It is set in onResult before the request is sent, so
     * removeAcceptedOrder can find the same record after the success dialog is dismissed. A later
     * tap overwrites it.
     */
    private int selectedOrderId;

    /**
     * Any onOkClicked call closes the screen; this activity is the listener of every OK dialog it
     * shows.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object) {
        // The adapter reports selections here as a NamedValue whose value is the tapped
        // OrderRecord; null returns at once and other types are ignored.
        if (object == null) {
            return;
        }
        if (object instanceof NamedValue) {
            NamedValue selectedOrder = (NamedValue) object;
            OrderRecord orderRecord = (OrderRecord) selectedOrder.getValue();
            // order id
            selectedOrderId = orderRecord.getOrderId();
            // accept order
            acceptOrder(orderRecord.getOCode());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "DispatchCardsPendingSucOrdersView");
        // Extras are read before the login check, so executiveId is set even when the method
        // returns early below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveUniqueID");
        }
        // Without a cached login the method returns before initViews, so no views are bound and no
        // orders are requested. roleId stays null if the cached object is not a LoginUser, and
        // acceptOrder later sends it as RoleID.
        Object loginUserModel = ObjectCache.loadObject("cache_login_information", this);
        if (loginUserModel == null) {
            return;
        }
        if (loginUserModel instanceof LoginUser) {
            roleId = ((LoginUser) loginUserModel).getRoleId();
        }
        // initialize views
        initViews();
        // check network connection status
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray registrationJsonArray = new JSONArray();
            JSONObject orderObject = new JSONObject();
            // The query uses the fixed role id 28 rather than the logged-in role; acceptOrder
            // sends the same 28 as PreRoleid.
            try {
                // role id
                orderObject.put("Roleid", 28);
                // disapatch order mode
                orderObject.put("Mode", "000");
                registrationJsonArray.put(orderObject);
                // request body
                Map<String, String> body = new HashMap<>();
                // The array goes under "OrdersList". The map's text form, e.g.
                // {OrdersList=[{"Roleid":28,"Mode":"000"}]}, is parsed again into the JSONObject
                // that is posted as the body. A failure here lands in the catch, which only prints
                // the stack trace and shows no dialog.
                body.put("OrdersList", registrationJsonArray.toString());
                // calling api
                fetchPendingOrders(new JSONObject(body.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When offline, the OK dialog's onOkClicked closes the screen.
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the acceptance built by acceptOrder. The loading dialog stays up until one of the two
     * listeners fires.
     */
    private void changeOrderStatus(JSONObject request) {
        // loading dialog
        AppUtils.showLoadingDialog(this);
        // logging url
        DebugLog.logInfo("change status orders url ", appConfig.misProcessChainUrl);
        // logging request
        DebugLog.logInfo("change status orders request ", request.toString());
        // call api
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.misProcessChainUrl, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            // logging response
                            DebugLog.logInfo("change status orders Response ", response.toString());
                            // Any non-empty MisProcessChainResult counts as success. getString
                            // throws when the key is absent, which falls to the catch and shows
                            // the exception message. Success goes through showSuccessDialog, whose
                            // OK removes the order locally instead of reloading the list.
                            if (!TextUtils.isEmpty(response.getString("MisProcessChainResult"))) {
                                showSuccessDialog("Order Accepted Successfully");
                            } else {
                                showAlert(getString(R.string.please_try_after_some_time));
                            }
                        } catch (final Exception ex) {
                            DebugLog.logInfo("pending orders response exception", ex.getMessage());
                            ex.printStackTrace();
                            showAlert(ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // dismiss loading dialog
                        AppUtils.dismissLoadingDialog();
                        // getting error message
                        String errorMessage = ErrorMessages.getErrorMessage(error, DispatchCardsPendingSucOrdersView.this);
                        // API failure
                        DebugLog.logInfo("pending orders Response error : ", errorMessage);
                        // Failures of the status change use showAlert rather than showErrorDialog,
                        // so this activity's onOkClicked is not wired to them.
                        showAlert(errorMessage);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // Only the JSON content type is added to the request headers.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // singleton instance
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void closeScreen() {
        DispatchCardsPendingSucOrdersView.this.finish();
    }

    /**
     * Posts the pending-orders query. onCreate is the only caller, so the list is not cleared
     * before results are appended.
     */
    private void fetchPendingOrders(JSONObject request) {
        // loading dialog
        AppUtils.showLoadingDialog(this);
        // logging url
        DebugLog.logInfo("pending orders url ", appConfig.cycle2LevelUrl);
        // logging request
        DebugLog.logInfo("pending orders request ", request.toString());
        // call api
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.cycle2LevelUrl, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            // logging response
                            DebugLog.logInfo("pending orders Response ", response.toString());
                            // GetCycle2LeveResult holds the order list as a JSON string, which
                            // Gson turns into an array; an empty string skips parsing. The local
                            // array shadows the field, so the field is reached through the
                            // qualified this.orders.
                            String results = response.getString("GetCycle2LeveResult");
                            if (!TextUtils.isEmpty(results)) {
                                OrderRecord[] orders = (new Gson()).fromJson(results, OrderRecord[].class);
                                if (orders != null && orders.length > 0) {
                                    for (int i = 0; i < orders.length; i++) {
                                        DispatchCardsPendingSucOrdersView.this.orders.add(orders[i]);
                                    }
                                }
                            }
                            // Runs even when nothing was parsed, so an empty result reaches the
                            // "No Orders Found" dialog, whose OK closes the screen.
                            showOrders();
                        } catch (final Exception ex) {
                            DebugLog.logInfo("pending orders response exception", ex.getMessage());
                            ex.printStackTrace();
                            // show error dialog
                            showErrorDialog(ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // dismiss loading dialog
                        AppUtils.dismissLoadingDialog();
                        // getting error message
                        String errorMessage = ErrorMessages.getErrorMessage(error, DispatchCardsPendingSucOrdersView.this);
                        // API failure
                        DebugLog.logInfo("pending orders Response error : ", errorMessage);
                        // show error dialog
                        showErrorDialog(errorMessage);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // singleton instance
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Must run before any request, because both request methods read URLs from appConfig and
     * fetchPendingOrders appends to orders.
     */
    private void initViews() {
        // list view
        ordersListView = findViewById(R.id.pending_list_item);
        // list of orders
        orders = new ArrayList<>();
        // app configurations
        appConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Builds the Mode "001" status change for the tapped order, with StatusId "1", StatusName
     * "Processing" and role name "Dispatch". executiveId fills EmpID, CreatedBy and ModifiedBy.
     * One date from formatDateMdySlash fills both CreatedOn and ModifiedOn.
     */
    private void acceptOrder(String oCode) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray registrationJsonArray = new JSONArray();
            JSONObject orderObject = new JSONObject();
            String dateCreated = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            try {
                // role name
                orderObject.put("RoleName", "Dispatch");
                // prev role id
                orderObject.put("PreRoleid", 28);
                // dispatch orders mode
                orderObject.put("Mode", "001");
                // order id
                orderObject.put("OrderId", selectedOrderId);
                // employee id
                orderObject.put("EmpID", executiveId);
                // organization code
                orderObject.put("OCode", oCode);
                // role id
                orderObject.put("RoleID", roleId);
                // status id
                orderObject.put("StatusId", "1");
                // status name
                orderObject.put("StatusName", "Processing");
                // created by
                orderObject.put("CreatedBy", executiveId);
                // created on
                orderObject.put("CreatedOn", dateCreated);
                // modified by
                orderObject.put("ModifiedBy", executiveId);
                // modified on
                orderObject.put("ModifiedOn", dateCreated);
                // is deleted flag
                orderObject.put("IsDeleted", "0");
                // comments
                orderObject.put("Comments", "");
                registrationJsonArray.put(orderObject);
                // request body
                Map<String, String> body = new HashMap<>();
                // This body is keyed "Cycle2" and then parsed again from the map's text, the same
                // way as in onCreate.
                body.put("Cycle2", registrationJsonArray.toString());
                // change order status
                changeOrderStatus(new JSONObject(body.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    private void showOrders() {
        if (orders != null && orders.size() > 0) {
            // The list is sorted in place before binding, so row order follows IndexComparator.
            // Setting this activity as the adapter callback routes taps to onResult.
            Collections.sort(orders, new IndexComparator());
            ordersAdapter = new PendingOrdersAdapter(this, orders);
            // listener
            ordersAdapter.setCallback(this);
            ordersListView.setAdapter(ordersAdapter);
        } else {
            // show error dialog
            showErrorDialog("No Orders Found");
        }
    }

    /**
     * Every error dialog passes this activity as its listener, so its OK finishes the screen.
     */
    private void showErrorDialog(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The order is removed only after the user confirms the success dialog.
                removeAcceptedOrder();
            }
        });
        builder.show();
    }

    /**
     * Removes the first order whose id equals selectedOrderId and refreshes the adapter; if no id
     * matches, the list is left as it is. For example, with two orders, accepting one leaves one
     * row, and accepting the second empties the list and finishes the screen.
     */
    private void removeAcceptedOrder() {
        OrderRecord orderRecord = null;
        for (OrderRecord order : orders) {
            if (order.getOrderId() == selectedOrderId) {
                orderRecord = order;
                break;
            }
        }

        if (orderRecord != null) {
            orders.remove(orderRecord);
            ordersAdapter.notifyDataSetChanged();
        }

        if (orders != null && orders.size() == 0) {
            // close screen
            closeScreen();
        }
    }
}
