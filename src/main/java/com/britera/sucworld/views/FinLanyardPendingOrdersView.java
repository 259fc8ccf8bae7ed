/*
 * Fetches pending orders with the same Mode 10 body as the completed list but from ordersListUrl,
 * then binds them to a PendingOrdersAdapter that calls back into onResult. An accept sets the
 * shared orderId field and runs requestStatusChange, which builds a Mode 11 Cycle2Status body
 * dated today and posts it to changeStatusUrl. Any non-empty ChangeStatusResult counts as success;
 * confirming the success dialog removes the order with that id from the list and closes the screen
 * once the list is empty.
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

/**
 * Lists pending orders. The adapter reports an accept through onResult, which posts a status
 * change. After the success dialog is confirmed, the order is dropped from the list locally.
 * List-fetch errors use showErrorDialog, which passes this activity as the dialog's LoadListener
 * (onOkClicked finishes it). Status-change errors use showAlert without a listener, so the screen
 * stays open.
 */
public class FinLanyardPendingOrdersView extends Activity implements LoadListener {

    private ListView listView;
    private List<OrderRecord> orders;
    private PendingOrdersAdapter adapter;
    private ApiEndpoints apiUrls;
    /**
     * Sent as ChangePerson on status changes; null when the intent carries no extras.
     */
    private String executiveId;
    /**
     * Id of the order most recently accepted; set in onResult and read both when building the
     * request and when the success dialog is confirmed, so it must still name that order by then.
     */
    private int orderId;

