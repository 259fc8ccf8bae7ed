/*
 * Fetches the orders list from a POST endpoint with Volley, shows it in a ListView, and opens a
 * details screen for a tapped order. onCreate reads the executive id extra and the role id from
 * the cached login, then sets up the views. onStart calls loadOrders each time the screen becomes
 * visible. loadOrders builds the body, and requestOrders posts it. The response is parsed with
 * Gson into the shared orders list, which is then sorted and bound to a new adapter. Errors and
 * empty results show an OK dialog, and its OK button closes the screen.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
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
 * The activity is its own LoadListener, so the OK of every dialog opened by showMessage comes back
 * to onOkClicked.
 */
public class PcoProcessingSucOrdersView extends Activity implements LoadListener {
    private ListView listView;
    /**
     * Holds the records of the latest response. It is emptied at the start of each request and
     * read by list position in the click listener.
     */
    private List<OrderRecord> orders;
    private PendingOrdersViewAdapter adapter;
    private String executiveUniqueId;
    private ApiEndpoints serviceConfig;
    private String roleId;

    private void closeScreen() {
        finish();
    }

    private void requestOrders(JSONObject request) {
        // Clearing first means a reload from onStart replaces the old records instead of appending
        // to them.
        orders.clear();
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("processing orders url ", serviceConfig.cycle2LevelUrl);
        DebugLog.logInfo("processing orders request ", request.toString());
        JsonObjectRequest processingOrders = new JsonObjectRequest(Request.Method.POST, serviceConfig.cycle2LevelUrl, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("processing orders Response ", response.toString());
                    // The result arrives as a JSON array encoded inside a string under this key. A
                    // missing key makes getString throw, so the catch shows the exception message
                    // instead.
                    String resultResponse = response.getString("GetCycle2LeveResult");
                    // An empty result skips parsing and falls through to showOrders, which then
                    // reports that no orders were found.
                    if (!TextUtils.isEmpty(resultResponse)) {
                        Gson jsonParser = new Gson();
                        OrderRecord[] data = jsonParser.fromJson(resultResponse, OrderRecord[].class);
                        // The guard covers Gson returning null, which happens for a literal null
                        // result.
                        if(data != null && data.length > 0) {
                            for ( int i = 0; i < data.length;i++){
                                orders.add(data[i]);
                            }
                        }
                    }
                    showOrders();
                } catch (Exception e) {
                    DebugLog.logInfo("processing orders response exception",e.getMessage());
                    e.printStackTrace();
                    // After a parse failure the dialog's OK closes the screen, just as it does
                    // after a network error.
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, PcoProcessingSucOrdersView.this);
                DebugLog.logInfo("processing orders Response error : ", errorMessage);
                showMessage(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> customHeaders = new HashMap<String, String>();
                customHeaders.put("Content-Type", "application/json; charset=utf-8");
                return customHeaders;
            }
        };
        // The request runs on the app-wide queue. Its listeners run later, after this method has
        // returned.
        SucApplicationController.getInstance().addToRequestQueue(processingOrders);
    }

    private void loadOrders() {
        if (NetworkUtils.isNetworkAvailable(PcoProcessingSucOrdersView.this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject map = new JSONObject();
            try {
                // With roleId "5", the map prints as {OrdersList=[{"Mode":"01","Roleid":"5"}]}.
                // org.json accepts = as a key separator, so OrdersList becomes a real JSON array
                // in the body. A null roleId drops the Roleid key, because put with null removes
                // the entry.
                map.put("Mode", "01");
                map.put("Roleid", roleId);
                jsonArray.put(map);
                Map<String, String> params = new HashMap<String, String>();
                params.put("OrdersList", jsonArray.toString());
                // The request body is parsed from the map's string form
                JSONObject parameters = new JSONObject(params.toString());
                requestOrders(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a network no request is made, and the dialog's OK closes the screen.
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void openOrderDetails(OrderRecord orderResponse) {
        Intent orderDetails = new Intent(PcoProcessingSucOrdersView.this, PcoProcessingSucOrdersDetailsView.class);
        orderDetails.putExtra("SelectedOrderID", orderResponse.getOrderId());
        orderDetails.putExtra("ExecutiveUniqueID", executiveUniqueId);
        // Every order opened from this list is passed as not completed, together with its id, its
        // organization code and this screen's executive and role ids.
        orderDetails.putExtra("isOrderCompleted", false);
        orderDetails.putExtra("OrganizationCode", orderResponse.getOCode());
        orderDetails.putExtra("RoleID", roleId);
        startActivity(orderDetails);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.pending_list_item);
        orders = new ArrayList<OrderRecord>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes orders directly. This matches the rows because the adapter
                // was built from this same list after sorting.
                openOrderDetails(orders.get(position));
            }
        });
        // Supplies cycle2LevelUrl, the address requestOrders posts to.
        serviceConfig = ApiEndpoints.getInstance(this);
    }

    private void showOrders() {
        if (orders != null && orders.size() > 0) {
            // The list is sorted in place before the adapter is created, so click positions and
            // displayed rows stay aligned.
            Collections.sort(orders, new IndexComparator());
            adapter = new PendingOrdersViewAdapter(PcoProcessingSucOrdersView.this, orders);
            listView.setAdapter(adapter);
        } else {
            showMessage("No Orders Found");
        }
    }

    private void showMessage(String message) {
        DialogUtils.showOkDialog(PcoProcessingSucOrdersView.this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity","PcoProcessingSucOrdersView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, executiveUniqueId stays null and is forwarded as null to the details
            // screen.
            executiveUniqueId = bundle.getString("ExecutiveUniqueID");
        }
        Object object = ObjectCache.loadObject("cache_login_information", this);
        if (object == null)
            return;
        // A cached object of another type leaves roleId null. The request body then carries no
        // Roleid.
        if (object instanceof LoginUser) {
            LoginUser info = (LoginUser) object;
            roleId = info.getRoleId();
        }
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because loading happens in onStart, returning from the details screen fetches the orders
        // again.
        loadOrders();
    }
}
