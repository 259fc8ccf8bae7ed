/*
 * Lists orders pending at the QC cards step for the accounts role and lets the user accept each
 * one into processing. onCreate posts the list request once; the response fills orders, which is
 * sorted and given to PendingOrdersAdapter with this activity set as its callback. onResult takes
 * a NamedValue wrapping an OrderRecord, records orderId and posts a status change. After a
 * successful reply and the user's OK, removeAcceptedOrder drops that record and closes the screen
 * once none remain. The orderId field links each accept request to that later removal.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.PendingOrdersAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccQcCardsPendingSucOrdersView extends Activity implements LoadListener{

	private ListView orderListView;
	private String executiveId;
	/**
	 * Set in onResult and read in removeAcceptedOrder, so it holds the order awaiting its accept
	 * response; a newer selection overwrites it.
	 */
	private int orderId;
	private List<OrderRecord> orders;
	private ApiEndpoints urlConfig;
	/**
	 * Kept as a field so that removeAcceptedOrder can notify it after removing a row.
	 */
	private PendingOrdersAdapter ordersAdapter;
	
	@Override
	public void onResult(Object result) {
		// Null results and anything other than a NamedValue are ignored. The wrapped value is cast
		// to OrderRecord.
		if (result == null) {
			return;
		}
		if (result instanceof NamedValue) {
			NamedValue nameValue = (NamedValue) result;
			OrderRecord pending = (OrderRecord) nameValue.getValue();
			orderId = pending.getOrderId();
			submitAcceptance(pending.getOCode());
		}
	}

	@Override
	public void onOkClicked() {
		closeView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_pending_suc_orders_view);
		DebugLog.logInfo("Activity", "AccQcCardsPendingSucOrdersView");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			executiveId = extras.getString("ExecutiveUniqueID");
		}
		bindViews();
		String message = getString(R.string.internet_fail);
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray jsonArray = new JSONArray();
			JSONObject orderObject = new JSONObject();
			try {
				// Roleid 23 and Mode "000" are the filter values sent for this list; 23 appears
				// again as PreRoleid in the accept record.
				orderObject.put("Roleid", 23);
				orderObject.put("Mode", "000");
				jsonArray.put(orderObject);

				Map<String, String> reqMap = new HashMap<String, String>();
				reqMap.put("OrdersList", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(reqMap.toString());
				// The list is fetched only once, here, so accepted orders leave it only through
				// removeAcceptedOrder and not through a reload.
				fetchPendingOrders(jsonObj);
				return;
			} catch (Exception e) {
				message = e.getMessage();
			}
		}
		// Reached when offline or when building the request threw; the screen closes after OK.
		showError(message);
	}
	
	
	/**
	 * Posts the accept record. Failures use showAlertMessage, so the list stays open and another
	 * row can be tried.
	 */
	private void changeOrderStatus(JSONObject json) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("change status orders url ", urlConfig.misProcessChainUrl);
		DebugLog.logInfo("change status orders request ", json.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, urlConfig.misProcessChainUrl, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("change status orders Response ", response.toString());
							String jResponse = response.getString("MisProcessChainResult");

							// Any non-empty MisProcessChainResult counts as success and opens the
							// accepted dialog; the row is removed only after that dialog's OK.
							if (!TextUtils.isEmpty(jResponse)) {
								showAcceptedDialog();
							} else {
								showAlertMessage(getString(R.string.please_try_after_some_time));
							}

						} catch (Exception e) {
							DebugLog.logInfo("pending orders response exception", e.getMessage());
							 showAlertMessage(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String errorMsg = ErrorMessages.getErrorMessage(error, AccQcCardsPendingSucOrdersView.this);
						DebugLog.logInfo("pending orders Response error : ", errorMsg);
						showAlertMessage(errorMsg);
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

	private void closeView() {
		finish();
	}

	
	
	private void fetchPendingOrders(JSONObject json) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("pending orders url ", urlConfig.cycle2LevelUrl);
		DebugLog.logInfo("pending orders request ", json.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, urlConfig.cycle2LevelUrl, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("pending orders Response ", response.toString());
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
							DebugLog.logInfo("pending orders response exception", e.getMessage());
							e.printStackTrace();
							showError(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String errorMsg = ErrorMessages.getErrorMessage(error, AccQcCardsPendingSucOrdersView.this);
						DebugLog.logInfo("pending orders Response error : ", errorMsg);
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
	
	private void bindViews(){
		orderListView = (ListView) findViewById(R.id.pending_list_item);
		orders = new ArrayList<OrderRecord>();
		urlConfig = ApiEndpoints.getInstance(this);
	}
	
	/**
	 * Builds the accept record for orderId, which onResult sets before calling this method. The
	 * record sends StatusId "1" and "Processing" with RoleID 28, the role ID that
	 * AccAfterQcProcessingSucOrdersView requests.
	 */
	private void submitAcceptance(String organizationCode){
		String message = getString(R.string.internet_fail);
		if (NetworkUtils.isNetworkAvailable(this)){
			JSONArray jsonArray = new JSONArray();
			JSONObject orderObject = new JSONObject();
			Calendar calendar = Calendar.getInstance();
			String orderDate = CommonUtils.formatDateMdySlash(calendar);
			try {
				orderObject.put("RoleName", "After QC Accounts Clearance");
				orderObject.put("PreRoleid", 23);
				orderObject.put("Mode", "001");
				orderObject.put("OrderId", orderId);
				orderObject.put("EmpID", executiveId);
				orderObject.put("OCode", organizationCode);
				orderObject.put("RoleID", 28);
				orderObject.put("StatusId", "1");
				orderObject.put("StatusName", "Processing");
				orderObject.put("CreatedBy", executiveId);
				orderObject.put("CreatedOn", orderDate);
				orderObject.put("ModifiedBy", executiveId);
				orderObject.put("ModifiedOn", orderDate);
				orderObject.put("IsDeleted", "0");
				// Accepting sends an empty comment; comments are entered only at completion, on
				// the details screen.
				orderObject.put("Comments", "");

				jsonArray.put(orderObject);

				Map<String, String> reqMap = new HashMap<String, String>();
				reqMap.put("Cycle2", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(reqMap.toString());
				changeOrderStatus(jsonObj);
				return;
			} catch (Exception e) {
				message = e.getMessage();
			}
		}
		// Unlike a failed reply, a failure here goes through showError and closes the screen.
		showError(message);
	}
	
	private void showOrders(){
		if (!orders.isEmpty()) {
			// The sort runs before the adapter is built, so the rows appear in IndexComparator's
			// order.
			Collections.sort(orders,new IndexComparator());
			ordersAdapter = new PendingOrdersAdapter(this, orders);
			ordersAdapter.setCallback(this);
			orderListView.setAdapter(ordersAdapter);
		} else {
			showError("No Orders Found");

		}
	}

	private void showError(String message) {
		DialogUtils.showOkDialog(this, message, this);
	}
	
	private void showAlertMessage(String msg){
		DialogUtils.showAlert(this, msg);
	}
	
	private void showAcceptedDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message));
		builder.setMessage("Order Accepted Successfully");
		// Removal is tied to this OK button, so the list changes only after the user acknowledges
		// the success.
		builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeAcceptedOrder();
					}
				});
		builder.show();
	}
	
	/**
	 * Removes the first record whose ID equals orderId, refreshes the adapter, and finishes the
	 * screen when the list is empty. Example: with orders 11 and 12 listed, accepting 12 leaves 11
	 * showing; accepting 11 then empties the list and closes the screen.
	 */
	private void removeAcceptedOrder(){
		OrderRecord pending = null;
		for(OrderRecord inn:orders){
			if(inn.getOrderId()==orderId){
				pending = inn;
				break;
			}
		}
		if(pending!=null){
			orders.remove(pending);
			ordersAdapter.notifyDataSetChanged();
		}
		// Checked even when no record matched, so an already empty list still closes the screen.
		if(orders.isEmpty()){
			closeView();
		}
	}
}