    /**
     * Shows a loading dialog, posts the status body to changeStatusUrl, and dismisses the dialog
     * first in both callbacks.
     */
    private void changeOrderStatus(JSONObject statusRequest) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("change status orders url ", apiUrls.changeStatusUrl);
        DebugLog.logInfo("change status orders request ", statusRequest.toString());
        JsonObjectRequest statusChangeRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.changeStatusUrl, statusRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("change status orders Response ", response.toString());
                    String status = response.getString("ChangeStatusResult");
                    // The result value is not inspected beyond being non-empty; an empty string
                    // counts as failure and leaves the list as it is.
                    if (!TextUtils.isEmpty(status)) {
                        showSuccessDialog("Order Accepted Successfully");
                    } else {
                        showAlert(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("pending orders response exception", e.getMessage());
                    e.printStackTrace();
                    // A missing ChangeStatusResult key throws and reaches here; the alert has no
                    // listener, so the user stays on the same list and can retry.
                    showAlert(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinLanyardPendingOrdersView.this);
                DebugLog.logInfo("pending orders Response error : ", errorMessage);
                showAlert(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(statusChangeRequest);
    }

    private void closeView() {
        finish();
    }

    private void fetchPendingOrders(JSONObject ordersListRequest) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("pending orders url ", apiUrls.ordersListUrl);
        DebugLog.logInfo("pending orders request ", ordersListRequest.toString());
        JsonObjectRequest orderListRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.ordersListUrl, ordersListRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("pending orders Response ", response.toString());
                    // getString fails when the key is absent, and the catch shows the message in
                    // the dialog that finishes the screen.
                    String data = response.getString("GetOrdersListResult");
                    if (!TextUtils.isEmpty(data)) {
                        Gson parser = new Gson();
                        // The result is a JSON array held in a string, so Gson parses it again
                        // into OrderRecord objects that are appended to the list created in
                        // initViews.
                        OrderRecord[] fetchedOrders = parser.fromJson(data, OrderRecord[].class);
                        if (fetchedOrders != null && fetchedOrders.length > 0) {
                            for (int i = 0; i < fetchedOrders.length; i++) {
                                orders.add(fetchedOrders[i]);
                            }
                        }
                    }
                    showOrders();
                } catch (Exception e) {
                    DebugLog.logInfo("pending orders response exception", e.getMessage());
                    e.printStackTrace();
                    showErrorDialog(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinLanyardPendingOrdersView.this);
                DebugLog.logInfo("pending orders Response error : ", errorMessage);
                showErrorDialog(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(orderListRequest);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.pending_list_item);
        // The list is created here, before any fetch, because the fetch callback, the adapter and
        // removeOrderFromList all work on this same instance.
        orders = new ArrayList<>();
        apiUrls = ApiEndpoints.getInstance(this);
    }

    private void requestStatusChange() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray ordersList = new JSONArray();
            JSONObject order = new JSONObject();
            // Today's date, formatted by CommonUtils, is sent as ChangeDate.
            String today = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            try {
                order.put("Mode", "11");
                order.put("OrderId", orderId);
                order.put("ChangeDate", today);
                order.put("ChangePerson", executiveId);
                ordersList.put(order);

                // As in onCreate, HashMap.toString gives {Cycle2Status=[...]} and the JSONObject
                // parser reads = as a key separator, so Cycle2Status arrives as an array holding
                // one status object.
                HashMap payload = new HashMap();
                payload.put("Cycle2Status", ordersList.toString());

                JSONObject ordersListRequest = new JSONObject(payload.toString());
                changeOrderStatus(ordersListRequest);
            } catch (Exception e) {
                // A failure here only prints the stack trace: no request goes out and no dialog
                // appears.
                e.printStackTrace();
            }
        } else {
            // Unlike the other status-change failures, losing the network here uses the closing
            // dialog, so confirming it finishes the screen.
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    private void showOrders() {
        if (orders != null && orders.size() > 0) {
            Collections.sort(orders, new IndexComparator());
            adapter = new PendingOrdersAdapter(this, orders);
            // Without this callback the adapter's accept events would never reach onResult.
            adapter.setCallback(this);
            listView.setAdapter(adapter);
        } else {
            // An empty fetch result is treated as an error, and the screen closes once the dialog
            // is confirmed.
            showErrorDialog("No Orders Found");
        }
    }

    private void showErrorDialog(String error) {
        DialogUtils.showOkDialog(this, error, this);
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void showSuccessDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.dialog_message));
        dialog.setMessage(message);
        // Removal waits for this button; dismissing the dialog another way, such as with the back
        // button, leaves the accepted order in the list.
        dialog.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeOrderFromList();
            }
        });
        dialog.show();
    }

    /**
     * Finds the first record whose id matches orderId, removes it and refreshes the adapter that
     * shares this list. When nothing matches, the list is untouched but the empty check still
     * runs. Example: with one order left, removing it drops the size to 0 and the screen finishes.
     */
    private void removeOrderFromList() {
        OrderRecord orderToRemove = null;
        for (OrderRecord order : orders) {
            if (order.getOrderId() == orderId) {
                orderToRemove = order;
                break;
            }
        }
        if (orderToRemove != null) {
            orders.remove(orderToRemove);
            adapter.notifyDataSetChanged();
        }
        if (orders != null && orders.size() == 0) {
            closeView();
        }
    }

    @Override
    public void onResult(Object object) {
        // A null result is ignored, and so is any object that is not a NamedValue.
        if (object == null) {
            return;
        }
        if (object instanceof NamedValue) {
            NamedValue parcel = (NamedValue) object;
            // The cast assumes the adapter puts the tapped row's OrderRecord in the NamedValue
            // value.
            OrderRecord order = (OrderRecord) parcel.getValue();
            orderId = order.getOrderId();
            requestStatusChange();
        }
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "FinLanyardPendingOrdersView");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Stored as executiveId here but read from the ExecutiveUniqueID extra.
            executiveId = bundle.getString("ExecutiveUniqueID");
        }
        initViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray ordersList = new JSONArray();
            JSONObject order = new JSONObject();
            try {
                order.put("Mode", "10");
                ordersList.put(order);

                HashMap payload = new HashMap();
                payload.put("OrdersList", ordersList.toString());

                JSONObject ordersListRequest = new JSONObject(payload.toString());
                fetchPendingOrders(ordersListRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }
}
