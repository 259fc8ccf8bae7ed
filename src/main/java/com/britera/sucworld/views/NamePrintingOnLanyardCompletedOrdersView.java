/*
 * Lists completed orders for the logged-in user's role and opens the details of one when it is
 * tapped. onCreate reads the ExecutiveUniqueID extra, sets up the list and the endpoint holder,
 * takes the role id from the cached LoginUser and posts an OrdersList query. loadOrders parses the
 * GetCycle2LeveResult array into orders, and showOrders sorts it with IndexComparator before
 * binding it. A tap opens FinDeptProcessingSucOrdersDetailsView with the order id and
 * isOrderCompleted set to true.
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

public class NamePrintingOnLanyardCompletedOrdersView extends Activity
		implements LoadListener {

	private ApiEndpoints apiUrls;

	/**
	 * Only forwarded to the details screen; the list query uses roleId instead.
	 */
	private String executiveUniqueId;

	/**
	 * Sorted in place before the adapter is built from it. The click handler reads this same list
	 * by position.
	 */
	private List<OrderRecord> orders;

	private ListView ordersListView;

	private PendingOrdersViewAdapter ordersAdapter;

	/**
	 * Role of the cached login user, sent as Roleid. It stays null when the cache holds another
	 * type.
	 */
	private String roleId;

	private void closeView() {
		finish();
	}

	/**
	 * Unlike the task screens, showOrders sits inside the try here. A parse failure shows the
	 * exception message in the closing alert.
	 */
	private void loadOrders(JSONObject jRequest) {

		AppUtils.showLoadingDialog(this);

		DebugLog.logInfo("completed orders url ",
				apiUrls.cycle2LevelUrl);
		DebugLog.logInfo("completed orders request ", jRequest.toString());

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				apiUrls.cycle2LevelUrl, jRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("completed orders Response ",
									response.toString());
							// A response without this key throws, and the catch below handles it.
							String responseString = response
									.getString("GetCycle2LeveResult");
							if (!TextUtils.isEmpty(responseString)) {
								Gson parser = new Gson();
								OrderRecord[] allOrdersArray = parser
										.fromJson(responseString, OrderRecord[].class);

								if (allOrdersArray != null
										&& allOrdersArray.length > 0) {

									for (int i = 0; i < allOrdersArray.length; i++) {
										orders.add(allOrdersArray[i]);
									}
								}
							}
							showOrders();
						} catch (Exception e1) {
							DebugLog.logInfo(
									"completed orders response exception", e1.getMessage());
							e1.printStackTrace();
							showAlert(e1.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						// ErrorMessages turns the Volley error into text for the same closing
						// alert.
						String errorMessage = ErrorMessages.getErrorMessage(
								error, NamePrintingOnLanyardCompletedOrdersView.this);
						DebugLog.logInfo("completed orders Response error : ",
								errorMessage);
						showAlert(errorMessage);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type",
						"application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

	}

	/**
	 * Opens the details screen with the order id, the executive id and isOrderCompleted set to
	 * true.
	 */
	private void openOrderDetails(int selectedOrderID) {
		Intent intent = new Intent(
				NamePrintingOnLanyardCompletedOrdersView.this,
				FinDeptProcessingSucOrdersDetailsView.class);
		intent.putExtra("SelectedOrderID", selectedOrderID);
		intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
		intent.putExtra("isOrderCompleted", true);
		startActivity(intent);
	}

	private void bindViews() {
		ordersListView = (ListView) findViewById(R.id.pending_list_item);
		orders = new ArrayList<>();
		ordersListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						// position indexes orders directly, and the adapter is built from that
						// same sorted list.
						openOrderDetails(orders.get(position).getOrderId());
					}
				});

		apiUrls = ApiEndpoints.getInstance(NamePrintingOnLanyardCompletedOrdersView.this);
	}

	private void showOrders() {
		if (orders != null && orders.size() > 0) {
			// The sort reorders orders itself, so later clicks see the sorted order.
			Collections.sort(orders, new IndexComparator());
			ordersAdapter = new PendingOrdersViewAdapter(this, orders);
			ordersListView.setAdapter(ordersAdapter);
		} else {
			// No rows, whether from an empty result or a missing one, shows this alert, which
			// finishes the screen on OK.
			showAlert("No Orders Found");
		}

	}

	private void showAlert(String message) {
		DialogUtils.showOkDialog(NamePrintingOnLanyardCompletedOrdersView.this,
				message, NamePrintingOnLanyardCompletedOrdersView.this);
	}

	@Override
	public void onOkClicked() {
		closeView();
	}

	@Override
	public void onResult(Object object) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_pending_suc_orders_view);
		DebugLog.logInfo("Activity", "NamePrintingOnLanyardCompletedOrdersView");
		// Extras are read before bindViews here; bindViews does not use them, so this order is
		// harmless.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			executiveUniqueId = b.getString("ExecutiveUniqueID");
		}

		bindViews();

		Object loginInfoObj = ObjectCache
				.loadObject("cache_login_information", this);
		// Without a cached login no orders are requested and the list stays empty.
		if (loginInfoObj == null) {
			return;
		}

		LoginUser loginUSer = null;
		if (loginInfoObj instanceof LoginUser) {
			loginUSer = (LoginUser) loginInfoObj;
			roleId = loginUSer.getRoleId();
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showAlert(getString(R.string.internet_fail));
			return;
		}

		JSONArray jsonMainArr = new JSONArray();
		JSONObject jObjMain = new JSONObject();

		try {
			// Mode is sent as the string "000", not as a number.
			jObjMain.put("Mode", "000");
			jObjMain.put("Roleid", roleId);
			jsonMainArr.put(jObjMain);
			Map<String, String> params = new HashMap<String, String>();
			params.put("OrdersList", jsonMainArr.toString());
			// Produces {"OrdersList":[{"Mode":"000","Roleid":...}]} from the map's string form, in
			// the same way the task screens build their requests.
			JSONObject request = new JSONObject(params.toString());
			loadOrders(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
