/*
 * Lists the orders waiting at the role just before the signed-in user's role and lets the user
 * accept one, which sends a Processing status record for their own role. onCreate reads the
 * executive id and the cached role, then fetchPendingOrders posts the list request. showOrders
 * binds the sorted records to a PendingOrdersAdapter that calls back into onResult with the chosen
 * order. onResult stores the order id and calls acceptOrder, which posts the status record through
 * sendStatusChange; after a success, OK in the confirmation dialog removes that order and closes
 * the screen once none remain. Load failures close the screen, while failed accept requests show
 * an alert and keep it open.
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
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.PendingOrdersAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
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

public class RpoPendingSucOrdersView extends Activity implements LoadListener
{
    /**
     * From the ExecutiveUniqueID extra; sent as EmpID, CreatedBy and ModifiedBy when an order is
     * accepted.
     */
    private String executiveId;
    /**
     * Taken from the cached login. It decides which orders are requested and the RoleName and
     * PreRoleid sent on accept.
     */
    private String roleId;
    private ListView orderList;
    /**
     * Shared by the adapter and removeAcceptedOrder; removing from this list and then notifying
     * the adapter keeps the shown rows in step.
     */
    private List<OrderRecord> pendingOrders;
    private PendingOrdersAdapter ordersAdapter;
    private ApiEndpoints urlConfig;
    /**
     * Set in onResult before the accept request and read again in removeAcceptedOrder after OK is
     * pressed, so it names the most recent order passed to onResult.
     */
    private int selectedOrderId;

    private void sendStatusChange(JSONObject statusRequest)
    {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("change status orders url ", this.urlConfig.misProcessChainUrl);
        DebugLog.logInfo("change status orders request ", statusRequest.toString());
        // POST request
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urlConfig.misProcessChainUrl, statusRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                AppUtils.dismissLoadingDialog();
                try
                {
                    DebugLog.logInfo("change status orders Response ", response.toString());
                    // Any non-empty MisProcessChainResult counts as success and its content is not
                    // inspected; a missing key throws into the catch below.
                    String responseMessage = response.getString("MisProcessChainResult");

                    if(!TextUtils.isEmpty(responseMessage))
                    {
                        String message = "Order Accepted Successfully";
                        // The order leaves the list only when OK is pressed in this dialog, not
                        // when the response arrives.
                        showAcceptedDialog(message);
                    }
                    else
                    {
                        String message = getString(R.string.please_try_after_some_time);
                        // showAlert opens a dialog without this activity as listener, so a failed
                        // accept leaves the screen open for another attempt.
                        showAlert(message);
                    }
                }
                catch(Exception e)
                {
                    DebugLog.logInfo("pending orders response exception", e.getMessage());
                    e.printStackTrace();
                    showAlert(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, RpoPendingSucOrdersView.this);
                DebugLog.logInfo("pending orders Response error : ", errorMessage);
                // Transport errors also use showAlert, so the screen stays open for another
                // attempt.
                showAlert(errorMessage);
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

    private void closeScreen()
    {
        finish();
    }

    private void fetchPendingOrders(JSONObject orderRequest)
    {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("pending orders url ", this.urlConfig.cycle2LevelUrl);
        DebugLog.logInfo("pending orders request ", orderRequest.toString());
        // POST request
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urlConfig.cycle2LevelUrl, orderRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                AppUtils.dismissLoadingDialog();
                try
                {
                    DebugLog.logInfo("pending orders Response ", response.toString());
                    // A missing result key throws into the catch and closes the screen; an empty
                    // value skips parsing, so showOrders then reports that no orders were found.
                    String jsonText = response.getString("GetCycle2LeveResult");

                    if(!TextUtils.isEmpty(jsonText))
                    {
                        Gson jsonParser = new Gson();
                        // The order list is JSON text inside the response and is parsed again by
                        // Gson into OrderRecord objects.
                        OrderRecord[] orderRecords = jsonParser.fromJson(jsonText, OrderRecord[].class);

                        if(orderRecords != null && orderRecords.length > 0)
                        {
                            for(int orderIndex = 0; orderIndex < orderRecords.length; orderIndex++)
                            {
                                OrderRecord order = orderRecords[orderIndex];
                                pendingOrders.add(order);
                            }
                        }
                    }

                    showOrders();
                }
                catch(Exception e)
                {
                    DebugLog.logInfo("pending orders response exception", e.getMessage());
                    e.printStackTrace();
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, RpoPendingSucOrdersView.this);
                DebugLog.logInfo("pending orders Response error : ", errorMessage);
                // Unlike accept failures, load errors go through showError, so OK closes the
                // screen.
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

    private void initViews()
    {
        orderList = (ListView)findViewById(R.id.pending_list_item);
        // initViews runs only after a cached login is found, so after an early return from
        // onCreate these fields stay null and no list is shown.
        pendingOrders = new ArrayList<OrderRecord>();

        urlConfig = ApiEndpoints.getInstance(this);
    }

    private void acceptOrder(String ocode)
    {
        // Without a network connection acceptOrder uses showError, so OK closes the screen; a
        // failed accept request instead leaves it open.
        boolean connected = NetworkUtils.isNetworkAvailable(this);
        if(connected)
        {
            JSONArray array = new JSONArray();
            JSONObject record = new JSONObject();

            // One formatted current date is used for both CreatedOn and ModifiedOn.
            String cleanDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());

            try
            {
                // If roleId is null, this call throws inside the try. The exception is caught,
                // so nothing is sent and a message is shown.
                if(roleId.equalsIgnoreCase("19"))
                {
                    record.put("RoleName", "Ready to Print Copy");
                }
                else if(roleId.equalsIgnoreCase("20"))
                {
                    record.put("RoleName", "Printing");
                }
                else if(roleId.equalsIgnoreCase("21"))
                {
                    record.put("RoleName", "Inward Entry");
                }
                else if(roleId.equalsIgnoreCase("22"))
                {
                    record.put("RoleName", "Embossing");
                }
                else if(roleId.equalsIgnoreCase("23"))
                {
                    record.put("RoleName", "Quality Check");
                }

                // PreRoleid is the role before the user's, the same one the list was fetched for;
                // for example, roleId 21 gives 20. A role outside 19 to 23 still sends this
                // record, only without RoleName.
                record.put("PreRoleid", CommonUtils.parseIntOrZero(roleId) - 1);
                record.put("Mode", "001");
                record.put("OrderId", selectedOrderId);
                record.put("EmpID", executiveId);
                record.put("OCode", ocode);
                record.put("RoleID", roleId);
                record.put("StatusId", "1");
                record.put("StatusName", "Processing");
                record.put("CreatedBy", executiveId);
                record.put("CreatedOn", cleanDate);
                record.put("ModifiedBy", executiveId);
                record.put("ModifiedOn", cleanDate);
                record.put("IsDeleted", "0");
                record.put("Comments", "");

                array.put(record);

                Map<String, String> params = new HashMap<String, String>();
                // Wraps the array under the Cycle2 key using the same HashMap.toString parsing as
                // the list request.
                params.put("Cycle2", array.toString());

                JSONObject jsonObject = new JSONObject(params.toString());
                sendStatusChange(jsonObject);

            }catch (Exception e){
                e.printStackTrace();
                // Shows a retry alert and keeps the screen open.
                showAlert(getString(R.string.please_try_after_some_time));
            }
        }
        else
        {
            showError(this.getString(R.string.internet_fail));
        }
    }

    private void showOrders()
    {
        if(pendingOrders != null && pendingOrders.size() > 0)
        {
            Collections.sort(pendingOrders, new IndexComparator());

            ordersAdapter = new PendingOrdersAdapter(this, pendingOrders);
            // This activity receives the adapter's selection through onResult.
            ordersAdapter.setCallback(this);
            orderList.setAdapter(ordersAdapter);
        }
        else
        {
            showError("No Orders Found");
        }
    }

    /**
     * This activity is the listener for the OK dialog, and onOkClicked finishes the screen. Load
     * errors and an empty list therefore close it.
     */
    private void showError(String message)
    {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showAlert(String message)
    {
        DialogUtils.showAlert(this, message);
    }

    private void showAcceptedDialog(String message)
    {
        // Built here instead of through DialogUtils so that its OK handler can remove the accepted
        // order. Its listener is not this activity, so OK does not close the screen by itself.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                removeAcceptedOrder();
            }
        });
        alertDialog.show();
    }

    private void removeAcceptedOrder()
    {
        OrderRecord orderToRemove = null;

        // Only the first order with the selected id is removed; if none matches, the list and
        // adapter are left as they are.
        for(OrderRecord order : pendingOrders)
        {
            if(order.getOrderId() != selectedOrderId)
            {
                continue;
            }

            orderToRemove = order;
            break;
        }

        if(orderToRemove != null)
        {
            pendingOrders.remove(orderToRemove);
            ordersAdapter.notifyDataSetChanged();
        }

        // When the last pending order has been accepted, the screen closes instead of showing an
        // empty list.
        if(pendingOrders != null && pendingOrders.size() == 0)
        {
            closeScreen();
        }
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result)
    {
        if (result == null)
        {
            return;
        }

        if(result instanceof NamedValue)
        {
            NamedValue namedOrder = (NamedValue) result;
            // onResult expects a NamedValue whose value is an OrderRecord; any other value type
            // fails this cast.
            OrderRecord order = (OrderRecord) namedOrder.getValue();

            selectedOrderId = order.getOrderId();
            acceptOrder(order.getOCode());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_pending_suc_orders_view);

        DebugLog.logInfo("Activity", "RpoPendingSucOrdersView");

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            executiveId = bundle.getString("ExecutiveUniqueID");
        }

        Object object = ObjectCache.loadObject("cache_login_information", this);

        // With no cached login the method returns before initViews, so no request is made and no
        // message is shown.
        if(object == null)
        {
            return;
        }

        if (object instanceof LoginUser)
        {
            LoginUser info = (LoginUser) object;
            roleId = info.getRoleId();
        }

        this.initViews();

        boolean connected = NetworkUtils.isNetworkAvailable(this);
        if(connected)
        {
            JSONArray array = new JSONArray();
            JSONObject record = new JSONObject();

            try
            {
                // pending orders are requested for the previous role
                int roleIdValue = CommonUtils.parseIntOrZero(roleId);

                // For example, roleId 20 sends Roleid 19. A role that parses to 0 or less sends no
                // Roleid at all, only Mode.
                if(roleIdValue > 0)
                {
                    roleIdValue -= 1;
                    record.put("Roleid", roleIdValue);
                }

                record.put("Mode", "000");

                array.put(record);

                Map<String, String> params = new HashMap<String, String>();
                params.put("OrdersList", array.toString());

                JSONObject jsonObject = new JSONObject(params.toString());
                fetchPendingOrders(jsonObject);

            }catch (Exception e){
                // A failure while building the request is only printed; the screen stays empty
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
