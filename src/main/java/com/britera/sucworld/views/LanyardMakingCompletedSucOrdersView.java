/*
 * Lists orders from the cycle2Level service and opens the details screen for a tapped order.
 * onCreate reads the executive id from the intent and the role id from the cached login object,
 * then posts Mode "000" with that role under "OrdersList". The response's GetCycle2LeveResult
 * string is parsed by Gson into OrderRecord objects, which are sorted with IndexComparator and
 * shown through PendingOrdersViewAdapter. An empty result, a parse error or a network error shows
 * an OK dialog whose onOkClicked finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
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
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.PendingOrdersViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanyardMakingCompletedSucOrdersView extends Activity implements LoadListener {

    private ApiEndpoints appConfig;
    private List<OrderRecord> orders;
    private ListView ordersListView;
    /**
     * executiveId comes from the "ExecutiveUniqueID" extra and is passed on to the details screen;
     * roleId comes from the cached LoginUser.
     */
    private String executiveId, roleId;
    private PendingOrdersViewAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "LanyardMakingCompletedSucOrdersView");

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveUniqueID");
        }
        initViews();
        //Check user as logged in
        Object objectResult = ObjectCache.loadObject("cache_login_information", this);
        // With no cached login object, onCreate returns before any request is sent, so the list
        // stays empty and no message is shown.
        if (objectResult == null)
            return;
        // If the cached object is not a LoginUser, roleId stays null; JSONObject.put with a null
        // value removes the key, so the request then goes out without Roleid.
        if (objectResult instanceof LoginUser) {
            LoginUser logInUser = (LoginUser) objectResult;
            roleId = logInUser.getRoleId();
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonarray = new JSONArray();
            JSONObject jsonobject = new JSONObject();
            try {
                jsonobject.put("Mode", "000");
                jsonobject.put("Roleid", roleId);
                jsonarray.put(jsonobject);
                Map<String, String> keyValues = new HashMap<String, String>();
                keyValues.put("OrdersList", jsonarray.toString());
                // The same map-toString wrapper as the other screens gives
                // {OrdersList=[{"Mode":"000",...}]}, which the parser reads as key OrdersList
                // holding the array.
                JSONObject orders = new JSONObject(keyValues.toString());
                fetchCompletedOrders(orders);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }

    }

    private void closeView() {
        finish();
    }

    /**
     * initilizing the controls
     */
    private void initViews() {
        ordersListView = (ListView) findViewById(R.id.pending_list_item);
        orders = new ArrayList<OrderRecord>();
        // orders is sorted in place before the adapter is built from it, so a row position indexes
        // the same record the row displays.
        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedOrderId = orders.get(position).getOrderId();
                openOrderDetails(selectedOrderId);
            }
        });
        appConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * fetch completed orders from the services
     */
    private void fetchCompletedOrders(JSONObject inputObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("completed orders url ", appConfig.cycle2LevelUrl);
        DebugLog.logInfo("completed orders request ", inputObject.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                appConfig.cycle2LevelUrl, inputObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("completed orders Response ", response.toString());
                            // The key is spelled as the service returns it; a missing key throws
                            // and the catch below handles it.
                            String jResult = response.getString("GetCycle2LeveResult");
                            if (!TextUtils.isEmpty(jResult)) {
                                Gson mGson = new Gson();
                                OrderRecord[] ordersList = mGson.fromJson(jResult, OrderRecord[].class);
                                if (ordersList != null) {
                                    if (ordersList.length > 0) {
                                        for (int i = 0; i < ordersList.length; i++) {
                                            orders.add(ordersList[i]);
                                        }
                                    }
                                }
                            }
                            // Inside the try, so a parse failure skips the list and shows the
                            // exception message in a dialog that closes the screen.
                            populateOrderList();
                        } catch (Exception e) {
                            DebugLog.logInfo("completed orders response exception", e.getMessage());
                            e.printStackTrace();
                            showMessage(e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                // ErrorMessages turns the Volley error into user text. The dialog's listener is
                // this activity, whose onOkClicked finishes it.
                String errorMessage = ErrorMessages.getErrorMessage(error, LanyardMakingCompletedSucOrdersView.this);
                DebugLog.logInfo("completed orders Response error : ", errorMessage);
                showMessage(errorMessage);
            }
        }) {
            @Override
            public Map<java.lang.String, java.lang.String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * open the order details view
     */
    private void openOrderDetails(int selectedOrderId) {
        // isOrderCompleted is always true from this screen, together with the tapped order's id
        // and the executive id.
        Intent intent = new Intent(this, FinDeptProcessingSucOrdersDetailsView.class);
        intent.putExtra("SelectedOrderID", selectedOrderId);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        intent.putExtra("isOrderCompleted", true);
        startActivity(intent);
    }

    /**
     * setting up the order list data
     */
    private void populateOrderList() {
        // Both "No Orders Found" branches go through showMessage, whose listener closes the screen
        // through onOkClicked.
        if (orders != null) {
            if (orders.size() > 0) {
                // Sorts the list in place; the adapter and the click listener both depend on this
                // same ordered list.
                Collections.sort(orders, new IndexComparator());
                orderAdapter = new PendingOrdersViewAdapter(this, orders);
                ordersListView.setAdapter(orderAdapter);
            } else {
                showMessage("No Orders Found");
            }
        } else {
            showMessage("No Orders Found");
        }
    }

    /**
     * The listener is this activity, so dismissing any message here, including "No Orders Found",
     * closes the screen.
     */
    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {
    }
}
