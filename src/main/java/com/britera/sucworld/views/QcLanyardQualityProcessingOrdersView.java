/*
 * Lists orders for the lanyard quality check step and opens the details screen for the row the
 * user taps. Every onStart POSTs a Mode 11 query to the orders-list endpoint. Each load clears the
 * shared orders list, fills it from the response, sorts it with IndexComparator and hands it to a
 * fresh adapter. The click listener indexes into that same list, so row positions and list entries
 * stay aligned. An empty result or a failure shows a dialog whose listener is this activity, and
 * its onOkClicked finishes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @category QC Role screen specific
 * 
 */
public class QcLanyardQualityProcessingOrdersView extends Activity implements LoadListener {

	private PendingOrdersViewAdapter ordersAdapter;
	private String executiveId;
	private ListView ordersListView;
	/**
	 * Created in bindViews and shared with the adapter and the click listener. It is refilled in
	 * place on each load rather than replaced.
	 */
	private List<OrderRecord> orders;
	private ApiEndpoints appSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_pending_suc_orders_view);
		DebugLog.logInfo("Activity", "QcLanyardQualityProcessingOrdersView");
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			executiveId = bundle.getString("ExecutiveUniqueID");
		}
		bindViews();
	}

	/**
	 * Loading here instead of in onCreate refreshes the list each time the user returns from the
	 * details screen. If the server no longer returns the order just completed, that order drops
	 * out; when none are left, the no-orders dialog closes this screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		requestOrders();
	}

	private void requestOrders() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				// The body built here becomes {"OrdersList":[{"Mode":"11"}]} through the same
				// map-to-JSON conversion used by the details screen.
				jsonObject.put("Mode", "11");
				jsonArray.put(jsonObject);
				Map<String, String> params = new HashMap<String, String>();
				params.put("OrdersList", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(params.toString());
				fetchOrders(jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showErrorDialog(getString(R.string.internet_fail));
		}
	}

	private void fetchOrders(JSONObject jsonObj) {
		// Cleared before each request so that repeated onStart calls do not append the same orders
		// twice.
		orders.clear();
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("processing orders url ", appSession.ordersListUrl);
		DebugLog.logInfo("processing orders request ", jsonObj.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, appSession.ordersListUrl, jsonObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("processing orders Response ",
									response.toString());
							// This local orders hides the field of the same name, which is why the
							// add below reaches the list through the outer class reference.
							String orders = response
									.getString("GetOrdersListResult");
							if (!TextUtils.isEmpty(orders)) {
								Gson gson = new Gson();
								OrderRecord[] orderArray = gson.fromJson(
										orders, OrderRecord[].class);
								if (null != orderArray && orderArray.length > 0) {
									for (int i = 0; i < orderArray.length; i++) {
										OrderRecord OrderRecord = orderArray[i];
										QcLanyardQualityProcessingOrdersView.this.orders
												.add(OrderRecord);
									}
								}
							}
							// Runs even when the result string was empty, so the no-orders dialog
							// covers that case as well.
							showOrders();
						} catch (Exception e) {
							DebugLog.logInfo(
									"processing orders response exception",
									e.getMessage());
							e.printStackTrace();
							showErrorDialog(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String errorMessage = ErrorMessages.getErrorMessage(
								error, QcLanyardQualityProcessingOrdersView.this);
						DebugLog.logInfo("processing orders Response error : ",
								errorMessage);
						showErrorDialog(errorMessage);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(
				jsonObjectRequest);
	}

	private void showErrorDialog(String message) {
		DialogUtils.showOkDialog(this, message, this);
	}

	private void showOrders() {
		if (null != this.orders && this.orders.size() > 0) {
			// Sorted in place before the adapter is built, so the adapter and the click handler
			// see the same order of entries.
			Collections.sort(this.orders, new IndexComparator());
			ordersAdapter = new PendingOrdersViewAdapter(this, this.orders);
			ordersListView.setAdapter(ordersAdapter);
		} else {
			// This activity is passed as the listener, and onOkClicked then closes the screen when no
			// orders come back.
			showErrorDialog("No Orders Found");
		}
	}

	@Override
	public void onOkClicked() {
		closeView();
	}

	private void closeView() {
		finish();
	}

	/**
	 * Passes the extras the details screen reads. isOrderCompleted is false, so that screen keeps
	 * its complete button visible.
	 */
	private void openOrderDetails(OrderRecord orderRecord) {
		Intent intent = new Intent(this, QcLanyardQualityProcessingOrdersDetailsView.class);
		intent.putExtra("SelectedOrderID", orderRecord.getOrderId());
		intent.putExtra("ExecutiveUniqueID", executiveId);
		intent.putExtra("isOrderCompleted", false);
		intent.putExtra("OrganizationCode", orderRecord.getOCode());
		intent.putExtra("RoleID", "27");
		startActivity(intent);
	}

	private void bindViews() {
		ordersListView = (ListView) findViewById(R.id.pending_list_item);
		orders = new ArrayList<OrderRecord>();
		ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same sorted list the adapter was built on.
				OrderRecord orderRecord = orders.get(position);
				openOrderDetails(orderRecord);
			}
		});
		// Must be set before the first request in onStart reads ordersListUrl; bindViews runs in
		// onCreate, which comes before onStart.
		appSession = ApiEndpoints.getInstance(this);
	}

	@Override
	public void onResult(Object object) {

	}

}
