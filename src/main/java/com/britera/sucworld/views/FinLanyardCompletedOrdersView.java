/*
 * Loads and shows completed orders for the executive id passed in the ExecutiveUniqueID extra.
 * onCreate checks connectivity, builds a Mode 10 request body and hands it to
 * fetchCompletedOrders, which posts it through the app's shared Volley queue. The success callback
 * parses the result string into OrderRecord objects, appends them to the orders list and calls
 * showOrders, which sorts that list and binds it to the ListView. The click handler set in
 * initViews reads the same sorted list by position, so the list and the adapter must stay in step.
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

/**
 * Lists completed orders for one executive. Tapping a row opens the details screen with the order
 * flagged as completed. Every error dialog here is given this activity as its LoadListener, and
 * onOkClicked finishes the activity.
 */
public class FinLanyardCompletedOrdersView extends Activity implements LoadListener {

    private ListView pendingListView;
    /**
     * Starts empty in initViews and is only appended to by the fetch callback, so each onCreate
     * builds one fresh list.
     */
    private List<OrderRecord> orders;
    private PendingOrdersViewAdapter adapter;
    private ApiEndpoints apiUrls;
    /**
     * Read from the launching intent and forwarded unchanged to the details screen; stays null
     * when the intent has no extras.
     */
    private String executiveUniqueId;

    private void closeView() {
        finish();
    }

    /**
     * Shows a loading dialog, then queues a POST to cycle2LevelUrl; both callbacks dismiss the
     * dialog before doing anything else.
     */
    private void fetchCompletedOrders(JSONObject ordersListRequest) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("completed orders url ", apiUrls.cycle2LevelUrl);
        DebugLog.logInfo("completed orders request ", ordersListRequest.toString());
        JsonObjectRequest orderListRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.cycle2LevelUrl, ordersListRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("completed orders Response ", response.toString());
                    // getString throws when the key is absent, which lands in the catch and shows
                    // the exception message in the closing dialog.
                    String data = response.getString("GetCycle2LeveResult");
                    // An empty result string skips parsing and leaves the list empty, so
                    // showOrders reports that no orders were found.
                    if (!TextUtils.isEmpty(data)) {
                        Gson parser = new Gson();
                        // The result is itself a JSON array held in a string, so Gson parses it a
                        // second time into an OrderRecord array.
                        OrderRecord[] fetchedOrders = parser.fromJson(data, OrderRecord[].class);
                        if (fetchedOrders != null && fetchedOrders.length > 0) {
                            for (int i = 0; i < fetchedOrders.length; i++) {
                                orders.add(fetchedOrders[i]);
                            }
                        }
                    }
                    showOrders();
                } catch (Exception e) {
                    DebugLog.logInfo("completed orders response exception", e.getMessage());
                    e.printStackTrace();
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinLanyardCompletedOrdersView.this);
                DebugLog.logInfo("completed orders Response error : ", errorMessage);
                showError(errorMessage);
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

    private void openOrderDetails(int orderId) {
        Intent intent = new Intent(this, FinDeptProcessingSucOrdersDetailsView.class);
        intent.putExtra("SelectedOrderID", orderId);
        intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
        intent.putExtra("isOrderCompleted", true);
        startActivity(intent);
    }

    private void initViews() {
        pendingListView = (ListView) findViewById(R.id.pending_list_item);
        orders = new ArrayList<>();
        pendingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the sorted list that showOrders handed to the adapter, so the
                // tapped row and the record read here match.
                int order = orders.get(position).getOrderId();
                openOrderDetails(order);
            }
        });
        apiUrls = ApiEndpoints.getInstance(this);
    }

    private void showOrders() {
        if (orders != null && orders.size() > 0) {
            // Sorting happens in place before the adapter is built, so the adapter and the click
            // handler see the same order.
            Collections.sort(orders, new IndexComparator());
            adapter = new PendingOrdersViewAdapter(this, orders);
            pendingListView.setAdapter(adapter);
        } else {
            // An empty result is treated as an error, and the dialog's OK finishes the screen.
            showError("No Orders Found");
        }
    }

    private void showError(String error) {
        DialogUtils.showOkDialog(this, error, this);
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "FinLanyardCompletedOrdersView");
        Bundle bundle = this.getIntent().getExtras();
        // Without extras executiveUniqueId stays null and is passed on as null.
        if (bundle != null) {
            executiveUniqueId = bundle.getString("ExecutiveUniqueID");
        }
        // initViews must run before the fetch, since the callback appends to orders and showOrders
        // uses the ListView it sets up.
        initViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray ordersList = new JSONArray();
            JSONObject order = new JSONObject();
            try {
                order.put("Mode", "10");
                ordersList.put(order);

                // HashMap.toString renders the single entry as {OrdersList=[{"Mode":"10"}]}; the
                // org.json parser accepts = as a key separator, so the request body becomes an
                // object whose OrdersList is an array rather than a string.
                HashMap payload = new HashMap();
                payload.put("OrdersList", ordersList.toString());

                JSONObject ordersListRequest = new JSONObject(payload.toString());
                fetchCompletedOrders(ordersListRequest);
            } catch (Exception e) {
                // A failure here only prints the stack trace; no request is sent and no dialog
                // appears, so the screen stays empty.
                e.printStackTrace();
            }
        } else {
            // Starting offline shows the no-internet message, and confirming it closes the screen.
            showError(getString(R.string.internet_fail));
        }
    }

}
