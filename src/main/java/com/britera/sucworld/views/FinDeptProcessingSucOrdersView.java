/*
 * Fetches a list of orders from the server and shows them in a list, opening a detail screen for
 * the tapped order. onCreate reads the executive ID and sets up the list and endpoint config, and
 * each onStart calls loadOrders. loadOrders builds the request body and hands it to fetchOrders,
 * whose Volley callbacks parse the reply and call showOrders. The orders list is shared by the
 * network callback, the adapter and the click handler. Every dialog raised through showMessage
 * closes the activity when dismissed.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IndexComparator;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.PendingOrdersViewAdapter;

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

public class FinDeptProcessingSucOrdersView extends Activity implements LoadListener {

    /**
     * Stays null when the launching intent has no extras; it is only forwarded to the detail
     * screen.
     */
    private String executiveUniqueId;
    private ListView listView;
    /**
     * Created in initViews during onCreate, so it exists before onStart first clears it; the
     * adapter is built on this same list, and click positions index into it.
     */
    private List<OrderRecord> orders;
    private PendingOrdersViewAdapter adapter;
    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_dept_pending_suc_orders_view);

        DebugLog.logInfo("Activity", "FinDeptProcessingSucOrdersView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveUniqueId = extras.getString("ExecutiveUniqueID");
        }

        initViews();
    }


    private void close() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including when returning from the detail screen, so the list is
        // refetched each time the activity becomes visible.
        loadOrders();
    }

    private void fetchOrders(JSONObject request) {
        // Clearing and notifying first lets an existing adapter redraw without the old rows while
        // the new request is in flight.
        orders.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("processing orders url ", apiConfig.ordersListUrl);
        DebugLog.logInfo("processing orders request ", request.toString());

        JsonObjectRequest jsonRequest;
        jsonRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.ordersListUrl, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                AppUtils.dismissLoadingDialog();
                try {

                    DebugLog.logInfo("processing orders Response ", result.toString());

                    // The orders arrive as a JSON string nested in the reply and are decoded
                    // separately by Gson; a missing key throws and lands in the catch, which shows
                    // the exception message.
                    String resultData = result.getString("GetOrdersListResult");

                    // An empty string or empty array adds nothing, so showOrders then reports that
                    // no orders were found.
                    if (!TextUtils.isEmpty(resultData)) {
                        Gson parser = new Gson();
                        OrderRecord[] array = parser.fromJson(resultData, OrderRecord[].class);
                        if (array != null && array.length > 0) {
                            for (int i = 0; i < array.length; i++) {
                                orders.add(array[i]);
                            }
                        }
                    }
                    showOrders();
                } catch (Exception ex) {
                    DebugLog.logInfo("processing orders response exception", ex.getMessage());
                    ex.printStackTrace();
                    showMessage(ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinDeptProcessingSucOrdersView.this);
                DebugLog.logInfo("processing orders Response error : ", errorMessage);
                showMessage(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Only the content type is set; the request sends no other custom headers.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }


    private void loadOrders() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The body carries one item with Mode "01" inside an array, stored as text under
            // OrdersList; if building it throws, the error is only printed, and no request or
            // dialog follows.
            JSONArray orderArray = new JSONArray();
            JSONObject requestItem = new JSONObject();

            try {
                requestItem.put("Mode", "01");
                orderArray.put(requestItem);
                Map<String, String> request = new HashMap<>();
                request.put("OrdersList", orderArray.toString());
                fetchOrders(new JSONObject(request.toString()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // With no network no request is made, and the dialog's OK closes the screen.
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void openOrderDetails(int orderId) {
        Intent intent = new Intent(this, FinDeptProcessingSucOrdersDetailsView.class);
        intent.putExtra("SelectedOrderID", orderId);
        intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
        intent.putExtra("isOrderCompleted", false);
        startActivity(intent);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.pending_list_item);
        orders = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into orders because showOrders sorts the list before
                // handing it to the adapter.
                OrderRecord order = orders.get(position);
                openOrderDetails(order.getOrderId());
            }
        });
        apiConfig = ApiEndpoints.getInstance(this);
    }

    private void showOrders() {
        if (orders != null && orders.size() > 0) {
            // Sorting happens in place before the adapter is built, so the display order and the
            // click handler's indexing agree; each successful load creates a new adapter.
            Collections.sort(orders, new IndexComparator());
            adapter = new PendingOrdersViewAdapter(this, orders);
            listView.setAdapter(adapter);
        } else {
            showMessage("No Orders Found");
        }
    }

    private void showMessage(String message) {
        // Every message uses this activity as the dialog's listener, so the onOkClicked callback
        // closes the screen.
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object resultObject) {

    }
}
