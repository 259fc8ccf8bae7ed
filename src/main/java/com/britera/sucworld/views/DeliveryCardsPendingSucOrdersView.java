/*
 * Lists pending orders for the delivery role and lets the executive accept them one at a time.
 * onCreate needs the cached login for its role id, then posts a fixed role filter to the cycle-2
 * endpoint and shows the sorted orders through PendingOrdersAdapter. When the adapter reports a
 * tapped order through onResult, its id is kept in orderId and a Processing status is posted to
 * the process-chain endpoint. After the success dialog's OK, removeAcceptedOrder drops that order
 * and closes the screen once the list is empty. Fetch failures finish the screen, while accept
 * failures leave it open.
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryCardsPendingSucOrdersView extends Activity implements LoadListener {

    /**
     * Sent as EmpID, CreatedBy and ModifiedBy when an order is accepted.
     */
    private String executiveUniqueId;
    private List<OrderRecord> orders;
    private ListView pendingListView;
    private PendingOrdersAdapter adapter;
    private ApiEndpoints serviceUrls;
    /**
     * Shared by onResult, acceptOrder and removeAcceptedOrder. It is set when an order is tapped,
     * sent in the status request, then read after the success OK to find the record to remove. A
     * second tap before that OK replaces it.
     */
    private int orderId;
    /**
     * The role from the cached login, sent as RoleID on accept. It stays null if the cached object
     * is not a LoginUser.
     */
    private String roleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pco_pending_suc_orders_view);

        DebugLog.logInfo("Activity", "DeliveryCardsPendingSucOrdersView");

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            executiveUniqueId = bundle.getString("ExecutiveUniqueID");
        }

        Object loginObject = ObjectCache.loadObject("cache_login_information", this);

        // Without a cached login, onCreate returns before initViews, so no list, endpoints or
        // request are set up and the screen stays empty.
        if(loginObject == null){
            return;
        }
        if(loginObject instanceof LoginUser){
            LoginUser loginUser = (LoginUser)loginObject;
            roleId = loginUser.getRoleId();
        }

        initViews();

        if(NetworkUtils.isNetworkAvailable(this)){

            JSONArray cycle2JsonArray = new JSONArray();
            JSONObject cycleJsonObject = new JSONObject();
            try {
                // The list filter uses the fixed role 17, which acceptOrder also sends as
                // PreRoleid, rather than the logged-in roleId.
                cycleJsonObject.put("Roleid",17);
                cycleJsonObject.put("Mode", "000");
                cycle2JsonArray.put(cycleJsonObject);

                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("OrdersList", cycle2JsonArray.toString());
                // The map's toString, {OrdersList=[...]}, is parsed leniently into an object whose
                // OrdersList value is a real JSON array.
                JSONObject jsonObject = new JSONObject(requestParams.toString());

                fetchPendingOrders(jsonObject);

            } catch (Exception e) {
                // A failure while building the body is only printed; no request is sent and no
                // dialog shows.
                e.printStackTrace();
            }

        }else{
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void postOrderStatus(JSONObject jsonObject){

        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("change status orders url ", serviceUrls.misProcessChainUrl);
        DebugLog.logInfo("change status orders request ", jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.misProcessChainUrl,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();

                        try {

                            DebugLog.logInfo("change status orders Response ", response.toString());

                            JSONObject responseJson = response;
                            // Any non-empty result is treated as an accepted order; its content is
                            // not checked.
                            final String data = responseJson.getString("MisProcessChainResult");
                            if(!TextUtils.isEmpty(data)){
                                showAcceptedDialog("Order Accepted Successfully");
                            }else {
                                showAlert(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("pending orders response exception", e.getMessage());
                            e.printStackTrace();
                            // Uses showAlert rather than showMessage, so the screen and list stay
                            // in place after a failed accept.
                            showAlert(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.dismissLoadingDialog();
                        String msg = ErrorMessages.getErrorMessage(error, DeliveryCardsPendingSucOrdersView.this);
                        DebugLog.logInfo("pending orders Response error : ", msg);
                        showAlert(msg);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);

    }

    private void closeScreen(){
        finish();
    }

    private void fetchPendingOrders(JSONObject jsonObject){

        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("pending orders url ", serviceUrls.cycle2LevelUrl);
        DebugLog.logInfo("pending orders request ", jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.cycle2LevelUrl,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();

                        try {

                            DebugLog.logInfo("pending orders Response ", response.toString());

                            JSONObject responseJson = response;
                            // An empty result skips parsing and leaves orders empty, which
                            // showOrders turns into the closing "No Orders Found" dialog.
                            final String data = responseJson.getString("GetCycle2LeveResult");

                            if(!TextUtils.isEmpty(data)){
                                Gson jsonParser = new Gson();
                                OrderRecord[] results = jsonParser.fromJson(data, OrderRecord[].class);

                                if(results != null && results.length > 0){

                                    for(int i=0; i<results.length;i++) {
                                        // Appended to the list created in initViews, which the
                                        // adapter wraps only once showOrders runs.
                                        orders.add(results[i]);
                                    }
                                }
                            }

                            showOrders();

                        } catch (Exception e) {
                            DebugLog.logInfo("pending orders response exception", e.getMessage());
                            e.printStackTrace();
                            showMessage(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.dismissLoadingDialog();

                        String msg = ErrorMessages.getErrorMessage(error, DeliveryCardsPendingSucOrdersView.this);
                        DebugLog.logInfo("pending orders Response error : ", msg);
                        showMessage(msg);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initViews(){
        pendingListView = (ListView)findViewById(R.id.pending_list_item);

        // The list is created here, so initViews must run before fetchPendingOrders, whose
        // callback appends to it.
        orders = new ArrayList<>();

        serviceUrls = ApiEndpoints.getInstance(this);
    }

    private void acceptOrder(String orgCode){

        if(NetworkUtils.isNetworkAvailable(this)) {

            JSONArray cycle2JsonArray = new JSONArray();
            JSONObject statusObject = new JSONObject();
            Calendar calendarInstance = Calendar.getInstance();
            // Today's date formatted by CommonUtils, used for both CreatedOn and ModifiedOn.
            String currentDate = CommonUtils.formatDateMdySlash(calendarInstance);
            try {
                statusObject.put("RoleName","Delivery");
                statusObject.put("PreRoleid",17);
                statusObject.put("Mode","001");
                // orderId must already hold the tapped order's id, which onResult sets just before
                // calling this method.
                statusObject.put("OrderId", orderId);
                statusObject.put("EmpID", executiveUniqueId);
                statusObject.put("OCode", orgCode);
                statusObject.put("RoleID",roleId);
                statusObject.put("StatusId","1");
                statusObject.put("StatusName","Processing");
                statusObject.put("CreatedBy",executiveUniqueId);
                statusObject.put("CreatedOn",currentDate);
                statusObject.put("ModifiedBy",executiveUniqueId);
                statusObject.put("ModifiedOn",currentDate);
                statusObject.put("IsDeleted","0");
                statusObject.put("Comments","");

                cycle2JsonArray.put(statusObject);

                Map<String, String> requestParams = new HashMap<>();
                // Wrapped under Cycle2, while the fetch wraps its filter under OrdersList. The
                // same lenient parse turns the map string into a JSON object.
                requestParams.put("Cycle2", cycle2JsonArray.toString());

                JSONObject jsonObject = new JSONObject(requestParams.toString());
                postOrderStatus(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            showAlert(getString(R.string.internet_fail));
        }
    }

    private void showOrders(){
        if(orders!=null && orders.size()>0) {

           // Sorted in place before the adapter is built, so adapter positions and callbacks
           // follow the sorted order.
           Collections.sort(orders, new IndexComparator());

            adapter = new PendingOrdersAdapter(this, orders);
            // Registers this activity, so the adapter can call onResult with the tapped order.
            adapter.setCallback(this);
            pendingListView.setAdapter(adapter);
        }else{
            showMessage("No Orders Found");
        }
    }

    /**
     * The activity is the listener and onOkClicked finishes it, so fetch errors and "No Orders Found"
     * are bound to leaving the screen.
     */
    private void showMessage(String message){
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object) {

        // Null objects, and objects that are not a NamedValue, are ignored.
        if(object == null){ return;}

        if(object instanceof NamedValue){

            NamedValue namedValue = (NamedValue)object;

            // The NamedValue's value is cast to OrderRecord, so the adapter must put the order
            // there; any other type throws ClassCastException.
            OrderRecord orderRecord = (OrderRecord)namedValue.getValue();
            orderId = orderRecord.getOrderId();
            acceptOrder(orderRecord.getOCode());
        }
    }

    /**
     * Shows an alert without a listener, unlike showMessage, so accept failures are not bound to
     * onOkClicked.
     */
    private void showAlert(String message){
        DialogUtils.showAlert(this, message);
    }

    /**
     * Built here rather than through showMessage, so that OK removes the accepted order instead of
     * going to onOkClicked.
     */
    private void showAcceptedDialog(String message){
        // A single neutral OK button with no link to onOkClicked, so the screen stays open after
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(message);

        // Add the buttons
        builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
                    dialog.dismiss();
                   // Removal waits for this OK, so the accepted order stays visible in the list
                   // until the user confirms.
                   removeAcceptedOrder();
            }
        });

        builder.show();
    }

    private void removeAcceptedOrder(){

        OrderRecord removingOrder = null;

        // A linear search comparing unboxed ids; only the first matching record is taken, and a
        // null getOrderId would throw.
        for(OrderRecord record : orders){
            if(record.getOrderId().intValue() == orderId){
                removingOrder = record;
                break;
            }
        }

        // If no record matches, nothing is removed and the adapter is not refreshed.
        if(removingOrder != null) {
            orders.remove(removingOrder);
            adapter.notifyDataSetChanged();
        }

        // Accepting the last order closes the screen: with one order left, accepting it and
        // pressing OK makes the size 0, and finish runs.
        if(orders != null && orders.size() == 0){
            closeScreen();
        }
    }
}
