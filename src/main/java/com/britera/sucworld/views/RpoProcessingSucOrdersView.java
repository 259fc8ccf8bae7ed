/*
 * Lists the orders waiting at the logged-in user's role and opens the details screen for the
 * tapped one. onCreate takes the employee id from the intent and the role id from the cached
 * login, and bindViews then sets up the list and the endpoints. onStart posts the role id to the
 * role-level endpoint each time the screen becomes visible. The reply is parsed with Gson into the
 * shared orders list, which is sorted and handed to the adapter. Every message dialog here,
 * including the empty-list notice, finishes the activity when OK is pressed.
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
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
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
 * <h1>The class is used for displaying all rpo processing orders.</h1>
 * 
 *
 */
public class RpoProcessingSucOrdersView extends Activity implements
		LoadListener {

	/**
	 * Forwarded unchanged to the details screen as ExecutiveUniqueID.
	 */
	private String executiveUniqueId = null;

	private ListView ordersListView = null;

	/**
	 * Created once in bindViews and reused: loadOrders clears it, the reply refills it, and item
	 * clicks index into it by list position.
	 */
	private List<OrderRecord> orders = null;

	private PendingOrdersViewAdapter adapter;

	private ApiEndpoints apiEndpoints = null;

	/**
	 * Sent as Roleid here and forwarded to the details screen, which uses it to build the
	 * completion record.
	 */
	private String roleId = null;

	/**
	 * The method is used for close the reference for this class.
	 */
	private void closeScreen() {

		finish();
	}

	/**
	 * The method is used for requesting the rpo processing orders.
	 * 
	 * @param jsonRequest
	 */
	private void loadOrders(JSONObject jsonRequest) {

		// clear old data
		orders.clear();
		// Detached so that no stale rows show while the new request is in flight.
		ordersListView.setAdapter(null);

		AppUtils.showLoadingDialog(this);

		DebugLog.logInfo("processing orders url ", apiEndpoints.cycle2LevelUrl);
		DebugLog.logInfo("processing orders request ", jsonRequest.toString());

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.cycle2LevelUrl,
				jsonRequest, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						AppUtils.dismissLoadingDialog();

						try {
							DebugLog.logInfo("processing orders Response ",
									response.toString());

							// A present but empty result falls through to showOrders with an empty
							// list, which reports that no orders were found.
							String result = response
									.getString("GetCycle2LeveResult");

							if (!TextUtils.isEmpty(result)) {

								Gson gson = new Gson();

								OrderRecord[] records = gson.fromJson(
										result, OrderRecord[].class);

								if (records != null && records.length > 0) {

									for (int i = 0; i < records.length; i++) {

										// Records are appended in reply order; sorting happens in
										// showOrders.
										orders.add(records[i]);
									}
								}
							}

							showOrders();

						} catch (Exception e) {

							DebugLog.logInfo("processing orders response exception",
									e.getMessage());
							e.printStackTrace();
							// Parse failures, including a missing result key, show the exception
							// text in the closing dialog.
							showMessage(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						AppUtils.dismissLoadingDialog();

						String message = ErrorMessages.getErrorMessage(error,
								RpoProcessingSucOrdersView.this);

						DebugLog.logInfo("processing orders Response error : ",
								message);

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

		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * The method is used for requesting the rpo processing orders.
	 */
	private void requestOrders() {

		boolean isConnected = NetworkUtils.isNetworkAvailable(this);

		if (isConnected) {

			JSONArray ordersArray = new JSONArray();
			JSONObject order = new JSONObject();

			try {

				order.put("Mode", "002");
				order.put("Roleid", roleId);

				ordersArray.put(order);

				Map<String, String> requestString = new HashMap<>();
				requestString.put("OrdersList", ordersArray.toString());

				// Parsed from the map's toString form {OrdersList=[...]}, giving a body whose
				// OrdersList member is the one-record array holding Mode and Roleid.
				JSONObject jsonRequest = new JSONObject(requestString.toString());

				loadOrders(jsonRequest);

			} catch (Exception e) {

				// Build failures are only printed, which leaves the list empty with no dialog.
				e.printStackTrace();
			}

		} else {

			showMessage(getString(R.string.internet_fail));
		}
	}

	/**
	 * The method is used for opening the details screen of the selected rpo
	 * processing orders.
	 * 
	 * @param order
	 */
	private void openOrderDetails(OrderRecord order) {

		// open activity for displaying details of the order
		Intent intent = new Intent(this, RpoProcessingSucOrdersDetailsView.class);
		intent.putExtra("SelectedOrderID", order.getOrderId());
		intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
		// Orders listed here are not completed yet, so the details screen keeps its complete
		// button.
		intent.putExtra("isOrderCompleted", false);
		intent.putExtra("OrganizationCode", order.getOCode());
		intent.putExtra("RoleID", roleId);
		startActivity(intent);
	}

	/**
	 * The method is used for binding the views to this screen.
	 */
	private void bindViews() {

		/** List view to display the orders */
		ordersListView = (ListView) findViewById(R.id.pending_list_item);
		orders = new ArrayList<>();

		ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position maps straight into orders because the adapter is built on this same
				// sorted list.
				openOrderDetails(orders.get(position));
			}
		});

		apiEndpoints = ApiEndpoints.getInstance(this);
	}

	/**
	 * The method is used for showing the rpo processing orders to the user.
	 */
	private void showOrders() {

		if (orders != null && orders.size() > 0) {

			// Sorted in place rather than as a copy, so the adapter rows and the click listener
			// see the same order.
			Collections.sort(orders, new IndexComparator());

			adapter = new PendingOrdersViewAdapter(this, orders);
			ordersListView.setAdapter(adapter);

		} else {

			showMessage("No Orders Found");
		}
	}

	/**
	 * The method is used for showing the message to the user.
	 * 
	 * @param message
	 */
	private void showMessage(String message) {

		DialogUtils.showOkDialog(this, message, this);
	}

	@Override
	public void onOkClicked() {

		closeScreen();
	}

	@Override
	public void onResult(Object object) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pco_pending_suc_orders_view);

		DebugLog.logInfo("Activity", "RpoProcessingSucOrdersView");

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			executiveUniqueId = bundle.getString("ExecutiveUniqueID");
		}

		// The role id comes from the cached login rather than from the intent.
		Object user = ObjectCache.loadObject("cache_login_information", this);

		// Without a cached login, bindViews is skipped and roleId stays null.
		if (user == null) {

			// no cached login information
			return;
		}

		if (user instanceof LoginUser) {

			roleId = ((LoginUser) user).getRoleId();
		}

		bindViews();
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Placed in onStart rather than onCreate, so the list is fetched again whenever the user
		// comes back to this screen.
		requestOrders();
	}
}
