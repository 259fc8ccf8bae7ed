/*
 * Loads the completed orders for the signed-in user's role and shows them in a list; tapping one
 * opens the order details screen marked as completed. onCreate reads the executive id from the
 * intent and the role from the cached login, builds the request and calls fetchCompletedOrders.
 * That method's Volley response is parsed with Gson into OrderRecord objects and passed to
 * showOrders. Every error, and an empty result, goes through showError, whose OK closes the
 * screen.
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

public class RpoCompletedSucOrdersView extends Activity implements LoadListener
{
    /**
     * From the ExecutiveUniqueID extra; passed on to the details screen.
     */
    private String executiveId;
    private String roleId;
    private ListView orderList;
    /**
     * Filled only by the fetch response. The same list backs the adapter and the click handler, so
     * its order must match what the list shows.
     */
    private List<OrderRecord> orders;
    private PendingOrdersViewAdapter ordersAdapter;
    private ApiEndpoints urlConfig;

    private void closeScreen()
    {
        finish();
    }

    private void fetchCompletedOrders(JSONObject orderRequest)
    {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("completed orders url ", this.urlConfig.cycle2LevelUrl);
        DebugLog.logInfo("completed orders request ", orderRequest.toString());
        // POST request
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urlConfig.cycle2LevelUrl, orderRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                AppUtils.dismissLoadingDialog();
                try
                {
                    DebugLog.logInfo("completed orders Response ", response.toString());
                    // If GetCycle2LeveResult is missing, getString throws and showError closes the
                    // screen with the exception message; an empty value skips parsing, so
                    // showOrders reports that no orders were found.
                    String jsonText = response.getString("GetCycle2LeveResult");

                    if(!TextUtils.isEmpty(jsonText))
                    {
                        Gson jsonParser = new Gson();
                        // The result is JSON text inside the outer response, so it is parsed a
                        // second time; text that is not an OrderRecord array throws into the
                        // catch.
                        OrderRecord[] orderRecords = jsonParser.fromJson(jsonText, OrderRecord[].class);

                        if(orderRecords != null && orderRecords.length > 0)
                        {
                            for(int orderIndex = 0; orderIndex < orderRecords.length; orderIndex++)
                            {
                                OrderRecord order = orderRecords[orderIndex];
                                // Records are appended rather than replacing earlier ones; this
                                // screen fetches only once, from onCreate.
                                orders.add(order);
                            }
                        }
                    }

                    showOrders();
                }
                catch(Exception e)
                {
                    DebugLog.logInfo("completed orders response exception", e.getMessage());
                    e.printStackTrace();
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppUtils.dismissLoadingDialog();
                // ErrorMessages turns the VolleyError into the text shown before the screen
                // closes.
                String errorMessage = ErrorMessages.getErrorMessage(error, RpoCompletedSucOrdersView.this);
                DebugLog.logInfo("completed orders Response error : ", errorMessage);
                showError(errorMessage);
            }
        }) {
            // request headers
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void openOrderDetails(int selectedOrderId)
    {
        Intent intent = new Intent(this, FinDeptProcessingSucOrdersDetailsView.class);
        intent.putExtra("SelectedOrderID", selectedOrderId);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        // The same details screen is opened here with isOrderCompleted set to true.
        intent.putExtra("isOrderCompleted", true);
        startActivity(intent);
    }

    private void initViews()
    {
        orderList = (ListView)findViewById(R.id.pending_list_item);
        orders = new ArrayList<OrderRecord>();

        AdapterView.OnItemClickListener orderSelectionListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View listItem, int position, long rowId)
            {
                // orders is sorted in place before the adapter is built, so a list position
                // indexes the same record here.
                OrderRecord order = orders.get(position);
                openOrderDetails(order.getOrderId());
            }
        };

        orderList.setOnItemClickListener(orderSelectionListener);

        urlConfig = ApiEndpoints.getInstance(this);
    }

    private void showOrders()
    {
        if(orders != null && orders.size() > 0)
        {
            Collections.sort(orders, new IndexComparator());

            ordersAdapter = new PendingOrdersViewAdapter(this, orders);
            orderList.setAdapter(ordersAdapter);
        }
        else
        {
            showError("No Orders Found");
        }
    }

    /**
     * This activity is the listener for every OK dialog opened here. onOkClicked always finishes the
     * screen, so each error shown this way also closes it.
     */
    private void showError(String message)
    {
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);

        DebugLog.logInfo("Activity", "RpoCompletedSucOrdersView");

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            executiveId = bundle.getString("ExecutiveUniqueID");
        }

        this.initViews();

        Object object = ObjectCache.loadObject("cache_login_information", this);

        // Without a cached login nothing is requested and no message is shown, so the list stays
        // empty.
        if(object == null)
        {
            return;
        }

        if (object instanceof LoginUser)
        {
            LoginUser info = (LoginUser) object;
            // If the cache holds another type, roleId stays null; JSONObject.put with a null value
            // removes the key, so the request is then sent without Roleid.
            roleId = info.getRoleId();
        }

        boolean connected = NetworkUtils.isNetworkAvailable(this);
        if(connected)
        {
            JSONArray array = new JSONArray();
            JSONObject record = new JSONObject();

            try
            {
                // Unlike the pending screen, which asks for the role before the user's, this
                // request sends the role unchanged.
                record.put("Mode", "000");
                record.put("Roleid", roleId);

                array.put(record);

                Map<String, String> params = new HashMap<String, String>();
                params.put("OrdersList", array.toString());

                // Wraps the array under the OrdersList key using the same HashMap.toString parsing
                // that RaiseTicketView uses for its body.
                JSONObject jsonObject = new JSONObject(params.toString());
                fetchCompletedOrders(jsonObject);

            }catch (Exception e){
                // A failure while building the request is only printed, leaving the screen empty
                // with no dialog.
                e.printStackTrace();
            }
        }
        else
        {
            showError(this.getString(R.string.internet_fail));
        }
    }
}
