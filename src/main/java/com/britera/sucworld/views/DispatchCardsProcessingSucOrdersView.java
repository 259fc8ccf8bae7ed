/*
 * Lists the orders returned by a Mode "002" query and opens a details screen for a tapped row.
 * onCreate reads the cached login's role and the executive id, then binds the views. onStart calls
 * loadOrders each time the screen becomes visible, which posts the query with the user's role to
 * cycle2LevelUrl. fetchProcessingOrders clears the list and fills it from the Gson-parsed
 * response, and showOrders sorts and binds it. An error or an empty result shows an OK dialog that
 * closes the screen.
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
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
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

public class DispatchCardsProcessingSucOrdersView extends Activity implements LoadListener {

    private ListView ordersListView;
    private PendingOrdersViewAdapter ordersAdapter;
    private ApiEndpoints appConfig;
    private String roleId;
    private String executiveId;
    private List<OrderRecord> orders;

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * No row selections arrive here; the ListView's item click listener set in initViews handles
     * taps.
     */
    @Override
    public void onResult(Object object) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "DispatchCardsProcessingSucOrdersView");
        // Without a cached login the method returns before initViews, so ordersListView, orders
        // and appConfig stay unset.
        Object loginUserModel = ObjectCache.loadObject("cache_login_information", this);
        if (loginUserModel == null) {
            return;
        }
        if (loginUserModel instanceof LoginUser) {
            roleId = ((LoginUser) loginUserModel).getRoleId();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // employee id
            executiveId = bundle.getString("ExecutiveUniqueID");
        }
        // initialize views
        initViews();
    }

    @Override
    protected void onStart() {
        // Loading here rather than in onCreate refreshes the list each time the user comes back,
        // for example from the details screen.
        super.onStart();
        // check network connection status
        loadOrders();
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Clearing first keeps repeated onStart loads from appending duplicate rows.
     */
    private void fetchProcessingOrders(JSONObject request) {
        // clear old orders
        orders.clear();
        // loading dialog
        AppUtils.showLoadingDialog(this);
        // logging url
        DebugLog.logInfo("processing orders url ", appConfig.cycle2LevelUrl);
        // logging request
        DebugLog.logInfo("processing orders request ", request.toString());
        // call api
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.cycle2LevelUrl, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            // logging response
                            DebugLog.logInfo("processing orders Response ", response.toString());
                            // The response holds the order list as a JSON string, which Gson turns
                            // into an array. The local array shadows the field, so the field is
                            // reached through the qualified this.orders.
                            String results = response.getString("GetCycle2LeveResult");
                            if (!TextUtils.isEmpty(results)) {
                                OrderRecord[] orders = (new Gson()).fromJson(results, OrderRecord[].class);
                                if (orders != null && orders.length > 0) {
                                    for (int i = 0; i < orders.length; i++) {
                                        DispatchCardsProcessingSucOrdersView.this.orders.add(orders[i]);
                                    }
                                }
                            }
                            // Runs even when nothing was parsed, so an empty result shows "No
                            // Orders Found", whose OK closes the screen. Each successful load
                            // builds a fresh adapter.
                            showOrders();
                        } catch (final Exception ex) {
                            DebugLog.logInfo("processing orders response exception", ex.getMessage());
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
                        String errorMessage = ErrorMessages.getErrorMessage(error, DispatchCardsProcessingSucOrdersView.this);
                        // API failure
                        DebugLog.logInfo("processing orders Response error : ", errorMessage);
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

    private void loadOrders() {
        // check network connection status
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray registrationJsonArray = new JSONArray();
            JSONObject orderObject = new JSONObject();
            try {
                // Unlike the fixed 28 on the pending screen, Roleid here is the logged-in user's
                // role string, or null if the cached object was not a LoginUser.
                orderObject.put("Mode", "002");
                orderObject.put("Roleid", roleId);
                registrationJsonArray.put(orderObject);
                // request body
                Map<String, String> body = new HashMap<>();
                body.put("OrdersList", registrationJsonArray.toString());
                // calling api
                fetchProcessingOrders(new JSONObject(body.toString()));
            } catch (Exception e) {
                // A failure while building the body shows its message in an OK dialog, which
                // closes the screen.
                e.printStackTrace();
                // show error dialog
                showErrorDialog(e.getMessage());
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    private void openOrderDetails(OrderRecord record) {
        // The details screen opens with isOrderCompleted set to false, and RoleID carries the
        // logged-in role.
        Intent intent = new Intent(this, DispatchProcessingSucOrdersDetailsView.class);
        intent.putExtra("SelectedOrderID", record.getOrderId());
        intent.putExtra("ExecutiveUniqueID", executiveId);
        intent.putExtra("isOrderCompleted", false);
        intent.putExtra("OrganizationCode", record.getOCode());
        intent.putExtra("RoleID", roleId);
        startActivity(intent);
    }

    private void initViews() {
        // list view
        ordersListView = findViewById(R.id.pending_list_item);
        // orders list
        orders = new ArrayList<>();
        // list item click listener
        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes orders directly. This works because showOrders sorts orders in
                // place before building the adapter from it, so the rows and the list share the
                // same order.
                OrderRecord order = orders.get(position);
                openOrderDetails(order);
            }
        });
        // app configurations
        appConfig = ApiEndpoints.getInstance(this);
    }

    private void showOrders() {
        if (orders != null && orders.size() > 0) {
            Collections.sort(orders, new IndexComparator());
            ordersAdapter = new PendingOrdersViewAdapter(this, orders);
            ordersListView.setAdapter(ordersAdapter);
        } else {
            // show error dialog
            showErrorDialog("No Orders Found");
        }
    }

    private void showErrorDialog(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }
}
