/*
 * Shows one order's details and, for an order still in progress, lets the user mark it complete.
 * onCreate takes the order id, executive id, organization code, role id and a completed flag from
 * the intent, binds the views, and posts the order id to the complete-orders endpoint. The first
 * record of the reply fills orderDetails, which populateDetails copies into the text fields and
 * photo. The complete button posts a completed status to the process-chain endpoint. Its success
 * dialog and the error dialogs all report to this activity's onOkClicked, which finishes the
 * screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PcoProcessingSucOrdersDetailsView extends Activity implements LoadListener {

	/**
	 * Taken from the SelectedOrderID extra; Bundle.getInt gives 0 when the key is absent.
	 */
	private int orderId;
	/**
	 * Stays null until a reply yields a record; populateDetails and confirmCall both check for
	 * null.
	 */
	private OrderDetails orderDetails = null;
	/**
	 * When true, initViews hides the comments area and the complete button, which leaves the
	 * screen read-only.
	 */
	private boolean isOrderCompleted = false;
	private ApiEndpoints config;
	private TextView orderIdText;
	private TextView organizationCodeText;
	private TextView totalStudentsText;
	private TextView totalStaffText;
	private TextView estimatedAmountText;
	private TextView amountPaidText;
	private TextView minimumAmountText;
	private TextView paymentModeText;
	private TextView transactionIdText;
	private TextView contactPersonText;
	private TextView contactNoText;
	private ImageView photoView;
	private EditText commentsField;
	private Button completeButton;
	private String executiveId;
	private String organizationCode;
	private String roleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_processing_orders_details_view);
		DebugLog.logInfo("Activity", "PcoProcessingSucOrdersDetailsView");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getInt("SelectedOrderID");
			// This extra and the two below are only used to fill the completion request.
			executiveId = bundle.getString("ExecutiveUniqueID");
			isOrderCompleted = bundle.getBoolean("isOrderCompleted");
			organizationCode = bundle.getString("OrganizationCode");
			roleId = bundle.getString("RoleID");
		}
		// initViews runs before the network check, so config is set and a completed order's
		// controls are hidden even when offline.
		initViews();
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showErrorDialog(getString(R.string.internet_fail));
			return;
		}
		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();
		// Builds {"OrdersList":[{"OrderID":id}]}. The HashMap text {OrdersList=[...]} is read back
		// by org.json with = as the key separator.
		try {
			object.put("OrderID", orderId);
			jsonArray.put(object);
			Map<String, String> params = new HashMap<String, String>();
			params.put("OrdersList", jsonArray.toString());
			fetchOrderDetails(new JSONObject(params.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetch order details based on selected order id
	 */
	private void fetchOrderDetails(JSONObject object) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("processing orders details url ", config.ordersListCompleteUrl);
		DebugLog.logInfo("processing orders details request ", object.toString());
		JsonObjectRequest request;
		request = new JsonObjectRequest(Request.Method.POST, config.ordersListCompleteUrl, object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("processing orders Response ", response.toString());
							// The result is a JSON array held in a string. Only its first element
							// is parsed into OrderDetails, so any further elements are ignored.
							String result = response.getString("GetOrdersListCompleteResult");
							if (!TextUtils.isEmpty(result)) {
								JSONArray jsonArray = new JSONArray(result);
								if (jsonArray.length() > 0) {
									JSONObject obj = jsonArray.getJSONObject(0);
									OrderDetails orderDetaile = new Gson().fromJson(obj.toString(), OrderDetails.class);
									if (orderDetaile != null) {
										orderDetails = orderDetaile;
									}
								}
							}
							// Called on every parsed reply, including an empty one; in that case
							// orderDetails stays null and no field is filled.
							populateDetails();
						} catch (Exception e) {
							DebugLog.logInfo("processing orders details response exception", e.getMessage());
							e.printStackTrace();
							// A missing result key or a malformed array ends up here, and the
							// error dialog's OK closes the screen.
							showErrorDialog(e.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String msg = ErrorMessages.getErrorMessage(error, PcoProcessingSucOrdersDetailsView.this);
						DebugLog.logInfo("get processing orders details Response error : ", msg);
						showErrorDialog(msg);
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
	 * Submit complete status
	 */
	private void submitCompletion() {
		// When offline, nothing is sent and the error dialog is shown instead.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showErrorDialog(getString(R.string.internet_fail));
			return;
		}
		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();

		// One date string serves as both CreatedOn and ModifiedOn.
		String todayDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());
		try {
			// RoleName Photo Cropping and PreRoleid 18 are sent for every role, while RoleID comes
			// from the extra. StatusId 2 (Completed) with Mode 02 marks this request as a
			// completion.
			object.put("RoleName", "Photo Cropping");
			object.put("PreRoleid", 18);
			object.put("Mode", "02");
			object.put("OrderId", orderId);
			object.put("EmpID", executiveId);
			// OCode comes from the OrganizationCode extra, not from the fetched details.
			object.put("OCode", organizationCode);
			object.put("RoleID", roleId);
			object.put("StatusId", "2");
			object.put("StatusName", "Completed");
			object.put("CreatedBy", executiveId);
			object.put("CreatedOn", todayDate);
			object.put("ModifiedBy", executiveId);
			object.put("ModifiedOn", todayDate);
			object.put("IsDeleted", "0");
			// The typed comment is trimmed, so input made only of spaces is sent as an empty
			// string.
			object.put("Comments", commentsField.getText().toString().trim());
			jsonArray.put(object);
			Map<String, String> params = new HashMap<String, String>();
			params.put("Cycle2", jsonArray.toString());

			processOrder(new JSONObject(params.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method to process order
	 */
	private void processOrder(JSONObject object) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("process orders url ", config.misProcessChainUrl);
		DebugLog.logInfo("process orders request ", object.toString());
		JsonObjectRequest request;
		request = new JsonObjectRequest(Request.Method.POST, config.misProcessChainUrl, object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("process orders Response ", response.toString());
							// A non-empty result shows the success dialog, and its OK finishes the
							// screen. An empty result, an exception or a network error shows a
							// plain alert, so the user can press complete again.
							String result = response.getString("MisProcessChainResult");
							if (!TextUtils.isEmpty(result)) {
								showSuccessDialog("Order Completed Successfully");
							} else {
								showMessage(getString(R.string.please_try_after_some_time));
							}

						} catch (Exception e) {
							DebugLog.logInfo("process orders response exception", e.getMessage());
							e.printStackTrace();
							showMessage(e.getMessage());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String msg = ErrorMessages.getErrorMessage(error, PcoProcessingSucOrdersDetailsView.this);
						DebugLog.logInfo("process orders Response error : ", msg);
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
		orderIdText = (TextView) findViewById(R.id.order_id_field);
		organizationCodeText = (TextView) findViewById(R.id.organization_code_field);
		totalStudentsText = (TextView) findViewById(R.id.total_students_registered_field);
		totalStaffText = (TextView) findViewById(R.id.total_staff_registered_field);
		estimatedAmountText = (TextView) findViewById(R.id.estimated_amount_field);
		amountPaidText = (TextView) findViewById(R.id.amount_paid_field);
		minimumAmountText = (TextView) findViewById(R.id.minimum_amount_to_pay_field);
		paymentModeText = (TextView) findViewById(R.id.payment_mode_field);
		transactionIdText = (TextView) findViewById(R.id.transaction_id_field);
		contactPersonText = (TextView) findViewById(R.id.contact_person_field);
		contactNoText = (TextView) findViewById(R.id.contact_no_field);
		photoView = (ImageView) findViewById(R.id.photo_field);
		commentsField = (EditText) findViewById(R.id.comments_field);
		// Tapping the number opens a confirmation dialog rather than dialing at once.
		contactNoText.setMovementMethod(LinkMovementMethod.getInstance());
		contactNoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmCall();
			}
		});
		completeButton = (Button) findViewById(R.id.complete_btn_field);
		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCompletion();
			}
		});
		if (isOrderCompleted) {
			findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
			completeButton.setVisibility(View.GONE);
		}
		// config is assigned last in this method, but still before fetchOrderDetails reads its
		// URL.
		config = ApiEndpoints.getInstance(this);
	}

	/**
	 * Show alert for confirming for make a call
	 */
	private void confirmCall() {
		// The number is read at tap time. If the details have not arrived yet, or they carry no
		// number, the no-contact alert is shown instead.
		final String contactNo = orderDetails != null ? orderDetails.getContactNumber() : null;
		if (!TextUtils.isEmpty(contactNo)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_message));
			builder.setMessage(getString(R.string.do_you_want_dial_this_no));
			builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					callPhone(contactNo);
				}
			});
			builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();
		} else {
			DialogUtils.showAlert(this, getString(R.string.no_contact_found));
		}
	}

	/**
	 * Open dialer for call selected number
	 */
	private void callPhone(String phoneNumber) {
		// Delegates to AppUtils.dialPhone with this activity as the context.
		AppUtils.dialPhone(this, phoneNumber);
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
	 * Success dialog reporting back to this screen
	 */
	private void showSuccessDialog(String message) {
		// Uses the same OK dialog as the errors, so a successful completion also finishes the
		// screen through onOkClicked.
		DialogUtils.showOkDialog(this, message, this);
	}

	/**
	 * Populate details in views
	 */
	private void populateDetails() {
		if (orderDetails != null) {
			// Each value is turned into text by string concatenation, so numeric fields need no
			// separate formatting.
			orderIdText.setText("" + orderDetails.getOrderId());
			organizationCodeText.setText("" + orderDetails.getOrderCode());
			totalStudentsText.setText("" + orderDetails.getRegisteredStudents());
			totalStaffText.setText("" + orderDetails.getRegisteredStaff());
			estimatedAmountText.setText("" + orderDetails.getEstimatedAmount());
			amountPaidText.setText("" + orderDetails.getAmountPaid());
			minimumAmountText.setText("" + orderDetails.getMinimumAmountToPay());
			paymentModeText.setText("" + orderDetails.getPaymentMode());
			transactionIdText.setText("" + orderDetails.getTransactionId());
			contactPersonText.setText("" + orderDetails.getContactName());
			String contactNo = orderDetails.getContactNumber();
			if (!TextUtils.isEmpty(contactNo)) {
				// The number is wrapped in <u> tags and rendered with Html.fromHtml so it shows
				// underlined. An empty number leaves the view as the layout set it.
				contactNo = "<u>" + contactNo + "</u>";
				contactNoText.setText(Html.fromHtml(contactNo));
			}

			// A non-empty photo string is decoded by CommonUtils.decodeProfileBitmap. If decoding
			// returns null, the photo area stays visible but blank. An empty string hides the
			// whole photo layout.
			String photo = orderDetails.getPhoto();
			if (!TextUtils.isEmpty(photo)) {
				Bitmap bitmap = CommonUtils.decodeProfileBitmap(photo);
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
				}
			} else {
				findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
			}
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

	/**
	 * This screen has no adapter sending results, so this method does nothing.
	 */
	@Override
	public void onResult(Object data) {
		
	}

}
