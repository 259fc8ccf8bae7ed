/*
 * Lists pending orders for the lanyard quality check step and lets the user accept one. onCreate
 * posts a Mode 000 query for role 25 to the cycle-2 level endpoint. fetchPendingOrders turns the
 * reply into OrderRecord entries, and showOrders binds them, sorted, to a PendingOrdersAdapter
 * that reports picks back through onResult. Accepting stores the order id in selectedOrderId,
 * builds a Mode 001 Processing payload for role 27 and posts it to the process-chain endpoint.
 * Once the success dialog is dismissed, the same id removes that order from the list, and the
 * screen finishes when the list runs out; load failures and an empty list end in an OK dialog that
 * closes the screen.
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

public class LanyardQualityPendingSucOrdersView extends Activity implements LoadListener {
	private ListView listView;
	private PendingOrdersAdapter adapter;
	/**
	 * Created once in initViews and filled only by fetchPendingOrders, which runs once from
	 * onCreate; removeOrderFromList shrinks it after each accepted order.
	 */
	private List<OrderRecord> orders;
	private String executiveUniqueId;
	private ApiEndpoints config;
	/**
	 * Set in onResult just before acceptOrder reads it for OrderId, and read again in
	 * removeOrderFromList after the server confirms, which ties the accepted order to the row that
	 * gets removed.
	 */
	private int selectedOrderId;

	/**
	 * Send Status change request to server
	 * @param jobj
	 */
	private void sendStatusChange(final JSONObject jobj) {
		// The loading dialog shown here is dismissed in both the success and error listeners, so
		// every reply or failure clears it.
		AppUtils.showLoadingDialog(this);

		final String url = config.misProcessChainUrl;
		DebugLog.logInfo("change status orders url ", url);
		DebugLog.logInfo("change status orders request ", jobj.toString());

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				url, jobj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("change status orders Response ", response.toString());
							// getString throws when MisProcessChainResult is missing, which lands
							// in the catch and shows the exception message through showAlert; a
							// present but empty value counts as failure and asks the user to try
							// again.
							Object result = response.getString("MisProcessChainResult");
							if (!TextUtils.isEmpty(result.toString())) {
								// The OK button of this dialog removes the accepted order from the
								// list.
								showSuccessDialog("Order Accepted Successfully");
							} else {
								showAlert(getString(R.string.please_try_after_some_time));
							}
						} catch (Exception ex) {
							DebugLog.logInfo("pending orders response exception", ex.getMessage());
							ex.printStackTrace();
							showAlert(ex.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String msg = ErrorMessages.getErrorMessage(error, LanyardQualityPendingSucOrdersView.this);
						DebugLog.logInfo("pending orders Response error : ", msg);
						showAlert(msg);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				final Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		// The request goes on the shared application queue and the listeners run later, so this
		// method returns before any reply.
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * Close Current View
	 */
	private void closeView() {
		finish();
	}

	/**
	 * Fetch pending orders from server
	 * @param jobj
	 */
	private void fetchPendingOrders(final JSONObject jobj) {
		AppUtils.showLoadingDialog(this);

		final String url = config.cycle2LevelUrl;
		DebugLog.logInfo("pending orders url ", url);
		DebugLog.logInfo("pending orders request ", jobj.toString());

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				url, jobj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("pending orders Response ", response.toString());
							// The result value is itself a JSON array held in a string, so Gson
							// parses it a second time into OrderRecord objects; an empty string
							// skips parsing and leaves the list empty, which showOrders reports as
							// no orders.
							Object result = response.getString("GetCycle2LeveResult");
							if (!TextUtils.isEmpty(result.toString())) {
								Gson jsonParser = new Gson();
								OrderRecord[] recs = jsonParser.fromJson(result.toString(), OrderRecord[].class);
								if (recs != null && recs.length > 0) {
									for (int k =0; k < recs.length; k++) {
										OrderRecord order = recs[k];
										// Records are appended without clearing, which holds up
										// because this fetch runs only once per activity instance.
										orders.add(order);
									}
								}
							}
							showOrders();
						} catch (Exception ex) {
							DebugLog.logInfo("pending orders response exception", ex.getMessage());
							ex.printStackTrace();
							// Parse or key errors go to showError, so tapping OK closes the
							// screen.
							showError(ex.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String msg = ErrorMessages.getErrorMessage(error, LanyardQualityPendingSucOrdersView.this);
						DebugLog.logInfo("pending orders Response error : ", msg);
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

	private void initViews() {
		listView = (ListView)findViewById(R.id.pending_list_item);
		// orders and config must exist before fetchPendingOrders runs, which is why onCreate calls
		// this before building the request.
		orders = new ArrayList<>();
		config = ApiEndpoints.getInstance(this);
	}

	/**
	 * Accept order, so change status
	 * to server
	 */
	private void acceptOrder(final String ocode) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			final JSONArray jarray_OrderList = new JSONArray();
			final JSONObject jobj_OrderList = new JSONObject();

			// CreatedOn and ModifiedOn both get this same date string.
			String date_cur = CommonUtils.formatDateMdySlash(Calendar.getInstance());

			try {
				// The order moves from PreRoleid 25 to RoleID 27 with status 1, Processing; Mode
				// is 001 here, versus 000 for the list query and 002 for completion in the details
				// screen.
				jobj_OrderList.put("RoleName", "Lanyard Quality Check");
				jobj_OrderList.put("PreRoleid", 25);
				jobj_OrderList.put("Mode", "001");
				jobj_OrderList.put("OrderId", selectedOrderId);
				jobj_OrderList.put("EmpID", executiveUniqueId);
				jobj_OrderList.put("OCode", ocode);
				jobj_OrderList.put("RoleID", 27);
				jobj_OrderList.put("StatusId", "1");
				jobj_OrderList.put("StatusName", "Processing");
				jobj_OrderList.put("CreatedBy", executiveUniqueId);
				jobj_OrderList.put("CreatedOn", date_cur);
				jobj_OrderList.put("ModifiedBy", executiveUniqueId);
				jobj_OrderList.put("ModifiedOn", date_cur);
				jobj_OrderList.put("IsDeleted", "0");
				jobj_OrderList.put("Comments", "");

				jarray_OrderList.put(jobj_OrderList);

				final Map<String, String> parameters = new HashMap<>();
				parameters.put("Cycle2", jarray_OrderList.toString());

				// HashMap.toString gives text such as {Cycle2=[{...}]}, and org.json accepts = as
				// a key separator, so reparsing yields a JSONObject whose Cycle2 entry is the
				// array built above.
				final JSONObject jobj = new JSONObject(parameters.toString());
				sendStatusChange(jobj);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Without a network this uses the closing OK dialog, so the user leaves the screen
			// instead of retrying here.
			showError(this.getString(R.string.internet_fail));
		}
	}

	/**
	 * Show all available orders
	 */
	private void showOrders() {
		if (orders != null && orders.size() > 0) {
			// Sorting happens in place on the shared list before the adapter gets it.
			Collections.sort(orders, new IndexComparator());
			adapter = new PendingOrdersAdapter(this, orders);
			// Registering this activity as the callback routes the adapter's results to onResult.
			adapter.setCallback(this);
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
		// This activity is passed as the LoadListener, and its onOkClicked finishes the activity.
		DialogUtils.showOkDialog(this, error, this);
	}

	/**
	 * Show message to user
	 * @param msg
	 */
	private void showAlert(final String msg) {
		DialogUtils.showAlert(this, msg);
	}

	/**
	 * Show Success message to user
	 * @param msg
	 */
	private void showSuccessDialog(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message));
		builder.setMessage(msg);
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The list is changed only after the user taps OK, not when the response arrives.
				removeOrderFromList();
			}
		};
		builder.setNeutralButton(getString(R.string.dialog_ok), listener);
		builder.show();
	}

	/**
	 * Remove the order from available orders
	 */
	private void removeOrderFromList() {
		OrderRecord selOrder = null;
		for (OrderRecord order : orders) {
			// getOrderId is unboxed with intValue for the comparison; the loop stops at the first
			// match, so only one entry with that id is removed.
			if (order.getOrderId().intValue() == selectedOrderId) {
				selOrder = order;
				break;
			}
		}
		if (selOrder != null) {
			orders.remove(selOrder);
			adapter.notifyDataSetChanged();
		}

		// After the last order is accepted, the screen finishes by itself.
		if (orders != null && orders.size() == 0) {
			closeView();
		}
	}

	@Override
	public void onOkClicked() {
		closeView();
	}

	@Override
	public void onResult(final Object obj) {
		// Results other than a NamedValue are ignored; the value inside is cast to the OrderRecord
		// the adapter holds.
		if (obj == null) {
			return;
		}

		if (obj instanceof NamedValue) {
			NamedValue nv = (NamedValue) obj;
			OrderRecord rec = (OrderRecord)nv.getValue();
			selectedOrderId = rec.getOrderId();
			acceptOrder(rec.getOCode());
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_pending_suc_orders_view);

		DebugLog.logInfo("Activity", "LanyardQualityPendingSucOrdersView");

		// Without extras, executiveUniqueId stays null; JSONObject.put drops a key given null, so
		// EmpID, CreatedBy and ModifiedBy would be missing from the accept payload.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			executiveUniqueId = bundle.getString("ExecutiveUniqueID");
		}

		initViews();

		if (NetworkUtils.isNetworkAvailable(this)) {
			final JSONArray jarray_OrderList = new JSONArray();
			final JSONObject jobj_OrderList = new JSONObject();

			try {
				// The list query sends Mode 000 and role id 25 as strings, while the accept
				// payload sends the role ids as numbers.
				jobj_OrderList.put("Mode", "000");
				jobj_OrderList.put("Roleid", "25");
				jarray_OrderList.put(jobj_OrderList);

				final Map<String, String> parameters = new HashMap<>();
				parameters.put("OrdersList", jarray_OrderList.toString());

				final JSONObject jobj = new JSONObject(parameters.toString());

				fetchPendingOrders(jobj);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			showError(this.getString(R.string.internet_fail));
		}
	}
}
