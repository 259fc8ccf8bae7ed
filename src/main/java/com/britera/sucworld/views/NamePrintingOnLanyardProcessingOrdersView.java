/*
 * Shows the orders currently in processing for the logged-in role and opens a details screen for
 * whichever row is tapped. onCreate only reads the executive id and cached role id and sets up the
 * list. The query itself runs from onStart, which clears and reloads the list each time the screen
 * becomes visible, including on return from the details screen. Results are parsed from a JSON
 * array string into OrderRecord objects, sorted and bound to PendingOrdersViewAdapter, and error
 * dialogs close the screen through onOkClicked.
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
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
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

public class NamePrintingOnLanyardProcessingOrdersView extends Activity implements LoadListener {

    private ListView listView;
    /**
     * Cleared at the start of every fetch, so repeated onStart calls replace rows rather than
     * duplicate them.
     */
    private List<OrderRecord> orders;
    private ApiEndpoints apiUrls;
    /**
     * From the cached LoginUser; it is sent as the query's Roleid and forwarded to the details
     * screen.
     */
    private String roleId;
    private String executiveId;
    private PendingOrdersViewAdapter adapter;

    private void closeScreen() {
        this.finish();
    }

    /**
     * Works like the pending-list fetch but with Mode "002". The string in GetCycle2LeveResult is
     * parsed by Gson into OrderRecord[] and appended, and an empty string ends in "No Orders
     * Found". A missing key, bad JSON or a network error goes to showErrorMessage.
     */
    private void fetchProcessingOrders(JSONObject request) {
        orders.clear();
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("processing orders url ", apiUrls.cycle2LevelUrl);
        DebugLog.logInfo("processing orders request ", request.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, apiUrls.cycle2LevelUrl, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("processing orders Response ", response.toString());
                            String json = response.getString("GetCycle2LeveResult");
                            if (!TextUtils.isEmpty(json)) {
                                Gson gson = new Gson();
                                OrderRecord[] userRecords = gson.fromJson(json,
                                        OrderRecord[].class);

                                if (userRecords != null && userRecords.length > 0) {
                                    for (int i = 0; i < userRecords.length; i++) {
                                        orders.add(userRecords[i]);
                                    }
                                }
                            }
                            showOrderList();
                        } catch (Exception exception) {
                            DebugLog.logInfo("processing orders response exception", exception.getMessage());
                            exception.printStackTrace();
                            showErrorMessage(exception.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String message = ErrorMessages.getErrorMessage(error, NamePrintingOnLanyardProcessingOrdersView.this);
                DebugLog.logInfo("processing orders Response error : ", message);
                showErrorMessage(message);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Wraps Mode "002" and roleId in a one-element array under OrdersList. Parsing the map's
     * toString leniently yields {"OrdersList":[{"Mode":"002","Roleid":...}]} with a nested array.
     * Without a network connection the error dialog is shown and its OK finishes the activity; a
     * JSON exception is only printed.
     */
    private void loadProcessingOrders() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("Mode", "002");
                jsonObject.put("Roleid", roleId);
                jsonArray.put(jsonObject);
                Map<String, String> request = new HashMap<String, String>();
                request.put("OrdersList", jsonArray.toString());

                JSONObject jsonRequest = new JSONObject(request.toString());
                fetchProcessingOrders(jsonRequest);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Forwards the order id, organisation code, role id and executive id, and flags the order with
     * isOrderCompleted set to false.
     */
    private void openOrderDetails(OrderRecord record) {
        Intent intent = new Intent(this, NamePrintingOnLanyatdProcessingOrdersDetailsView.class);
        intent.putExtra("SelectedOrderID", record.getOrderId());
        intent.putExtra("ExecutiveUniqueID", executiveId);
        intent.putExtra("isOrderCompleted", false);
        intent.putExtra("OrganizationCode", record.getOCode());
        intent.putExtra("RoleID", roleId);
        startActivity(intent);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.pending_list_item);
        orders = new ArrayList<OrderRecord>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // position indexes orders directly, which matches the rows because the adapter is
                // built from this same sorted list.
                openOrderDetails(orders.get(position));
            }
        });

        apiUrls = ApiEndpoints.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadProcessingOrders();
    }

    private void showOrderList() {
        if (orders != null && orders.size() > 0) {
            Collections.sort(orders, new IndexComparator());
            // No callback is set on this adapter and onResult is empty, so rows act only through
            // item clicks.
            adapter = new PendingOrdersViewAdapter(this, orders);
            listView.setAdapter(adapter);
        } else {
            showErrorMessage("No Orders Found");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "NamePrintingOnLanyardProcessingOrdersView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveUniqueID");
        }
        Object object = ObjectCache.loadObject("cache_login_information",
                this);
        if (object == null)
            return;

        if (object instanceof LoginUser) {
            roleId = ((LoginUser) object).getRoleId();
        }

        initViews();
    }

    private void showErrorMessage(String error) {
        DialogUtils.showOkDialog(this, error, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object) {

    }
}
