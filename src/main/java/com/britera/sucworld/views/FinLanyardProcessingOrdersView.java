/*
 * Fetches a list of orders from the server and shows them, opening a details screen for the entry
 * the user taps. onCreate builds the list view and the endpoint config. Each onStart then runs
 * loadOrders, which builds the request body and passes it to requestOrders for a Volley POST. The
 * response is parsed with Gson into the shared orders list, which showOrders sorts and binds to
 * the adapter; a tap reads the same list by position. A failed request, an empty result and a
 * missing network each end in an OK dialog whose button closes the screen.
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
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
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

public class FinLanyardProcessingOrdersView extends Activity implements LoadListener {

  private PendingOrdersViewAdapter adapter;
  private ListView listView;
  /**
   * Filled only by the network response and read both by showOrders and by the click listener, so
   * tap positions line up with the rows of the adapter built from this same list.
   */
  private List<OrderRecord> orders;
  /**
   * Taken from the launching intent in onCreate and passed unchanged to the details screen; it
   * stays null when no extras were given.
   */
  private String executiveUniqueId;
  /**
   * Set at the end of setupViews, which runs in onCreate before the first onStart load needs
   * ordersListUrl.
   */
  private ApiEndpoints config;

  private void exit() {
    finish();
  }

  /**
   * Posts the body to ordersListUrl; the outcome arrives only through the listener callbacks
   * below, not as a return value.
   */
  private void requestOrders(JSONObject request) {

    // Cleared before each request so that the reload on every onStart replaces the earlier results
    // instead of appending to them.
    orders.clear();

    AppUtils.showLoadingDialog(this);
    DebugLog.logInfo("processing orders url ", config.ordersListUrl);
    DebugLog.logInfo("processing orders request ", request.toString());

    JsonObjectRequest stringRequest =
        new JsonObjectRequest(
            Request.Method.POST,
            config.ordersListUrl,
            request,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {

                  DebugLog.logInfo("processing orders Response ", response.toString());

                  // getString throws when the key is missing; the catch block below then shows the
                  // exception message instead of a list.
                  String result = response.getString("GetOrdersListResult");

                  // The field holds a JSON array as text; an empty string skips parsing and leads
                  // to the no-orders message.
                  if (!TextUtils.isEmpty(result)) {
                    OrderRecord[] arr = new Gson().fromJson(result, OrderRecord[].class);
                    if (arr != null && arr.length > 0) {
                      for (int i = 0; i < arr.length; i++) {
                        FinLanyardProcessingOrdersView.this.orders.add(arr[i]);
                      }
                    }
                  }

                  // Called even when nothing was added, so showOrders decides between binding the
                  // list and showing the empty message.
                  showOrders();
                } catch (Exception e) {
                  DebugLog.logInfo("processing orders response exception", e.getMessage());
                  e.printStackTrace();
                  showMessage(e.getMessage());
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String message = ErrorMessages.getErrorMessage(error, FinLanyardProcessingOrdersView.this);

                DebugLog.logInfo("processing orders Response error : ", message);

                // Confirming this dialog closes the screen through onOkClicked.
                showMessage(message);
              }
            }) {

          @Override
          public Map<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            return headers;
          }
        };

    // Access the RequestQueue through your singleton class.
    SucApplicationController.getInstance().addToRequestQueue(stringRequest);
  }

  private void loadOrders() {

    // Without a network no request is sent, and confirming the failure dialog closes the screen.
    if (NetworkUtils.isNetworkAvailable(this)) {

      JSONArray orderArray = new JSONArray();
      JSONObject orderObject = new JSONObject();

      try {

        // Mode is the only field sent in the single array entry.
        orderObject.put("Mode", "11");
        orderArray.put(orderObject);

        Map<String, String> paramHash = new HashMap<>();
        paramHash.put("OrdersList", orderArray.toString());

        // HashMap.toString gives {OrdersList=[{"Mode":"11"}]}; org.json accepts '=' as a key
        // separator, so the posted object holds OrdersList as a nested array.
        JSONObject myOrderObject = new JSONObject(paramHash.toString());
        requestOrders(myOrderObject);

      } catch (Exception e) {
        // A failure here is only printed: no dialog appears and the list stays as it was.
        e.printStackTrace();
      }

    } else {
      showMessage(getString(R.string.internet_fail));
    }
  }

  private void openOrderDetails(OrderRecord order) {

    Intent intent = new Intent(this, FinLanyardProcessingOrdersDetailsView.class);
    intent.putExtra("SelectedOrderID", order.getOrderId());
    intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
    // This screen always opens orders with the completed flag false.
    intent.putExtra("isOrderCompleted", false);
    intent.putExtra("OrganizationCode", order.getOCode());
    startActivity(intent);
  }

  private void setupViews() {
    // noinspection ConstantConditions,ConstantConditions
    listView = (ListView) findViewById(R.id.pending_list_item);
    // Created once and reused for every load; requestOrders clears it instead of replacing it, so
    // the click listener keeps reading the live list.
    orders = new ArrayList<>();

    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            OrderRecord order = orders.get(position);
            openOrderDetails(order);
          }
        });
    config = ApiEndpoints.getInstance(this);
  }

  private void showOrders() {

    if (orders != null && orders.size() > 0) {

      // Sorting happens before the adapter is built, so the row order and the click listener's
      // index into orders match.
      Collections.sort(orders, new IndexComparator());
      adapter = new PendingOrdersViewAdapter(this, orders);
      listView.setAdapter(adapter);
    } else {
      showMessage("No Orders Found");
    }
  }

  private void showMessage(String message) {
    DialogUtils.showOkDialog(this, message, this);
  }

  @Override
  public void onOkClicked() {
    exit();
  }

  @Override
  public void onResult(Object arg) {}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pco_pending_suc_orders_view);
    DebugLog.logInfo("Activity", "FinLanyardProcessingOrdersView");

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      executiveUniqueId = bundle.getString("ExecutiveUniqueID");
    }

    setupViews();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Runs on every onStart, so the list is fetched again after the user returns from the details
    // screen.
    loadOrders();
  }
}
