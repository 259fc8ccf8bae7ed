/*
 * Lists completed orders for the signed-in role and opens the details of a tapped one. onCreate
 * keeps the executive id from the intent, reads the role id from the cached login information and
 * posts it; the reply is parsed into orders, sorted and shown through PendingOrdersViewAdapter.
 * Tapping a row opens FinDeptProcessingSucOrdersDetailsView with that order's id, the executive id
 * and a completed flag. A missing network, a failed or malformed reply and an empty result all go
 * through the OK dialog, which finishes the activity.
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

/**
 * Class providing functional implementation for displaying list of completed suc orders
 * @see PcoCompletedSucOrdersView
 */

public class PcoCompletedSucOrdersView extends Activity implements LoadListener {

    private ListView listView;

    private PendingOrdersViewAdapter adapter;

    /**
     * Filled by the reply and sorted in place before display. The row click reads it by position,
     * so it must stay in the order the adapter shows.
     */
    private List<OrderRecord>orders;

    private ApiEndpoints config;

    /**
     * Taken from the cached LoginUser and sent as Roleid. It stays null if the cache holds some
     * other type.
     */
    private String roleId;

    /**
     * Only passed on to the details screen.
     */
    private String executiveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "PcoCompletedSucOrdersView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            executiveId = bundle.getString("ExecutiveUniqueID");
        }

        initViews();

        // Without cached login information the method returns before any request is made, leaving
        // an empty list and no dialog.
        Object object = ObjectCache.loadObject("cache_login_information", this);
        if (object == null){
            return;
        }

        if (object instanceof LoginUser){
            LoginUser loginUser = (LoginUser) object;
            roleId = loginUser.getRoleId();
        }

        String errorMsg = "";

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray array = new JSONArray();
            JSONObject jObj = new JSONObject();

            try {

                // Mode is sent as the string 000 together with the role id, as a one-element array
                // under OrdersList.
                jObj.put("Mode", "000");
                jObj.put("Roleid",roleId);

                array.put(jObj);

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("OrdersList", array.toString());

                // The one-entry map's text form is parsed back into the request object. A failure
                // here is only printed, so the screen stays empty with no message.
                JSONObject requestJObj = new JSONObject(paramsMap.toString());
                fetchCompletedOrders(requestJObj);

            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            errorMsg = getString(R.string.internet_fail);
            showError(errorMsg);
        }
    }

    @Override
    public void onOkClicked() {
        // Invoked when the user confirms the OK dialog from showError.
        finishScreen();
    }

    @Override
    public void onResult(Object object) {

    }

    private void finishScreen(){
        finish();
    }

    private void initViews(){
        listView = (ListView)findViewById(R.id.pending_list_item);
        orders = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in the adapter, which was given this same list after
                // sorting, so it picks the tapped order.
                int orderId = orders.get(position).getOrderId();
                openOrderDetails(orderId);
            }
        });

        // Must be set before fetchCompletedOrders reads its URL. That is why onCreate runs
        // initViews before building the request.
        config = ApiEndpoints.getInstance(this);
    }

    private void fetchCompletedOrders(JSONObject requestJObj){

        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("completed orders url ", config.cycle2LevelUrl);
        DebugLog.logInfo("completed orders request ", requestJObj.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, config.cycle2LevelUrl,
                requestJObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("completed orders Response ", response.toString());
                    // The orders arrive as JSON array text under GetCycle2LeveResult. An empty
                    // string skips parsing and falls through to the empty-list dialog.
                    String records = response.getString("GetCycle2LeveResult");

                    if (!TextUtils.isEmpty(records)){

                        OrderRecord[] completedOrders = new Gson().fromJson(records, OrderRecord[].class);
                        if (completedOrders != null && completedOrders.length > 0){

                            for (OrderRecord completedOrder : completedOrders) {
                                orders.add(completedOrder);
                            }

                        }
                    }

                    // Called even when nothing was added, so an empty reply reaches the No Orders
                    // Found dialog.
                    showOrders();

                } catch (Exception e) {
                    // A missing key or malformed JSON shows the exception message and closes the
                    // screen through the OK dialog.
                    DebugLog.logInfo("completed orders response exception", e.getMessage());
                    e.printStackTrace();
                    showError(e.getMessage());
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                // The Volley error is turned into display text, and the OK dialog then closes the
                // screen.
                String errorMsg =  ErrorMessages.getErrorMessage(error,PcoCompletedSucOrdersView.this);
                DebugLog.logInfo("completed orders Response error : ", errorMsg);
                showError(errorMsg);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void showOrders(){
        if (orders != null && orders.size() > 0){
            // IndexComparator decides the display order. Sorting the list itself keeps row clicks
            // aligned with the rows shown.
            Collections.sort(orders, new IndexComparator());
            adapter = new PendingOrdersViewAdapter(this, orders);
            listView.setAdapter(adapter);
        }else{
            showError("No Orders Found");
        }
    }

    private void openOrderDetails(int orderId){
        Intent intent = new Intent(this, FinDeptProcessingSucOrdersDetailsView.class);
        intent.putExtra("SelectedOrderID", orderId);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        intent.putExtra("isOrderCompleted", true);
        startActivity(intent);
    }

    private void showError(String errorMsg){
        // Every error goes through the OK dialog with this activity as listener. Its onOkClicked
        // finishes the screen, so an empty result also closes it.
        DialogUtils.showOkDialog(this, errorMsg, this);
    }
}
