/*
 * Shows the orders waiting for the logged-in role to accept and lets the user accept one. onCreate
 * reads the executive id extra and the cached login role, then posts a role-dependent filter to
 * the cycle-2 list endpoint. The parsed records fill the shared orders list, which showOrderList
 * sorts and hands to the adapter. Picking an order in the adapter reaches onResult, which stores
 * orderId and posts an acceptance to the process-chain endpoint. On success, the dialog's OK
 * removes that order by orderId, and the screen finishes once the list is empty.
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

/**
 * Lists orders waiting to be accepted for the logged-in role. It is the LoadListener given to the
 * list adapter and to the OK dialogs, so onOkClicked closes it and onResult starts an accept.
 */
public class PcoPendingSucOrdersView extends Activity implements LoadListener {

	/**
	 * Set in initViews, so initViews must run before either request method reads an endpoint URL.
	 */
	private ApiEndpoints config;
	/**
	 * Created empty by initViews and filled by the fetch response; an accepted order is removed
	 * from it before notifyDataSetChanged is called on the adapter.
	 */
	private List<OrderRecord> orders;
	private ListView pendingListView;
	private PendingOrdersAdapter ordersAdapter;
	private String executiveId;
	private String roleId;
	/**
	 * Id of the order being accepted; onResult sets it before the request so that
	 * removeAcceptedOrder can later find that record.
	 */
	private int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_pending_suc_orders_view);
		DebugLog.logInfo("Activity", "PcoPendingSucOrdersView");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			executiveId = bundle.getString("ExecutiveUniqueID");
		}
		// Without a cached login nothing else runs: no views are bound and no request is sent, so
		// the screen stays empty.
		Object cache = ObjectCache.loadObject("cache_login_information", this);
		if (cache == null) {
			return;
		}
		LoginUser user;
		if (cache instanceof LoginUser) {
			user = (LoginUser) cache;
			roleId = user.getRoleId();
		}
		initViews();
		// When offline, no fetch is made and the screen only shows the error dialog.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showErrorDialog(getString(R.string.internet_fail));
			return;
		}
		JSONArray filterArray = new JSONArray();
		JSONObject filterObject = new JSONObject();
		try {
			// Role 18 sends Mode as the string "00", and every other role sends the number 4, so
			// the JSON type of Mode differs between the two cases.
			if (roleId.equalsIgnoreCase("18")) {
				filterObject.put("Mode", "00");
			} else {
				filterObject.put("Mode", 4);
			}
			filterArray.put(filterObject);
			// HashMap.toString gives key=value text such as {OrdersList=[{"Mode":4}]}. The
			// org.json parser reads this back with = as the separator, so the body is
			// {"OrdersList":[{"Mode":4}]} with the array nested rather than quoted. Any exception
			// here is only printed, and no request goes out.
			Map<String, String> params = new HashMap<String, String>();
			params.put("OrdersList", filterArray.toString());
			fetchPendingOrders(new JSONObject(params.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetch pending orders
	 */
	private void fetchPendingOrders(JSONObject object) {
		// The loading dialog shown here is dismissed first in both the success callback and the
		// error callback.
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("pending orders url ", config.cycle2LevelUrl);
		DebugLog.logInfo("pending orders request ", object.toString());
		JsonObjectRequest request;
		request = new JsonObjectRequest(Request.Method.POST, config.cycle2LevelUrl, object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("pending orders Response ", response.toString());
							// The result field holds a JSON array encoded as a string, so Gson
							// parses it a second time into OrderRecord[]. getString throws if the
							// key is absent; that lands in the catch, which shows the message
							// through showErrorDialog.
							String result = response.getString("GetCycle2LeveResult");
							if (!TextUtils.isEmpty(result)) {
								OrderRecord[] orderRecords = new Gson().fromJson(result, OrderRecord[].class);
								if (orderRecords != null && orderRecords.length > 0) {
									// Records are appended to the list created in initViews rather
									// than replacing it.
									for (int i = 0; i < orderRecords.length; i++) {
										orders.add(orderRecords[i]);
									}
								}
							}

							// Called even when the result was empty, so an empty response reaches
							// the No Orders Found dialog.
							showOrderList();
						} catch (Exception e) {
							DebugLog.logInfo("pending orders response exception", e.getMessage());
							e.printStackTrace();
							showErrorDialog(e.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String msg = ErrorMessages.getErrorMessage(error, PcoPendingSucOrdersView.this);
						DebugLog.logInfo("pending orders Response error : ", msg);
						showErrorDialog(msg);
					}
				}) {

			// Overridden in both requests so the JSON content type header is sent explicitly.
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(request);
	}

	/**
	 * Submit change order status
	 */
	private void submitStatusChange(JSONObject object) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("change status orders url ", config.misProcessChainUrl);
		DebugLog.logInfo("change status orders request ", object.toString());
		JsonObjectRequest request;
		request = new JsonObjectRequest(Request.Method.POST, config.misProcessChainUrl, object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("change status orders Response ", response.toString());
							// Any non-empty result counts as success, and its content is not
							// inspected. An empty result, an exception or a network error goes
							// through showMessage, a plain alert, so the screen stays open for
							// another try; fetch failures instead go through showErrorDialog.
							String result = response.getString("MisProcessChainResult");
							if (!TextUtils.isEmpty(result)) {
								showSuccessDialog("Order Accepted Successfully");
							} else {
								showMessage(getString(R.string.please_try_after_some_time));
							}

						} catch (Exception e) {
							DebugLog.logInfo("pending orders response exception", e.getMessage());
							e.printStackTrace();
							showMessage(e.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String msg = ErrorMessages.getErrorMessage(error, PcoPendingSucOrdersView.this);
						DebugLog.logInfo("pending orders Response error : ", msg);
						showMessage(msg);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(request);
	}

	/**
	 * Init views and its values
	 */
	private void initViews() {
		pendingListView = (ListView) findViewById(R.id.pending_list_item);
		orders = new ArrayList<OrderRecord>();
		config = ApiEndpoints.getInstance(this);
	}

	/**
	 * Accept selected order
	 */
	private void acceptOrder(String selectedCode) {
		// Reads orderId, which onResult has just set, and roleId, which comes from the cached
		// login.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showErrorDialog(getString(R.string.internet_fail));
			return;
		}
		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();

		// The same date string fills both CreatedOn and ModifiedOn.
		String todayDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());
		try {
			object.put("OrderId", orderId);
			object.put("EmpID", executiveId);
			object.put("OCode", selectedCode);
			object.put("RoleID", roleId);
			// Role 24 is sent as Lanyard Making with no PreRoleid, and any other role as Photo
			// Cropping with PreRoleid 18. StatusId 1 (Processing) with Mode 01 marks this request
			// as an acceptance.
			if (roleId.equalsIgnoreCase("24")) {
				object.put("RoleName", "Lanyard Making");
			} else {
				object.put("RoleName", "Photo Cropping");
				object.put("PreRoleid", 18);
			}
			object.put("StatusId", "1");
			object.put("StatusName", "Processing");
			object.put("CreatedBy", executiveId);
			object.put("CreatedOn", todayDate);
			object.put("ModifiedBy", executiveId);
			object.put("ModifiedOn", todayDate);
			object.put("IsDeleted", "0");
			object.put("Mode", "01");
			object.put("Comments", "");
			jsonArray.put(object);
			// The same key=value round trip as in onCreate, giving a body of the form
			// {"Cycle2":[{...}]}.
			Map<String, String> params = new HashMap<String, String>();
			params.put("Cycle2", jsonArray.toString());

			submitStatusChange(new JSONObject(params.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Show order list in view
	 */
	private void showOrderList() {
		// An empty result shows an error dialog, and its OK finishes the screen.
		if (orders == null || orders.size() <= 0) {
			showErrorDialog("No Orders Found");
			return;
		}
		// The list is sorted with IndexComparator before the adapter is built. The adapter's
		// callback is this activity, so a chosen order arrives in onResult.
		Collections.sort(orders, new IndexComparator());
		ordersAdapter = new PendingOrdersAdapter(this, orders);
		ordersAdapter.setCallback(this);
		pendingListView.setAdapter(ordersAdapter);
	}

	/**
	 * Error dialog reporting back to this screen
	 */
	private void showErrorDialog(String message) {
		DialogUtils.showOkDialog(this, message, this);
	}

	/**
	 * Dialog to show messages
	 */
	private void showMessage(String message) {
		DialogUtils.showAlert(this, message);
	}

	/**
	 * Success dialog; removes the accepted order on OK
	 */
	private void showSuccessDialog(String message) {
		// Built here instead of through DialogUtils so that OK removes the accepted order rather
		// than finishing the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message));
		builder.setMessage(message);
		builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				removeAcceptedOrder();
			}
		});
		builder.show();
	}

	/**
	 * Remove accepted order from the list and close the screen when none are left
	 */
	private void removeAcceptedOrder() {
		// Matches the first record whose id equals the orderId field. Example: with orders 7, 12
		// and 30 and orderId 12, record 12 is removed, two remain and the screen stays open.
		// Accepting the last remaining order empties the list and finishes the screen.
		OrderRecord acceptedOrder = null;
		for (OrderRecord order : orders) {
			if (order.getOrderId().intValue() == orderId) {
				acceptedOrder = order;
				break;
			}
		}
		if (acceptedOrder != null) {
			orders.remove(acceptedOrder);
			ordersAdapter.notifyDataSetChanged();
		}
		if (orders != null && orders.size() == 0) {
			closeScreen();
		}

	}

	/**
	 * Close screen
	 */
	private void closeScreen() {
		finish();
	}

	@Override
	public void onOkClicked() {
		closeScreen();
	}

	@Override
	public void onResult(Object data) {
		if (data == null) {
			return;
		}
		if (data instanceof NamedValue) {
			// The NamedValue's value is cast to OrderRecord, and data of any other type is
			// ignored. orderId is stored before acceptOrder runs because the success path matches
			// on it later.
			OrderRecord record = (OrderRecord) ((NamedValue) data).getValue();
			orderId = record.getOrderId();
			acceptOrder(record.getOCode());
		}
	}
}
