/*
 * Lists the order IDs of one organization and opens the details screen for the tapped order.
 * onCreate reads the organization code from the intent and posts it, wrapped under
 * GetOrderlistbyschool, to the orders-by-school URL. The reply's JSON array text fills orderIds in
 * server order, and a list adapter then shows them. A tap uses the row position as an index into
 * orderIds and passes that ID to SaSucStatusView. Errors and an empty result are reported through
 * showMessage.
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
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.IntegerListAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SucStatusProcessView extends Activity implements LoadListener {
    private String organizationCode;
    private ListView listView;
    private ApiEndpoints apiEndpoints;
    /**
     * Created in initViews and only ever appended to; item clicks read it by position, so its
     * order must match the rows the adapter shows.
     */
    private List<Integer> orderIds;
    /**
     * Written by the item click just before openOrderDetails reads it.
     */
    private int selectedOrderId;

    private void closeView() {
        finish();
    }

    /**
     * The response listener appends to orderIds, so initViews must have created the list before
     * this is called.
     */
    private void fetchOrderList(JSONObject orderListRequest) {
        DebugLog.logInfo("get suc process orders list URL ", apiEndpoints.orderListBySchoolUrl);
        DebugLog.logInfo("get suc process orders list request ", orderListRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest orderDetailsRequest = new JsonObjectRequest(
                Request.Method.POST, apiEndpoints.orderListBySchoolUrl,
                orderListRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                String errorMessage;
                try {
                    DebugLog.logInfo("get suc process orders list response ",
                            response.toString());
                    String orderListStr = response
                            .getString("GetOrderlistbyschoolResult");
                    // An empty result string skips parsing and falls through to showOrderList,
                    // which then reports that no orders were found.
                    if (!TextUtils.isEmpty(orderListStr)) {
                        JSONArray orderListArray = new JSONArray(
                                orderListStr);
                        if (orderListArray.length() > 0) {
                            for (int i = 0; i < orderListArray.length(); i++) {
                                JSONObject orderDetailObj = orderListArray
                                        .getJSONObject(i);
                                // getInt throws if an element lacks OrderID. IDs added before that
                                // element stay in orderIds, but showOrderList is skipped and the
                                // exception message is shown instead.
                                int orderId = orderDetailObj.getInt("OrderID");
                                orderIds.add(orderId);
                            }
                        }
                    }
                    showOrderList();
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    showMessage(errorMessage);
                    DebugLog.logInfo("get suc process status response ", errorMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Volley message is only logged; the user sees the generic web service error
                // string.
                String errorMessage = error.getMessage();
                DebugLog.logInfo("get suc process status response ", errorMessage);
                AppUtils.dismissLoadingDialog();
                showMessage(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type",
                        "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(
                orderDetailsRequest);
    }

    /**
     * Must run before the request is sent, because it creates orderIds and apiEndpoints, which
     * fetchOrderList and its response listener use.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.custom_list_view);
        apiEndpoints = ApiEndpoints.getInstance(this);
        orderIds = new ArrayList<Integer>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Example: with orderIds [15, 22], tapping the second row sets selectedOrderId to
                // 22.
                selectedOrderId = orderIds.get(position);
                openOrderDetails();
            }
        });
    }

    private void openOrderDetails() {
        Intent orderIntent = new Intent(this, SaSucStatusView.class);
        orderIntent.putExtra("OrderID", selectedOrderId);
        startActivity(orderIntent);
    }

    private void showOrderList() {
        // A null or empty list shows No Orders Found instead of setting an adapter.
        if (orderIds != null && orderIds.size() > 0) {
            IntegerListAdapter orderListAdapter = new IntegerListAdapter(this, orderIds);
            listView.setAdapter(orderListAdapter);
        } else {
            showMessage("No Orders Found");
        }
    }

    /**
     * Every message, including "No Orders Found", passes this screen as the listener, and onOkClicked
     * closes it.
     */
    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    /**
     * Left empty, so results delivered through this listener are ignored.
     */
    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        initViews();
        // When the intent has no extras, organizationCode stays null, and org.json's put with a
        // null value leaves OCode out of the request object.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject orderListRequestObj = new JSONObject();
            JSONArray orderListRequestArray = new JSONArray();
            try {
                orderListRequestObj.put("OCode", organizationCode);
                orderListRequestArray.put(orderListRequestObj);
                Map<String, String> requestMap = new HashMap<String, String>();
                requestMap.put("GetOrderlistbyschool",
                        orderListRequestArray.toString());
                JSONObject orderListRequest = new JSONObject(
                        requestMap.toString());
                fetchOrderList(orderListRequest);
            } catch (Exception e) {
                // A failure while building the body is only printed; no request or dialog follows,
                // so the list stays empty.
                e.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }
}
