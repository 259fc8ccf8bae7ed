/*
 * Lists the orders in the processing stage and opens a details screen for the one tapped. onCreate
 * takes the role id from the cached login record and the executive id from the launching intent.
 * initViews then creates the order list and the endpoint config that the request code relies on.
 * Each onStart runs loadOrders, which builds the request body and hands it to fetchOrders; the
 * Volley response fills orders, and showOrders binds them to the list. Every message goes through
 * an OK dialog whose callback, onOkClicked, finishes the activity, so both errors and the empty
 * case close the screen.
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

public class DeliveryCardsProcessingSucOrdersView extends Activity implements LoadListener  {

    /**
     * Endpoint holder obtained in initViews; fetchOrders reads processingOrdersUrl from it, so it
     * has to be set before the first load.
     */
    private ApiEndpoints serverConfig;

    private ListView ordersListView;
    /**
     * Backing list for both the adapter and the item-click lookup. It is created once in initViews
     * and cleared at the start of every fetch, so repeated loads from onStart do not duplicate
     * rows.
     */
    private List<OrderRecord> orders;
    private PendingOrdersViewAdapter ordersAdapter;
    /**
     * Taken from the launching intent's ExecutiveUniqueID extra and passed on unchanged to the
     * details screen.
     */
    private String executiveUniqueId;

    /**
     * Stays null unless the cached object is a LoginUser. It is sent as Roleid in the list request
     * and passed on as RoleID to the details screen.
     */
    private String roleId;
    private void closeView() {
        finish();
    }

    /**
     * LoadListener callback from the OK dialogs that showMessage opens. Finishing the activity
     * here is what makes each message also close the list.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }
    @Override
    public void onResult(Object result) {

    }


    /**
     * Clearing orders and detaching the adapter before the request keeps a row click from indexing
     * into the emptied list while the request is in flight.
     */
    private void fetchOrders(JSONObject params) {
        orders.clear();
        ordersListView.setAdapter(null);
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("processing orders url ", serverConfig.processingOrdersUrl);
        DebugLog.logInfo("processing orders request ", params.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.processingOrdersUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("processing orders Response ", response.toString());
                    // getString throws if GetCycle2LeveResult is absent, which lands in the catch
                    // below and shows the exception text instead of the list. The field holds a
                    // JSON array as a string, so Gson parses it a second time into OrderRecord
                    // objects.
                    String responseData = response.getString("GetCycle2LeveResult");
                    if (!TextUtils.isEmpty(responseData)) {
                        Gson jsonParser = new Gson();
                        OrderRecord[] ordersArray = jsonParser.fromJson(responseData, OrderRecord[].class);

                        if ((ordersArray != null) && (ordersArray.length > 0)) {

                            for (int i = 0; i < ordersArray.length; i++) {
                                orders.add(ordersArray[i]);
                            }
                        }
                    }
                    // Runs even when the array was empty or the field blank, so that case reaches
                    // the No Orders Found branch in showOrders.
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
                // ErrorMessages turns the Volley failure into display text, using this activity as
                // the context.
                String message = ErrorMessages.getErrorMessage(error, DeliveryCardsProcessingSucOrdersView.this);
                DebugLog.logInfo("processing orders Response error : ", message);
                showMessage(message);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);

    }

    /**
     * Builds the body as one object inside an array inside a map. For a role id R, the array text
     * is [{"Mode":"002","Roleid":"R"}] and the map's toString is {OrdersList=[...]}.
     */
    private void loadOrders() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject objParams = null;

            JSONArray ordersList = new JSONArray();
            JSONObject req;

            String ordersJson;
            try {
                req = new JSONObject();

                req.put("Mode", "002");
                req.put("Roleid", roleId);

                ordersList.put(req);

                ordersJson = ordersList.toString();

                Map<String, String> params = new HashMap<String, String>();
                params.put("OrdersList", ordersJson);

                // org.json accepts = as a key separator, so re-parsing the map's toString yields
                // an object whose OrdersList value is the nested array itself. This relies on the
                // map holding a single entry.
                objParams = new JSONObject(params.toString());

                fetchOrders(objParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no network, no request is made and the OK dialog closes the screen.
            showMessage(getString(R.string.internet_fail));
        }
    }


    /**
     * The details screen reads SelectedOrderID with getInt, so the id has to be put as an int.
     * Passing isOrderCompleted as false keeps that screen's comments field and complete button
     * visible.
     */
    private void openOrderDetails(OrderRecord obj) {
        Intent intent = new Intent(this, DeliveryProcessingSucOrdersDetailsView.class);
        intent.putExtra("SelectedOrderID", obj.getOrderId());
        intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
        intent.putExtra("isOrderCompleted",false);
        intent.putExtra("OrganizationCode",obj.getOCode());
        intent.putExtra("RoleID",roleId);
        startActivity(intent);
    }

    private void initViews() {

        ordersListView = (ListView) findViewById(R.id.pending_list_item);

        orders = new ArrayList<OrderRecord>();

        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes orders directly, which matches the rows because the adapter is
                // built from this same list after sorting.
                openOrderDetails(orders.get(position));
            }
        });

        serverConfig = ApiEndpoints.getInstance(this);

    }



    private void showOrders() {
        if ((orders != null) && (orders.size() > 0)) {
            // The list is sorted in place before the adapter is created, so click positions and
            // the displayed rows share one order.
            Collections.sort(orders,new IndexComparator());
            ordersAdapter = new PendingOrdersViewAdapter(this, orders);
            ordersListView.setAdapter(ordersAdapter);
        } else {
            showMessage("No Orders Found");
        }

    }

    private void showMessage(String message) {
        DialogUtils.showOkDialog(this,message,this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "DeliveryCardsProcessingSucOrdersView");
        Object object = ObjectCache.loadObject("cache_login_information", this);

        if (object == null) {
            return;
        }
        if (object instanceof LoginUser) {
            LoginUser loginUser = (LoginUser) object;
            roleId = loginUser.getRoleId();
        }
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            executiveUniqueId = bundle.getString("ExecutiveUniqueID");
        }
        initViews();
    }

    /**
     * Reloads every time the activity becomes visible, including on return from the details
     * screen, so the list shows the server's state after a completion there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadOrders();
    }

}
