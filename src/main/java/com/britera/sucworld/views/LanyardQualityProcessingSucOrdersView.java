/*
 * Lists orders being processed at the lanyard quality check step and opens the details screen for
 * a tapped row. Each onStart calls requestOrders, which posts a Mode 002 query for role 27 to the
 * cycle-2 level endpoint. fetchProcessingOrders empties orders and refills it from the reply, and
 * showOrders binds the sorted list to a PendingOrdersViewAdapter. Because the reload runs on every
 * start, returning from a completed order refreshes the list, and an empty result ends in the OK
 * dialog that finishes the screen.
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

public class LanyardQualityProcessingSucOrdersView extends Activity implements LoadListener {
	private ListView listView;
	private PendingOrdersViewAdapter adapter;
	/**
	 * The adapter and the item click handler share this list and both see it in its sorted order,
	 * so a click position maps directly to an entry.
	 */
	private List<OrderRecord> orders;
	private String executiveUniqueId;
	private ApiEndpoints config;

	/**
	 * Close Current View
	 */
	private void closeView() {
		finish();
	}

	/**
	 * Fetch available orders from server
	 * @param jobj
	 */
	private void fetchProcessingOrders(final JSONObject jobj) {
		// Clearing first keeps repeated onStart reloads from stacking duplicate rows.
		orders.clear();

		AppUtils.showLoadingDialog(this);

		final String url = config.cycle2LevelUrl;
		DebugLog.logInfo("processing orders url ", url);
		DebugLog.logInfo("processing orders request ", jobj.toString());

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				url, jobj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("processing orders Response ", response.toString());
							// The result string holds a JSON array, which Gson parses into
							// OrderRecord objects; an empty string leaves the list empty, and
							// showOrders then reports no orders.
							Object result = response.getString("GetCycle2LeveResult");
							if (!TextUtils.isEmpty(result.toString())) {
								Gson jsonParser = new Gson();
								OrderRecord[] recs = jsonParser.fromJson(result.toString(), OrderRecord[].class);
								if (recs != null && recs.length > 0) {
									for (int k =0; k < recs.length; k++) {
										OrderRecord order = recs[k];
										orders.add(order);
									}
								}
							}
							showOrders();
						} catch (Exception ex) {
							DebugLog.logInfo("processing orders response exception", ex.getMessage());
							ex.printStackTrace();
							showError(ex.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String msg = ErrorMessages.getErrorMessage(error, LanyardQualityProcessingSucOrdersView.this);
						DebugLog.logInfo("processing orders Response error : ", msg);
						showError(msg);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				final Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * Request processing orders from server
	 */
	private void requestOrders() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			final JSONArray jarray_OrderList = new JSONArray();
			final JSONObject jobj_OrderList = new JSONObject();

			try {
				// Mode 002 with role 27, both as strings; the pending list queries Mode 000 with
				// role 25.
				jobj_OrderList.put("Mode", "002");
				jobj_OrderList.put("Roleid", "27");
				jarray_OrderList.put(jobj_OrderList);

				final Map<String, String> parameters = new HashMap<>();
				parameters.put("OrdersList", jarray_OrderList.toString());

				final JSONObject jobj = new JSONObject(parameters.toString());

				fetchProcessingOrders(jobj);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			showError(this.getString(R.string.internet_fail));
		}
	}

	/**
	 * Open Order details view
	 * @param order
	 */
	private void openOrderDetails(final OrderRecord order) {
		final Intent intent = new Intent(this, LanyardQualityProcessingOrderDetailsView.class);
		// These are the keys the details screen reads; isOrderCompleted false keeps its comments
		// box and complete button visible, and RoleID 27 matches the role queried in
		// requestOrders.
		intent.putExtra("SelectedOrderID", order.getOrderId());
		intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
		intent.putExtra("isOrderCompleted", false);
		intent.putExtra("OrganizationCode", order.getOCode());
		intent.putExtra("RoleID", "27");
		startActivity(intent);
	}

	/**
	 * Initialize Views/Buttons, etc.
	 */
	private void initViews() {
		listView = (ListView)findViewById(R.id.pending_list_item);
		orders = new ArrayList<>();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Indexing orders directly works because showOrders hands the adapter this same
				// list after sorting it.
				final OrderRecord order = orders.get(position);
				openOrderDetails(order);
			}
		});
		config = ApiEndpoints.getInstance(this);
	}

	/**
	 * Show all available orders
	 */
	private void showOrders() {
		if (orders != null && orders.size() > 0) {
			Collections.sort(orders, new IndexComparator());
			adapter = new PendingOrdersViewAdapter(this, orders);
			listView.setAdapter(adapter);
		} else {
			showError("No Orders Found");
		}
	}

	/**
	 * Show error message to user
	 * @param error
	 */
	private void showError(final String error) {
		// Passes this activity as the LoadListener, whose onOkClicked finishes the activity. An empty
		// list also ends up here.
		DialogUtils.showOkDialog(this, error, this);
	}

	@Override
	public void onOkClicked() {
		closeView();
	}

	@Override
	public void onResult(final Object obj) {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_pending_suc_orders_view);

		DebugLog.logInfo("Activity", "LanyardQualityProcessingSucOrdersView");

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			executiveUniqueId = bundle.getString("ExecutiveUniqueID");
		}

		// No request is sent here; onStart runs right after onCreate and performs the first load.
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads whenever the screen becomes visible again, for example after the details screen
		// finishes.
		requestOrders();
	}
}
