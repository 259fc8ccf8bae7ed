/*
 * Shows orders waiting at this step and lets the user accept one. onCreate POSTs a Mode 10 query
 * to the orders-list endpoint and fills pendingOrders, which is sorted and shown through
 * PendingOrdersAdapter with this activity as its callback. When the adapter reports a row through
 * onResult, the order id is stored in orderId and a Mode 11 status change is posted to the
 * change-status endpoint. On a non-empty result, the success dialog's OK button removes that order
 * from the list. The activity finishes once the list is empty.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.PendingOrdersAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @category QC specific
 * 
 */
public class QcPendingSucOrdersView extends Activity implements LoadListener {

	private PendingOrdersAdapter pendingOrdersAdapter;
	/**
	 * Sent as ChangePerson when an order is accepted.
	 */
	private String executiveId;
	/**
	 * Pending orders list
	 */
	private ListView ordersListView;
	/**
	 * List of Pending Orders
	 */
	private List<OrderRecord> pendingOrders;
	private ApiEndpoints appSession;
	/**
	 * order id selected from pending orders
	 */
	private int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_pending_suc_orders_view);
		DebugLog.logInfo("Activity", "QcPendingSucOrdersView");
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			executiveId = bundle.getString("ExecutiveUniqueID");
		}
		bindViews();
		// The list loads only once, here, so after each acceptance it is updated locally by
		// removeAcceptedOrder rather than reloaded.
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				// The HashMap's toString, e.g. {OrdersList=[{"Mode":"10"}]}, is read by org.json
				// with = as the key separator, giving an object whose OrdersList value is the
				// array.
				jsonObject.put("Mode", "10");
				jsonArray.put(jsonObject);
				Map<String, String> params = new HashMap<String, String>();
				params.put("OrdersList", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(params.toString());
				fetchPendingOrders(jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showErrorDialog(getString(R.string.internet_fail));
		}
	}

	private void fetchPendingOrders(JSONObject jsonObj) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("pending orders url ", appSession.ordersListUrl);
		DebugLog.logInfo("pending orders request ", jsonObj.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, appSession.ordersListUrl, jsonObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("pending orders Response ",
									response.toString());
							// If the key is missing, getString throws; that goes to the catch, and
							// the screen closes through showErrorDialog.
							String orders = response
									.getString("GetOrdersListResult");
							if (!TextUtils.isEmpty(orders)) {
								Gson gson = new Gson();
								OrderRecord[] orderArray = gson.fromJson(
										orders, OrderRecord[].class);
								// A JSON null makes Gson return null. Both that and an empty array
								// leave the list empty and lead to the no-orders dialog.
								if (null != orderArray && orderArray.length > 0) {
									for (int i = 0; i < orderArray.length; i++) {
										OrderRecord OrderRecord = orderArray[i];
										QcPendingSucOrdersView.this.pendingOrders
												.add(OrderRecord);
									}
								}
							}
							showOrders();
						} catch (Exception e) {
							DebugLog.logInfo(
									"pending orders response exception",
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
								error, QcPendingSucOrdersView.this);
						DebugLog.logInfo("pending orders Response error : ",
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
		if (null != this.pendingOrders && this.pendingOrders.size() > 0) {
			Collections.sort(this.pendingOrders, new IndexComparator());
			pendingOrdersAdapter = new PendingOrdersAdapter(this, this.pendingOrders);
			// The adapter reports accept actions back to this activity through onResult.
			pendingOrdersAdapter.setCallback(this);
			ordersListView.setAdapter(pendingOrdersAdapter);
		} else {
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

	private void bindViews() {
		ordersListView = (ListView) findViewById(R.id.pending_list_item);
		pendingOrders = new ArrayList<OrderRecord>();
		appSession = ApiEndpoints.getInstance(this);
	}

	/**
	 * Entry point for the adapter's accept action. A null object, or any object other than a
	 * NamedValue, is ignored.
	 */
	@Override
	public void onResult(Object object) {
		if (null == object) {
			return;
		}
		if (object instanceof NamedValue) {
			NamedValue namedValue = (NamedValue) object;
			// The value is cast to OrderRecord, so a NamedValue carrying any other type throws
			// ClassCastException here.
			OrderRecord pendingOrder = (OrderRecord) namedValue
					.getValue();
			orderId = pendingOrder.getOrderId();
			acceptOrder();
		}
	}

	private void acceptOrder() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			// The date is formatted from the device's current time.
			String date = CommonUtils.formatDateMdySlash(Calendar.getInstance());
			try {
				// The status change carries the order, date and executive under the Cycle2Status
				// key. Mode 11 is the same value the processing list queries with.
				jsonObject.put("Mode", "11");
				jsonObject.put("OrderId", orderId);
				jsonObject.put("ChangeDate", date);
				jsonObject.put("ChangePerson", executiveId);
				jsonArray.put(jsonObject);
				Map<String, String> params = new HashMap<String, String>();
				params.put("Cycle2Status", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(params.toString());
				submitAcceptance(jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showErrorDialog(getString(R.string.internet_fail));
		}
	}

	/**
	 * Failures here use showAlert rather than showErrorDialog, so the list stays open and the
	 * order stays listed.
	 */
	private void submitAcceptance(JSONObject jsonObj) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("change status orders url ", appSession.changeStatusUrl);
		DebugLog.logInfo("change status orders request ", jsonObj.toString());

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, appSession.changeStatusUrl, jsonObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("change status orders Response ",
									response.toString());
							String orders = response
									.getString("ChangeStatusResult");
							// Only a non-empty ChangeStatusResult counts as success and leads to
							// the row being removed.
							if (!TextUtils.isEmpty(orders)) {
								showSuccessDialog("Order Accepted Successfully");
							} else {
								showAlert(getString(R.string.please_try_after_some_time));
							}
						} catch (Exception e) {
							DebugLog.logInfo(
									"pending orders response exception",
									e.getMessage());
							e.printStackTrace();
							showAlert(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String errorMessage = ErrorMessages.getErrorMessage(
								error, QcPendingSucOrdersView.this);
						DebugLog.logInfo("pending orders Response error : ",
								errorMessage);
						showAlert(errorMessage);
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

	private void showAlert(String message) {
		DialogUtils.showAlert(this, message);
	}

	/**
	 * To show success dialog with Ok button
	 * @param message
	 * 			message to be shown
	 */
	private void showSuccessDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message));
		builder.setMessage(message);
		// Unlike the DialogUtils dialogs, this button calls removeAcceptedOrder instead of
		// finishing, so the user stays on the list while orders remain.
		builder.setNeutralButton(getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
						removeAcceptedOrder();
					}
				});
		builder.show();
	}

	/**
	 * remove the accepted order from the pending list and refresh the list;
	 * closes the screen once no orders are left
	 */
	private void removeAcceptedOrder() {
		OrderRecord deletableOrder = null;
		// Matches by order id rather than by row position, since only the id is kept in orderId.
		for (OrderRecord order : pendingOrders) {
			if (order.getOrderId() == orderId) {
				deletableOrder = order;
				break;
			}
		}
		if (null != deletableOrder) {
			pendingOrders.remove(deletableOrder);
			// The adapter holds this same list, so notifying it redraws the rows without building
			// a new adapter.
			pendingOrdersAdapter.notifyDataSetChanged();
		}
		
		// Example: with two orders listed, the first acceptance leaves one and the screen stays
		// open; the second empties the list and finishes the activity.
		if(null != pendingOrders && pendingOrders.size() == 0){
			closeView();
		}

	}

}
