/*
 * Lists orders waiting at the after-QC accounts step and opens the details screen for the one
 * tapped. The list is re-requested in onStart, so it reloads whenever the screen becomes visible
 * again, including after returning from AccAfterQcProcessingSucOrdersDetailsView. The response is
 * parsed with Gson into orders, sorted in place and handed to the adapter, and item clicks index
 * that same list. Errors, an empty result and no network all go through showError, which closes
 * the screen once acknowledged.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request.Method;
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
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.PendingOrdersViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccAfterQcProcessingSucOrdersView extends Activity implements LoadListener{

	private ListView orderListView;
	private String executiveId;
	/**
	 * Shared by the adapter and the click listener. Because it is sorted in place before the
	 * adapter is built, a click position maps to the record shown in that row.
	 */
	private List<OrderRecord> orders;
	private ApiEndpoints urlConfig;
	
	@Override
	public void onResult(Object result) {
		
	}

	@Override
	public void onOkClicked() {
		closeView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_pending_suc_orders_view);
		DebugLog.logInfo("Activity", "AccAfterQcProcessingSucOrdersView");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			executiveId = extras.getString("ExecutiveUniqueID");
		}
		bindViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		requestOrders();
	}
	
	private void closeView() {
		finish();
	}
	
	private void fetchPendingOrders(JSONObject json) {
		// Clearing the list and detaching the adapter first keeps a reload from appending to the
		// rows of the previous load.
		orders.clear();
		orderListView.setAdapter(null);
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("processing orders url ", urlConfig.cycle2LevelUrl);
		DebugLog.logInfo("processing orders request ", json.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, urlConfig.cycle2LevelUrl, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("processing orders Response ", response.toString());
							// The result holds the array as a JSON string, which Gson maps to
							// OrderRecord objects. An empty string or an empty array leads
							// showOrders to report that no orders were found.
							String jResponse = response.getString("GetCycle2LeveResult");

							if (!TextUtils.isEmpty(jResponse)) {
								Gson parser = new Gson();
								OrderRecord[] entities = parser.fromJson(jResponse, OrderRecord[].class);
								if ((entities != null) && (entities.length > 0)) {
									orders.addAll(Arrays.asList(entities));
								}
							}
							showOrders();
						} catch (Exception e) {
							DebugLog.logInfo("processing orders response exception", e.getMessage());
							e.printStackTrace();
							showError(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String errorMsg = ErrorMessages.getErrorMessage(error, AccAfterQcProcessingSucOrdersView.this);
						DebugLog.logInfo("processing orders Response error : ", errorMsg);
						showError(errorMsg);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {

				Map<String, String> hMap = new HashMap<String, String>();
				hMap.put("Content-Type", "application/json; charset=utf-8");
				return hMap;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}
	
	private void requestOrders(){
		String message = getString(R.string.internet_fail);
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray jsonArray = new JSONArray();
			JSONObject orderObject = new JSONObject();
			try {
				// Mode "002" and Roleid "28" are the filter values sent for this list. The same
				// role ID is passed to the details screen as RoleID.
				orderObject.put("Mode", "002");
				orderObject.put("Roleid", "28");
				
				jsonArray.put(orderObject);

				Map<String, String> reqMap = new HashMap<String, String>();
				reqMap.put("OrdersList", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(reqMap.toString());
				fetchPendingOrders(jsonObj);
				return;
			} catch (Exception e) {
				message = e.getMessage();
			}
			
		}
		showError(message);
	}
	
	private void openOrderDetails(OrderRecord entity){
		Intent intent = new Intent(this, AccAfterQcProcessingSucOrdersDetailsView.class);
		intent.putExtra("SelectedOrderID", entity.getOrderId());
		intent.putExtra("ExecutiveUniqueID", executiveId);
		// Always false here, so the details screen shows the comments box and the complete button.
		intent.putExtra("isOrderCompleted", false);
		intent.putExtra("OrganizationCode", entity.getOCode());
		intent.putExtra("RoleID", "28");
		startActivity(intent);
	}
	private void bindViews(){
		orderListView = (ListView) findViewById(R.id.pending_list_item);
		orders = new ArrayList<OrderRecord>();
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderRecord entity = orders.get(position);
				openOrderDetails(entity);
			}
		});
		// urlConfig is set here in onCreate, which the lifecycle runs before the first onStart
		// request reads it.
		urlConfig = ApiEndpoints.getInstance(this);
	}
	
	private void showOrders(){
		if ((orders != null) && (orders.size() > 0)) {
			Collections.sort(orders,new IndexComparator());
			PendingOrdersViewAdapter adapter = new PendingOrdersViewAdapter(this, orders);
			orderListView.setAdapter(adapter);
		} else {
			// An empty list closes the screen after OK. So when the last order is completed and
			// the user comes back, the reload finds none and the list screen closes too.
			showError("No Orders Found");
		}
	}
	
	private void showError(String message) {
		DialogUtils.showOkDialog(this, message, this);
	}

}
