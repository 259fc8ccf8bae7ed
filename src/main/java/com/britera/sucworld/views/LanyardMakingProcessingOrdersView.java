/*
 * Lists the orders returned for the logged-in role from the cycle-2-level endpoint and opens a
 * details screen for the order the user taps. onCreate reads the executive id from the intent and
 * the role id from the cached login, then initViews builds the list and the endpoint config.
 * onStart calls loadOrders each time the screen becomes visible; loadOrders builds the request
 * body and hands it to fetchProcessingOrders. The Volley callbacks fill the shared orders list,
 * and showOrders sorts it and binds the adapter. Every message is shown in an OK dialog that
 * reports back to this activity, and its onOkClicked finishes the screen.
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
import com.britera.sucworld.utils.ObjectCache;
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

public class LanyardMakingProcessingOrdersView extends Activity implements LoadListener {

    private ListView pendingList;
    /**
     * Shared by the response callback, showOrders and the click listener; the adapter is built
     * over this same list, so a tapped position indexes it directly.
     */
    private List<OrderRecord> orders;
    private PendingOrdersViewAdapter adapter;
    private String executiveUniqueId;


    private ApiEndpoints apiConfig;


    /**
     * Role from the cached login, sent as Roleid in the request and forwarded to the details
     * screen; stays null when the cache holds no LoginUser.
     */
    private String roleId;

    private void closeScreen() {
        finish();
    }

    private void fetchProcessingOrders(JSONObject requestBody) {

        // onStart runs again whenever the user comes back from the details screen, so old results
        // are dropped first; without this each order would be listed once per visit.
        orders.clear();

        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("processing orders url ", apiConfig.cycle2LevelUrl);

        DebugLog.logInfo("processing orders request ", requestBody.toString());

        JsonObjectRequest orderRequest = new JsonObjectRequest(Request.Method.POST,
                apiConfig.cycle2LevelUrl,
                requestBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("processing orders Response ", response.toString());

                    // The result field holds the orders as a JSON array encoded inside a string;
                    // if the field is missing, getString throws and the catch below shows the
                    // exception message.
                    String orderJsonStr = response.getString("GetCycle2LeveResult");

                    if (!TextUtils.isEmpty(orderJsonStr)) {

                        Gson parser = new Gson();

                        // Gson maps each array element to an OrderRecord; malformed JSON throws
                        // and is handled by the same catch.
                        OrderRecord[] orderResults = parser.fromJson(orderJsonStr, OrderRecord[].class);

                        if (orderResults != null && orderResults.length > 0) {

                            for (int i = 0; i < orderResults.length; i++)
                                orders.add(orderResults[i]);
                        }
                    }

                    // Runs even when nothing was added, so a blank or empty result reaches the No
                    // Orders Found dialog.
                    showOrders();

                } catch (Exception e) {

                    DebugLog.logInfo("processing orders response exception", e.getMessage());

                    e.printStackTrace();

                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();

                // ErrorMessages turns the Volley failure into display text for the OK dialog.
                String errorMsg = ErrorMessages.getErrorMessage(error,
                        LanyardMakingProcessingOrdersView.this);

                DebugLog.logInfo("processing orders Response error : ", errorMsg);

                showMessage(errorMsg);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The request runs asynchronously on the shared application queue; the callbacks above
        // fire later, after fetchProcessingOrders has returned.
        SucApplicationController.getInstance().addToRequestQueue(orderRequest);
    }

    private void loadOrders() {

        // Without a connection no request is built and the dialog reports the failure instead.
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonData = new JSONObject();

            try {
                jsonData.put("Mode", "01");
                // If roleId is null, Android's JSONObject.put removes the key, so the request goes
                // out without Roleid.
                jsonData.put("Roleid", roleId);
                jsonArray.put(jsonData);

                Map<String, String> data = new HashMap<String, String>();

                // The map prints as {OrdersList=[{"Mode":"01","Roleid":...}]}, and Android's JSON
                // parser accepts '=' as a name separator, so the body becomes an object whose
                // OrdersList is a real JSON array rather than a quoted string.
                data.put("OrdersList", jsonArray.toString());
                // The request body is parsed from the map's string form
                JSONObject jsonObject = new JSONObject(data.toString());
                fetchProcessingOrders(jsonObject);
            } catch (Exception e) {
                // A JSON failure here is only printed: no request is sent and no dialog appears.
                e.printStackTrace();
            }

        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }


    /**
     * Opens the details screen of the selected order
     *
     * @param orderRecord the selected order
     */
    private void openOrderDetails(OrderRecord orderRecord) {

        // Forwards the order's id and organisation code with this screen's executive id and role
        // id; isOrderCompleted is false here, while the completed-orders screens send true.
        Intent intent = new Intent(LanyardMakingProcessingOrdersView.this,
                LanyardMakingProcessingOrdersDetailsView.class);

        intent.putExtra("SelectedOrderID", orderRecord.getOrderId());

        intent.putExtra("ExecutiveUniqueID", executiveUniqueId);

        intent.putExtra("isOrderCompleted", false);

        intent.putExtra("OrganizationCode", orderRecord.getOCode());

        intent.putExtra("RoleID", roleId);

        startActivity(intent);
    }

    private void initViews() {

        pendingList = (ListView) findViewById(R.id.pending_list_item);

        orders = new ArrayList<OrderRecord>();

        pendingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position maps straight into orders because the adapter was built from this list
                // after sorting.
                OrderRecord orderRecord = orders.get(position);

                openOrderDetails(orderRecord);
            }
        });

        apiConfig = ApiEndpoints.getInstance(this);
    }


    /**
     * Shows the list of orders in list view screen
     */
    private void showOrders() {

        if (orders != null && orders.size() > 0) {

            // Sorting happens before the adapter is created, so the on-screen rows and the orders
            // indexes stay in the same order for the click listener.
            Collections.sort(orders, new IndexComparator());

            // A new adapter is created on each load instead of notifying the previous one.
            adapter = new PendingOrdersViewAdapter(this, orders);

            pendingList.setAdapter(adapter);
        } else {
            showMessage("No Orders Found");
        }
    }

    private void showMessage(String msg) {

        // This activity is passed as the dialog's LoadListener, and its onOkClicked finishes the
        // screen.
        DialogUtils.showOkDialog(this, msg, this);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // into view.
        loadOrders();
    }

    /**
     * Required by LoadListener; this screen does nothing with it.
     */
    @Override
    public void onResult(Object msg) {

    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pco_pending_suc_orders_view);

        DebugLog.logInfo("Activity", "LanyardMakingProcessingOrdersView");


        // Gets the values from previous view
        Bundle bundle = getIntent().getExtras();

        // Without extras the executive id stays null and is forwarded as null to the details
        // screen.
        if (bundle != null) {

            executiveUniqueId = bundle.getString("ExecutiveUniqueID");
        }

        // Reads the login details
        Object obj = ObjectCache.loadObject("cache_login_information", this);

        if (obj == null) {
            return;
        }

        if (obj instanceof LoginUser) {

            LoginUser loginUser = (LoginUser) obj;

            roleId = loginUser.getRoleId();
        }

        initViews();
    }
}
