/*
 * Lists the name-printing orders waiting to be accepted and lets the user accept them one at a
 * time. onCreate reads the executive id from the intent and the role id from cached login data,
 * then posts a list query. Its JSON result is parsed into OrderRecord objects, sorted and shown
 * through PendingOrdersAdapter. A row action comes back through onResult, which stores the order
 * id and posts a status change. After the success dialog is confirmed that order is dropped from
 * the list, and the screen closes once the list is empty; OK on dialogs from showErrorMessage also
 * finishes the activity through onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IndexComparator;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.PendingOrdersAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so both the adapter's row callback and the OK of error dialogs report
 * back to this activity.
 */
public class NamePrintingOnLanyardPendingView extends Activity implements
        LoadListener {

    private ListView listView;
    /**
     * Filled by the response in fetchPendingOrders and never cleared, since the fetch runs only
     * from onCreate; removeAcceptedOrder shrinks it after each accepted order.
     */
    private List<OrderRecord> orders;
    private ApiEndpoints apiUrls;
    private PendingOrdersAdapter adapter;
    /**
     * Role id of the logged-in user, taken from the cached LoginUser; sent as RoleID when
     * accepting, while the list query uses the fixed Roleid 24.
     */
    private String roleId;
    /**
     * Read from the "ExecutiveUniqueID" extra and sent as EmpID, CreatedBy and ModifiedBy; stays
     * null when the intent carries no extras.
     */
    private String executiveId;
    /**
     * Id of the order being accepted: onResult sets it before acceptOrder runs, and
     * removeAcceptedOrder later matches rows against it once the success dialog is confirmed.
     */
    private int orderId;

    /**
     * Posts the status change built by acceptOrder to the process chain endpoint. Any non-empty
     * MisProcessChainResult counts as success, without its contents being inspected. An empty
     * result, a missing key (which makes getString throw) or a network error is reported through
     * showAlert, which is not handed this activity as a listener.
     */
    private void changeOrderStatus(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("change status orders url ", apiUrls.misProcessChainUrl);
        DebugLog.logInfo("change status orders request ", request.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, apiUrls.misProcessChainUrl, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("change status orders Response ", response.toString());
                            String json = response.getString("MisProcessChainResult");
                            if (!TextUtils.isEmpty(json)) {
                                // Only this dialog's OK leads to removeAcceptedOrder, so the list
                                // changes only after the user confirms the success message.
                                showSuccessDialog("Order Accepted Successfully");
                            } else {
                                showAlert(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception exception) {
                            DebugLog.logInfo("pending orders response exception", exception.getMessage());
                            exception.printStackTrace();
                            showAlert(exception.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String message = ErrorMessages.getErrorMessage(error, NamePrintingOnLanyardPendingView.this);
                DebugLog.logInfo("pending orders Response error : ", message);
                showAlert(message);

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

    private void closeScreen() {
        this.finish();
    }

    /**
     * Posts the list query built in onCreate. GetCycle2LeveResult holds the orders as a JSON array
     * in string form, which Gson turns into OrderRecord[] and appends to orders. An empty string
     * skips parsing, so showOrderList then reports "No Orders Found". A missing key or malformed
     * JSON throws into the catch; that message and network errors both go to showErrorMessage,
     * whose OK closes the screen.
     */
    private void fetchPendingOrders(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("pending orders url ", apiUrls.cycle2LevelUrl);
        DebugLog.logInfo("pending orders request ", request.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, apiUrls.cycle2LevelUrl, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("pending orders Response ", response.toString());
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
                            // Runs whether or not anything was parsed, so an empty result still
                            // ends in a dialog rather than a blank list.
                            showOrderList();
                        } catch (Exception exception) {
                            DebugLog.logInfo("pending orders response exception", exception.getMessage());
                            exception.printStackTrace();
                            showErrorMessage(exception.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String message = ErrorMessages.getErrorMessage(error, NamePrintingOnLanyardPendingView.this);
                DebugLog.logInfo("pending orders Response error : ", message);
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
     * Must run before any request: the response handlers add to orders and the fetch reads
     * apiUrls, both created here.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.pending_list_item);
        orders = new ArrayList<OrderRecord>();
        apiUrls = ApiEndpoints.getInstance(this);
    }

    /**
     * Builds a one-element Cycle2 array describing the order's move to status "1" / "Processing"
     * and sends it through changeOrderStatus. Without a network connection an error dialog is
     * shown instead, and its OK closes the screen. A JSONException while building the payload is
     * only printed; the loading dialog has not been shown yet, so nothing else happens.
     */
    private void acceptOrder(String oCode) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            String currentDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            try {
                jsonObject.put("RoleName", "Name Printing");
                // Same literal 24 as the Roleid sent by the list query in onCreate.
                jsonObject.put("PreRoleid", 24);
                jsonObject.put("Mode", "001");
                jsonObject.put("OrderId", orderId);
                jsonObject.put("EmpID", executiveId);
                jsonObject.put("OCode", oCode);
                jsonObject.put("RoleID", roleId);
                jsonObject.put("StatusId", "1");
                jsonObject.put("StatusName", "Processing");
                jsonObject.put("CreatedBy", executiveId);
                // Creation and modification stamps share the one date formatted above.
                jsonObject.put("CreatedOn", currentDate);
                jsonObject.put("ModifiedBy", executiveId);
                jsonObject.put("ModifiedOn", currentDate);
                jsonObject.put("IsDeleted", "0");
                jsonObject.put("Comments", "");

                jsonArray.put(jsonObject);

                Map<String, String> request = new HashMap<String, String>();
                request.put("Cycle2", jsonArray.toString());

                // The map's toString form is parsed back leniently into a JSON object
                JSONObject jsonRequest = new JSONObject(request.toString());
                changeOrderStatus(jsonRequest);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Sorts with IndexComparator and binds a new adapter. Registering this activity as the
     * adapter's callback is what makes a row's accept action arrive in onResult. A null or empty
     * list shows "No Orders Found" instead, and confirming it closes the screen.
     */
    private void showOrderList() {
        if (orders != null && orders.size() > 0) {
            Collections.sort(orders, new IndexComparator());
            adapter = new PendingOrdersAdapter(this, orders);
            adapter.setCallback(this);
            listView.setAdapter(adapter);
        } else {
            showErrorMessage("No Orders Found");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);
        DebugLog.logInfo("Activity", "NamePrintingOnLanyardPendingView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveUniqueID");
        }
        // Without cached login information onCreate returns here, before initViews and before any
        // request is sent.
        Object object = ObjectCache.loadObject("cache_login_information",
                this);
        if (object == null)
            return;

        // A cached object of another type leaves roleId null, but the fetch still goes ahead.
        if (object instanceof LoginUser) {
            roleId = ((LoginUser) object).getRoleId();
        }

        initViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("Mode", "000");
                jsonObject.put("Roleid", 24);
                jsonArray.put(jsonObject);
                Map<String, String> request = new HashMap<String, String>();
                request.put("OrdersList", jsonArray.toString());

                // With one entry the map prints as {OrdersList=[{"Mode":"000","Roleid":24}]}, and
                // the lenient parse reads the value as a nested array, so the body becomes
                // {"OrdersList":[{"Mode":"000","Roleid":24}]} rather than holding a quoted string.
                JSONObject jsonRequest = new JSONObject(request.toString());
                fetchPendingOrders(jsonRequest);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }

    }

    private void showErrorMessage(String error) {
        DialogUtils.showOkDialog(this, error, this);
    }

    private void showAlert(String error) {
        DialogUtils.showAlert(this, error);
    }

    /**
     * Builds its own dialog instead of using DialogUtils so that OK removes the accepted order
     * rather than closing the screen.
     */
    private void showSuccessDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(error);
        builder.setNeutralButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        removeAcceptedOrder();
                    }
                });
        builder.show();
    }

    // Drops the accepted order from the list and closes the screen once none are left
    private void removeAcceptedOrder() {
        OrderRecord record = null;
        Iterator<OrderRecord> iterator = orders.iterator();
        // record is reset to null after every non-matching row, so it is non-null after the loop
        // only when a row with the stored orderId was found, and only the first such row is
        // removed. Example: with ids 7 and 9 and orderId 9, row 7 is cleared and row 9 breaks the
        // loop with record set.
        while (iterator.hasNext()) {
            record = iterator.next();
            if (record.getOrderId() == orderId) {
                break;
            }
            record = null;
        }
        if (record != null) {
            orders.remove(record);
            adapter.notifyDataSetChanged();
        }

        // After the last order has been accepted the screen closes by itself.
        if (orders != null && orders.size() == 0) {
            closeScreen();
        }
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object) {
        if (object == null)
            return;

        if (object instanceof NamedValue) {
            NamedValue namedValue = (NamedValue) object;
            OrderRecord entry = (OrderRecord) namedValue.getValue();
            // Stored before acceptOrder so that removeAcceptedOrder can later find the same row.
            orderId = entry.getOrderId();
            acceptOrder(entry.getOCode());
        }
    }
}
