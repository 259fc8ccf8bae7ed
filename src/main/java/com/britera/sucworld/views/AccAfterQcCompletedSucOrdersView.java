/*
 * Lists completed orders for an executive and opens the details of a tapped one. onCreate reads
 * the executive id, sets up the list and settings in initViews, and, when online, posts an
 * OrdersList request to the cycle-2 level URL. fetchCompletedOrders parses the reply into orders
 * and hands over to showOrders, which sorts and displays them. Errors and an empty result are
 * reported through showMessage.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IndexComparator;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.PendingOrdersViewAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * showMessage registers this activity as the dialog listener, and onOkClicked closes it. Any message,
 * including "No Orders Found", can end the screen this way.
 */
public class AccAfterQcCompletedSucOrdersView extends Activity implements LoadListener {
  private ListView ordersList;

  /**
   * Filled by the response listener and indexed by row position in the click listener.
   */
  private List<OrderRecord> orders;

  private String executiveUniqueId;

  private ApiEndpoints settings;

  private void finishActivity() {
    finish();
  }

  private void fetchCompletedOrders(JSONObject pObject) {
    AppUtils.showLoadingDialog(this);
    DebugLog.logInfo("completed orders url ", settings.cycle2LevelUrl);
    DebugLog.logInfo("completed orders request ", pObject.toString());

    JsonObjectRequest completedOrdersRequest = new JsonObjectRequest(Request.Method.POST, settings.cycle2LevelUrl, pObject, pResponse -> {
      // Dismissed before parsing, so a parse exception still leaves the loading dialog closed.
      AppUtils.dismissLoadingDialog();
      try {
        DebugLog.logInfo("completed orders Response ", pResponse.toString());
        // An empty result string skips parsing, and showOrders then reports No Orders Found. A
        // missing key throws into the catch instead.
        String ordersList = pResponse.getString("GetCycle2LeveResult");
        if (!TextUtils.isEmpty(ordersList)) {
          Gson lGson = new Gson();
          OrderRecord[] filteredOrders = lGson.fromJson(ordersList, OrderRecord[].class);
          if (filteredOrders != null && filteredOrders.length > 0) {
            orders.addAll(Arrays.asList(filteredOrders));
          }
        }
        showOrders();
      } catch (Exception exception) {
        DebugLog.logInfo("completed orders response exception", exception.getMessage());
        exception.printStackTrace();
        showMessage(exception.getMessage());
      }
    }, error -> {
      AppUtils.dismissLoadingDialog();
      String errorMessage = ErrorMessages.getErrorMessage(error, this);
      DebugLog.logInfo("completed orders Response error : ", errorMessage);
      showMessage(errorMessage);
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> lParams = new HashMap<>();
        lParams.put("Content-Type", "application/json; charset=utf-8");
        return lParams;
      }
    };

    SucApplicationController.getInstance().addToRequestQueue(completedOrdersRequest);
  }

  private void openOrderDetails(int pOrderId) {
    // The details screen gets the tapped record's order id, the executive id and an
    // isOrderCompleted flag set to true.
    Intent completedIntent = new Intent(this, FinDeptProcessingSucOrdersDetailsView.class);
    completedIntent.putExtra("SelectedOrderID", pOrderId);
    completedIntent.putExtra("ExecutiveUniqueID", executiveUniqueId);
    completedIntent.putExtra("isOrderCompleted", true);
    startActivity(completedIntent);
  }

  private void initViews() {
    ordersList = findViewById(R.id.pending_list_item);
    orders = new ArrayList();
    ordersList.setOnItemClickListener((parent, view, position, id) -> openOrderDetails(orders.get(position).getOrderId()));
    settings = ApiEndpoints.getInstance(this);
  }

  private void showOrders() {
    if (!orders.isEmpty()) {
      // Sorting in place before the adapter is built keeps the adapter rows and the click
      // listener's orders.get(position) in step.
      Collections.sort(orders, new IndexComparator());
      PendingOrdersViewAdapter lPendingAdapter = new PendingOrdersViewAdapter(this, orders);
      ordersList.setAdapter(lPendingAdapter);
    } else {
      showMessage("No Orders Found");
    }
  }

  private void showMessage(String pMessage) {
    DialogUtils.showOkDialog(this, pMessage, this);
  }

  @Override
  public void onOkClicked() {
    finishActivity();
  }

  @Override
  public void onResult(Object action) {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pco_pending_suc_orders_view);
    DebugLog.logInfo("Activity","AccAfterQcCompletedSucOrdersView");
    Bundle extras = getIntent().getExtras();
    // Without extras the executive id stays null and is passed on as null to the details screen.
    if (extras != null) {
      executiveUniqueId = extras.getString("ExecutiveUniqueID");
    }
    initViews();
    if (NetworkUtils.isNetworkAvailable(this)) {
      JSONArray lJsonArray = new JSONArray();
      JSONObject sJsonObject = new JSONObject();
      try {
        // Mode goes as the string "000" and Roleid as the number 28. fetchCompletedOrders receives
        // {OrdersList=[{"Mode":"000","Roleid":28}]} parsed back into a JSONObject.
        sJsonObject.put("Mode", "000");
        sJsonObject.put("Roleid", 28);
        lJsonArray.put(sJsonObject);
        Map<String, String> lMap = new HashMap<>();
        lMap.put("OrdersList", lJsonArray.toString());
        fetchCompletedOrders(new JSONObject(lMap.toString()));
      } catch (Exception e) {
        // A failure here only prints the stack trace. No request is queued and no dialog appears,
        // so the list stays empty.
        e.printStackTrace();
      }
    } else {
      showMessage(getString(R.string.internet_fail));
    }
  }
}
