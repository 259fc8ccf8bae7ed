/*
 * Lists the orders waiting on the finance department and lets the user accept them one at a time.
 * onCreate reads the executive id, then posts a Mode "00" request to the orders list URL. The
 * returned OrderRecords are appended to ordersList, sorted with IndexComparator and shown through
 * a PendingOrdersAdapter whose callback is this activity. When the adapter reports a row through
 * onResult, the order's id goes into orderId and acceptOrder posts a Mode "01" status change
 * stamped with today's date and the executive id. After a successful change, the OK button on the
 * success dialog removes that order from the list and closes the screen once the list is empty.
 * Load failures use an OK dialog that finishes the activity, while failures to accept only show an
 * alert, so the list stays open.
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
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.PendingOrdersAdapter;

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

/**
 * Lists pending orders and lets the finance department accept them
 */
public class FinDeptPendingSucOrdersView extends Activity implements LoadListener {

    private ListView listView;
    private PendingOrdersAdapter adapter;
    /**
     * Created empty in initViews and only appended to by the load response, then shared with the
     * adapter so removals show after notifyDataSetChanged.
     */
    private List<OrderRecord> ordersList;

    private ApiEndpoints config;

    /**
     * Taken from the launching intent and sent as ChangePerson with each accepted order; it stays
     * null when no extras were passed.
     */
    private String executiveId;
    /**
     * Holds the id of the order most recently chosen in onResult; both acceptOrder and
     * removeCompletedOrder read it, so it must not change between sending the request and pressing
     * OK on the success dialog.
     */
    private int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_dept_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "FinDeptPendingSucOrdersView");

        Bundle data = getIntent().getExtras();
        if (null != data) {
            executiveId = data.getString("ExecutiveUniqueID");
        }

        // Runs before the request because fetchPendingOrders needs config and the response handler
        // appends to ordersList.
        initViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray list = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("Mode", "00");
                list.put(jsonObject);

                // Reparsing the map's text form gives a JSON object whose OrdersList key carries
                // the one-element list holding {"Mode":"00"}.
                Map map = new HashMap();
                map.put("OrdersList", list.toString());
                JSONObject mObject = new JSONObject(map.toString());

                fetchPendingOrders(mObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // showErrorWithRetry passes this activity as the LoadListener, and its onOkClicked
            // finishes the screen.
            showErrorWithRetry(getString(R.string.internet_fail));
        }
    }

    private void fetchPendingOrders(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("pending orders url ", config.ordersListUrl);
        DebugLog.logInfo("pending orders request ", jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(1 /* POST */, config.ordersListUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("pending orders Response ", response.toString());

                            String objString = response.getString("GetOrdersListResult");

                            // Empty result text skips parsing and leaves ordersList empty, so
                            // showOrders then reports "No Orders Found".
                            if (!TextUtils.isEmpty(objString)) {
                                OrderRecord[] list = new Gson().fromJson(objString, OrderRecord[].class);
                                if (list != null) {
                                    if (list.length > 0) {
                                        for (int i = 0; i < list.length; i++) {
                                            ordersList.add(list[i]);
                                        }
                                    }
                                }
                            }

                            // Called after parsing in every case that does not throw, so an empty
                            // result still reaches the no-orders branch.
                            showOrders();
                        } catch (Exception e) {
                            DebugLog.logInfo("pending orders response exception", e.getMessage());
                            e.printStackTrace();
                            // A parsing failure uses the dialog whose OK finishes the screen,
                            // because there is no list to show.
                            showErrorWithRetry(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinDeptPendingSucOrdersView.this);
                DebugLog.logInfo("pending orders Response error : ", errorMessage);
                showErrorWithRetry(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.pending_list_item);
        ordersList = new ArrayList<>();

        config = ApiEndpoints.getInstance(this);
    }

    private void finishView() {
        finish();
    }

    private void acceptOrder() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray list = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // Today's date is taken at the moment of accepting and sent as ChangeDate in the
            // format CommonUtils.formatDateMdySlash produces.
            String currentDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());

            try {
                jsonObject.put("OrderId", orderId);
                // Mode "01" is the accept action on the status endpoint, with Show fixed at 1, and
                // the record is wrapped under Cycle2Status the same way the list request wraps
                // OrdersList.
                jsonObject.put("Mode", "01");
                jsonObject.put("ChangeDate", currentDate);
                jsonObject.put("ChangePerson", executiveId);
                jsonObject.put("Show", 1);
                list.put(jsonObject);

                Map map = new HashMap();
                map.put("Cycle2Status", list.toString());
                JSONObject mObject = new JSONObject(map.toString());

                changeOrderStatus(mObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorWithRetry(getString(R.string.internet_fail));
        }
    }

    private void changeOrderStatus(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("change status orders url ", config.changeStatusUrl);
        DebugLog.logInfo("change status orders request ", jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(1 /* POST */, config.changeStatusUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("change status orders Response ", response.toString());

                            String objString = response.getString("ChangeStatusResult");

                            // Any non-empty ChangeStatusResult counts as success; its content is
                            // not checked.
                            if (!TextUtils.isEmpty(objString)) {
                                showSuccessDialog("Order Accepted Successfully");
                            } else {
                                showAlert(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("pending orders response exception", e.getMessage());
                            e.printStackTrace();
                            // Failures here use a plain alert rather than the finishing dialog, so
                            // the list stays open and the user can try the same order again.
                            showAlert(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinDeptPendingSucOrdersView.this);
                DebugLog.logInfo("pending orders Response error : ", errorMessage);
                showAlert(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showOrders() {
        if (null != ordersList && ordersList.size() > 0) {
            // Sorting happens before the adapter is built, so the row positions the adapter
            // reports follow IndexComparator's order.
            Collections.sort(ordersList, new IndexComparator());
            adapter = new PendingOrdersAdapter(FinDeptPendingSucOrdersView.this, ordersList);
            adapter.setCallback(this);
            listView.setAdapter(adapter);
        } else {
            // With nothing to show, the finishing dialog is used, so pressing OK leaves the
            // screen.
            showErrorWithRetry("No Orders Found");
        }
    }

    private void showErrorWithRetry(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The order is dropped only after the user dismisses the success dialog,
                        // not when the response arrives.
                        removeCompletedOrder();
                    }
                });
        builder.show();
    }

    private void removeCompletedOrder() {
        OrderRecord record = null;
        // Matches on orderId and takes the first hit; if no row matches, the list is left alone
        // but the empty check below still runs.
        for(OrderRecord orderRecord : ordersList) {
            if(orderRecord.getOrderId() == orderId) {
                record = orderRecord;
                break;
            }
        }

        if(null != record) {
            ordersList.remove(record);
            adapter.notifyDataSetChanged();
        }

        // Accepting the last remaining order closes the screen.
        if(null != ordersList && ordersList.size() == 0) {
            finishView();
        }
    }

    @Override
    public void onOkClicked() {
        finishView();
    }

    @Override
    public void onResult(Object result) {
        // Null results and any type other than NamedValue are ignored; a NamedValue must wrap an
        // OrderRecord, since its value is cast straight to one.
        if (null == result) {
            return;
        }

        if (result instanceof NamedValue) {
            NamedValue value = (NamedValue) result;
            orderId = ((OrderRecord) value.getValue()).getOrderId();
            // The order id is stored first because acceptOrder and the later removal both read the
            // field rather than taking a parameter.
            acceptOrder();
        }
    }
}
