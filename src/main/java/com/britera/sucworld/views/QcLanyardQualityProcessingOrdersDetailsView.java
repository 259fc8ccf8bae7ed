/*
 * Shows one order's details for the lanyard quality check step and lets the user mark the order
 * completed. onCreate reads the order id, executive id, completed flag and organization code from
 * the intent and binds the views. It then POSTs the order id to the complete-orders endpoint, and
 * the first record returned is parsed into orderDetails, which populateViews and the contact
 * dialer both read. The complete button builds one status-change record under the Cycle2 key and
 * POSTs it to the change-status endpoint. Both requests go through the application's shared Volley
 * queue, with a loading dialog shown until the response or error listener runs.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrderDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QcLanyardQualityProcessingOrdersDetailsView extends Activity implements
		LoadListener {

	private TextView orderIdField;
	private TextView organizationCodeField;
	private TextView totalStudentsField;
	private TextView totalStaffField;
	private TextView estimatedAmountField;
	private TextView amountPaidField;
	private TextView minimumAmountField;
	private TextView paymentModeField;
	private TextView transactionIdField;
	private TextView contactPersonField;
	private TextView contactNoField;
	private ImageView photoField;

	/**
	 * Taken from the SelectedOrderID extra and left at 0 when the intent has no extras; it is sent
	 * both in the details query and in the completion record.
	 */
	private int orderId;
	/**
	 * Sent as EmpID, CreatedBy and ModifiedBy when the order is completed.
	 */
	private String executiveId;
	/**
	 * whether the order is already completed; hides the complete action.
	 */
	private boolean isOrderCompleted = false;
	/**
	 * Stays null until the details response yields a record, so populateViews and callContact both
	 * check it before use.
	 */
	private OrderDetails orderDetails = null;
	/**
	 * Assigned at the end of bindViews, and both request methods read their URLs from it, so
	 * bindViews must run before any request is sent.
	 */
	private ApiEndpoints appSession;
	/**
	 * Organization code for which the order is raised
	 */
	private String organizationCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_processing_orders_details_view);
		DebugLog.logInfo("Activity", "QcLanyardQualityProcessingOrdersDetailsView");
		// The extras are read before bindViews because bindViews uses isOrderCompleted to decide
		// whether to hide the comments box and the complete button.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			orderId = bundle.getInt("SelectedOrderID");
			executiveId = bundle.getString("ExecutiveUniqueID");
			isOrderCompleted = bundle.getBoolean("isOrderCompleted");
			organizationCode = bundle.getString("OrganizationCode");
		}
		bindViews();
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Builds the request body. The HashMap's toString gives text such as
			// {OrdersList=[{"OrderID":5}]}, and org.json accepts = as a key separator, so the
			// parsed object holds the array itself under OrdersList.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("OrderID", orderId);
				jsonArray.put(jsonObject);
				Map<String, String> params = new HashMap<String, String>();
				params.put("OrdersList", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(params.toString());
				fetchOrderDetails(jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// This activity is the dialog's listener, and its onOkClicked finishes the screen.
			showErrorDialog(getString(R.string.internet_fail));
		}
	}

	/**
	 * Runs once from onCreate before any data arrives, so every field starts with its layout text
	 * until populateViews fills it.
	 */
	private void bindViews() {
		orderIdField = (TextView) findViewById(R.id.order_id_field);
		organizationCodeField = (TextView) findViewById(R.id.organization_code_field);
		totalStudentsField = (TextView) findViewById(R.id.total_students_registered_field);
		totalStaffField = (TextView) findViewById(R.id.total_staff_registered_field);
		estimatedAmountField = (TextView) findViewById(R.id.estimated_amount_field);
		amountPaidField = (TextView) findViewById(R.id.amount_paid_field);
		minimumAmountField = (TextView) findViewById(R.id.minimum_amount_to_pay_field);
		paymentModeField = (TextView) findViewById(R.id.payment_mode_field);
		transactionIdField = (TextView) findViewById(R.id.transaction_id_field);
		contactPersonField = (TextView) findViewById(R.id.contact_person_field);
		contactNoField = (TextView) findViewById(R.id.contact_no_field);
		photoField = (ImageView) findViewById(R.id.photo_field);
		// LinkMovementMethod lets the underlined number set in populateViews take touches, while
		// the click listener opens the dial confirmation.
		contactNoField.setMovementMethod(LinkMovementMethod.getInstance());
		contactNoField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				callContact();
			}
		});

		Button completeBtnField = (Button) findViewById(R.id.complete_btn_field);
		completeBtnField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				completeOrder();
			}
		});

		// For an order that is already completed, the comments box and complete button are removed
		// so a second completion cannot be sent from this screen.
		if (isOrderCompleted) {
			findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
			completeBtnField.setVisibility(View.GONE);
		}
		appSession = ApiEndpoints.getInstance(this);
	}

	/**
	 * Reads the number from the loaded details at click time. A click before the response arrives,
	 * or on an order whose number is empty, shows the no-contact alert instead of the dial dialog.
	 */
	private void callContact() {
		final String contactNo = null != orderDetails ? orderDetails.getContactNumber() : null;
		if (!TextUtils.isEmpty(contactNo)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_message));
			builder.setMessage(getString(R.string.do_you_want_dial_this_no));
			builder.setPositiveButton(getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							dialog.dismiss();
							// contactNo is a final local captured when the dialog opened, so the
							// number dialed is the one that was offered.
							dialNumber(contactNo);
						}
					});
			builder.setNegativeButton(getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		} else {
			DialogUtils.showAlert(this, getString(R.string.no_contact_found));
		}
	}

	private void dialNumber(String contactNo) {
		AppUtils.dialPhone(this, contactNo);
	}

	private void showErrorDialog(String message) {
		DialogUtils.showOkDialog(this, message, this);
	}

	/**
	 * Builds a single completion record for the current order and sends it to the change-status
	 * endpoint. With no network it shows the error dialog and sends nothing.
	 */
	private void completeOrder() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			// One timestamp feeds both CreatedOn and ModifiedOn, so the two values always match.
			String date = CommonUtils.formatDateMdySlash(Calendar.getInstance());
			try {
				// The role, previous role, mode and status values are fixed for this step; only
				// the order, organization, executive, date and comment vary from call to call.
				jsonObject.put("RoleName", "Lanyard Quality Check");
				jsonObject.put("PreRoleid", 25);
				jsonObject.put("Mode", "002");
				jsonObject.put("OrderId", orderId);
				jsonObject.put("EmpID", executiveId);
				jsonObject.put("OCode", organizationCode);
				jsonObject.put("RoleID", 27);
				jsonObject.put("StatusId", "2");
				jsonObject.put("StatusName", "Completed");
				jsonObject.put("CreatedBy", executiveId);
				jsonObject.put("CreatedOn", date);
				jsonObject.put("ModifiedBy", executiveId);
				jsonObject.put("ModifiedOn", date);
				jsonObject.put("IsDeleted", "0");
				// The comment is trimmed, so a box holding only spaces sends an empty string.
				jsonObject.put("Comments", ((TextView) findViewById(R.id.comments_field)).getText().toString().trim());
				jsonArray.put(jsonObject);
				Map<String, String> params = new HashMap<String, String>();
				// Wrapped under Cycle2 and turned into JSON by the same map-to-JSON step used in
				// onCreate.
				params.put("Cycle2", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(params.toString());
				postProcessOrders(jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showErrorDialog(getString(R.string.internet_fail));
		}
	}

	/**
	 * The loading dialog shown here is dismissed first thing in both the success listener and the
	 * error listener.
	 */
	private void postProcessOrders(JSONObject jsonObj) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("process orders url ", appSession.changeStatusUrl);
		DebugLog.logInfo("process orders request ", jsonObj.toString());

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, appSession.changeStatusUrl, jsonObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("process orders Response ",
									response.toString());
							// getString throws when ChangeStatusResult is absent, which lands in
							// the catch below and shows the exception message.
							String orders = response
									.getString("ChangeStatusResult");
							if (!TextUtils.isEmpty(orders)) {
								// showSuccessDialog passes this activity as the listener, and its
								// onOkClicked finishes the screen.
								showSuccessDialog("Order Completed Successfully");
							} else {
								// showAlert goes through DialogUtils.showAlert without this activity as the
								// listener, so the complete button stays on screen.
								showAlert(getString(R.string.please_try_after_some_time));
							}
						} catch (Exception e) {
							DebugLog.logInfo(
									"process orders response exception",
									e.getMessage());
							e.printStackTrace();
							showAlert(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley errors are turned into a readable message and shown with
						// showAlert, which leaves the screen open.
						AppUtils.dismissLoadingDialog();
						String errorMessage = ErrorMessages.getErrorMessage(
								error, QcLanyardQualityProcessingOrdersDetailsView.this);
						DebugLog.logInfo("process orders Response error : ",
								errorMessage);
						showAlert(errorMessage);
					}
				}) {

			// Marks the request body as JSON for the server.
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

	private void showSuccessDialog(String message) {
		DialogUtils.showOkDialog(this, message, this);
	}

	/**
	 * showErrorDialog and showSuccessDialog both hand this activity to the dialog as its listener,
	 * so OK on either of them ends here and closes the screen.
	 */
	@Override
	public void onOkClicked() {
		closeView();
	}

	private void closeView() {
		finish();
	}

	/**
	 * Posts the order-id query to the complete-orders endpoint and keeps only the first record of
	 * the result.
	 */
	private void fetchOrderDetails(JSONObject jsonObj) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("processing orders details url ",
				appSession.ordersListCompleteUrl);
		DebugLog.logInfo("processing orders details request ",
				jsonObj.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, appSession.ordersListCompleteUrl,
				jsonObj, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("processing orders Response ",
									response.toString());
							// The result field holds a JSON array as a string, so it is parsed a
							// second time into a JSONArray.
							String orders = response
									.getString("GetOrdersListCompleteResult");
							if (!TextUtils.isEmpty(orders)) {
								JSONArray ordersJsonArray = new JSONArray(
										orders);
								// Only element 0 is used. An empty array or empty string leaves
								// orderDetails null, and populateViews then changes nothing.
								if (ordersJsonArray.length() > 0) {
									JSONObject orderArray = ordersJsonArray
											.getJSONObject(0);
									Gson gson = new Gson();
									OrderDetails orderResult = gson.fromJson(
											orderArray.toString(),
											OrderDetails.class);
									// A null from Gson keeps the previous orderDetails value
									// instead of clearing it.
									if (null != orderResult) {
										orderDetails = orderResult;
									}
								}
							}
							populateViews();
						} catch (Exception e) {
							DebugLog.logInfo(
									"processing orders details response exception",
									e.getMessage());
							e.printStackTrace();
							// A parse failure goes through showErrorDialog, so the screen closes
							// via onOkClicked.
							showErrorDialog(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed load goes through showErrorDialog, so OK closes the screen
						// instead of leaving an empty form.
						AppUtils.dismissLoadingDialog();
						String errorMessage = ErrorMessages.getErrorMessage(
								error, QcLanyardQualityProcessingOrdersDetailsView.this);
						DebugLog.logInfo("get processing orders details Response error : ",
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

	/**
	 * Does nothing when orderDetails is null, so the fields keep their layout text.
	 */
	private void populateViews() {
		if (null != orderDetails) {
			orderIdField.setText(String.valueOf(orderDetails.getOrderId()));
			organizationCodeField.setText(String.valueOf(orderDetails
					.getOrderCode()));
			totalStudentsField.setText(String.valueOf(orderDetails
					.getRegisteredStudents()));
			totalStaffField.setText(String.valueOf(orderDetails
					.getRegisteredStaff()));
			estimatedAmountField.setText(String.valueOf(orderDetails
					.getEstimatedAmount()));
			amountPaidField.setText(String.valueOf(orderDetails.getAmountPaid()));
			minimumAmountField.setText(String.valueOf(orderDetails
					.getMinimumAmountToPay()));
			paymentModeField.setText(String.valueOf(orderDetails
					.getPaymentMode()));
			transactionIdField.setText(String.valueOf(orderDetails
					.getTransactionId()));

			contactPersonField.setText(String.valueOf(orderDetails
					.getContactName()));
			final String contactNo = orderDetails.getContactNumber();
			// An empty number leaves the field at its layout text, and callContact then declines
			// to dial.
			if (!TextUtils.isEmpty(contactNo)) {
				// The number is wrapped in u tags so it displays underlined, like a link.
				contactNoField.setText(Html.fromHtml("<u>" + contactNo + "</u>"));
			}

			final String photo = orderDetails.getPhoto();
			if (!TextUtils.isEmpty(photo)) {
				// If decoding returns null, the photo view keeps its default image and its layout
				// stays visible.
				Bitmap bitmap = CommonUtils.decodeProfileBitmap(photo);
				if (null != bitmap) {
					photoField.setImageBitmap(bitmap);
				}
			} else {
				// With no photo string, the whole photo section is hidden rather than showing an
				// empty frame.
				View photoViewLayout = findViewById(R.id.photo_layout_field);
				photoViewLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResult(Object object) {

	}

}
