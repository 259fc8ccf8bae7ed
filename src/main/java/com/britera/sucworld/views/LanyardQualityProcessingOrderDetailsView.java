/*
 * Shows one order's details for the lanyard quality check and lets the user mark it completed.
 * onCreate reads the order id, employee id, organization code, role id and a completed flag from
 * the intent. initViews wires the widgets and hides the comments box and complete button for
 * completed orders, then fetchOrderDetails posts an OrderID query and stores the first returned
 * record in orderDetails for populateFields. The complete button sends a Mode 002, status 2
 * Completed payload with the trimmed comments to the process-chain endpoint through
 * sendProcessRequest. Success and load errors both use the OK dialog whose onOkClicked finishes
 * the screen, and tapping the contact number opens a confirm-then-dial dialog.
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

public class LanyardQualityProcessingOrderDetailsView extends Activity implements LoadListener {
	private TextView orderIdView;
	private TextView organizationCodeView;
	private TextView studentsView;
	private TextView staffView;
	private TextView estimatedAmountView;
	private TextView amountPaidView;
	private TextView minimumAmountView;
	private TextView paymentModeView;
	private TextView transactionIdView;
	private TextView contactPersonView;
	private TextView contactNoView;
	private ImageView photoView;
	private EditText commentsField;
	private Button completeButton;
	private String executiveUniqueId;
	/**
	 * Comes from the SelectedOrderID extra; Bundle.getInt returns 0 when the key is missing, and
	 * that 0 is then sent in both the details query and the completion payload.
	 */
	private int selectedOrderId;
	/**
	 * Must be read before initViews so the completed layout can hide the input controls; it stays
	 * false when no extras arrive.
	 */
	private boolean isOrderCompleted = false;
	private String organizationCode;
	/**
	 * Taken as a string from the RoleID extra and sent unchanged in the completion payload; the
	 * processing list passes 27.
	 */
	private String roleId;

	private ApiEndpoints config;
	/**
	 * Null until a fetch returns at least one record; populateFields and onContactClick both check
	 * for null before use.
	 */
	private OrderDetails orderDetails = null;

	/**
	 * Dial Phone number
	 * @param number
	 */
	private void dialNumber(final String number) {
		// Only reached from the confirm dialog in onContactClick, and only with a non-empty
		// number.
		AppUtils.dialPhone(this, number);
	}

	/**
	 * Send request to process the order, so change status
	 * to server
	 * @param jobj
	 */
	private void sendProcessRequest(final JSONObject jobj) {
		// Dismissed in both listeners, so the loading dialog closes on success, server error or
		// parse failure.
		AppUtils.showLoadingDialog(this);

		final String url = config.misProcessChainUrl;
		DebugLog.logInfo("process orders url ", url);
		DebugLog.logInfo("process orders request ", jobj.toString());

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				url, jobj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("process orders Response ", response.toString());
							// A missing MisProcessChainResult key throws and its message is shown
							// through showAlert; an empty value asks the user to try again.
							Object result = response.getString("MisProcessChainResult");
							if (!TextUtils.isEmpty(result.toString())) {
								// showSuccessDialog uses the closing OK dialog, so the user
								// returns to the processing list, which reloads in its onStart.
								showSuccessDialog("Order Completed Successfully");
							} else {
								showAlert(getString(R.string.please_try_after_some_time));
							}
						} catch (Exception ex) {
							DebugLog.logInfo("process orders response exception", ex.getMessage());
							ex.printStackTrace();
							showAlert(ex.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String msg = ErrorMessages.getErrorMessage(error, LanyardQualityProcessingOrderDetailsView.this);
						DebugLog.logInfo("process orders Response error : ", msg);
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

		// Queued on the shared application queue; the reply arrives later through the listeners
		// above.
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * Send complete request to server
	 */
	private void completeOrder() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			final JSONArray jarray_OrderList = new JSONArray();
			final JSONObject jobj_OrderList = new JSONObject();

			// The same date string fills CreatedOn and ModifiedOn.
			String date_cur = CommonUtils.formatDateMdySlash(Calendar.getInstance());
			try {
				// Same shape as the accept payload from the pending list, but with Mode 002,
				// StatusId 2 and StatusName Completed, and with RoleID taken from the intent
				// instead of a fixed number.
				jobj_OrderList.put("RoleName", "Lanyard Quality Check");
				jobj_OrderList.put("PreRoleid", 25);
				jobj_OrderList.put("Mode", "002");
				jobj_OrderList.put("OrderId", selectedOrderId);
				jobj_OrderList.put("EmpID", executiveUniqueId);
				jobj_OrderList.put("OCode", organizationCode);
				jobj_OrderList.put("RoleID", roleId);
				jobj_OrderList.put("StatusId", "2");
				jobj_OrderList.put("StatusName", "Completed");
				jobj_OrderList.put("CreatedBy", executiveUniqueId);
				jobj_OrderList.put("CreatedOn", date_cur);
				jobj_OrderList.put("ModifiedBy", executiveUniqueId);
				jobj_OrderList.put("ModifiedOn", date_cur);
				jobj_OrderList.put("IsDeleted", "0");
				// Trimming means a comment of only spaces is sent as an empty string; no comment
				// is required before completing.
				jobj_OrderList.put("Comments", commentsField.getText().toString().trim());

				jarray_OrderList.put(jobj_OrderList);

				final Map<String, String> parameters = new HashMap<>();
				parameters.put("Cycle2", jarray_OrderList.toString());

				// HashMap.toString text such as {Cycle2=[{...}]} is reparsed by org.json, which
				// accepts = between key and value, giving an object whose Cycle2 entry is the
				// array above.
				final JSONObject jobj = new JSONObject(parameters.toString());
				sendProcessRequest(jobj);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// With no network, the OK dialog closes the details screen rather than letting the
			// user retry here.
			showError(this.getString(R.string.internet_fail));
		}
	}

	/**
	 * Close Current View
	 */
	private void closeView() {
		finish();
	}

	/**
	 * Fetch SUC order details from server based
	 * on selected Order ID
	 * @param jobj
	 */
	private void fetchOrderDetails(final JSONObject jobj) {
		AppUtils.showLoadingDialog(this);

		// The details endpoint is queried with the single OrderID sent from onCreate.
		final String url = config.ordersListCompleteUrl;
		DebugLog.logInfo("processing orders details url ", url);
		DebugLog.logInfo("processing orders details request ", jobj.toString());

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				url, jobj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("processing orders Response ", response.toString());
							// The result is a JSON array held in a string; only its first element
							// is read, so any further records in the reply are ignored.
							Object result = response.getString("GetOrdersListCompleteResult");
							if (!TextUtils.isEmpty(result.toString())) {
								final JSONArray mainArray = new JSONArray(result.toString());
								if (mainArray.length() > 0) {
									JSONObject obj = mainArray.getJSONObject(0);
									Gson jsonParser = new Gson();
									OrderDetails details = jsonParser.fromJson(obj.toString(), OrderDetails.class);
									if (details != null) {
										orderDetails = details;
									}
								}
							}
							// populateFields runs even when nothing was parsed; because
							// orderDetails is then still null, every field keeps its layout text.
							populateFields();
						} catch (Exception ex) {
							DebugLog.logInfo("processing orders details response exception", ex.getMessage());
							ex.printStackTrace();
							// Any parse or key error goes to showError, which closes the screen
							// once the user taps OK.
							showError(ex.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String msg = ErrorMessages.getErrorMessage(error, LanyardQualityProcessingOrderDetailsView.this);
						DebugLog.logInfo("get processing orders details Response error : ", msg);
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
	 * Initialize Views/Buttons, etc.
	 */
	private void initViews() {
		orderIdView = (TextView)findViewById(R.id.order_id_field);
		organizationCodeView = (TextView)findViewById(R.id.organization_code_field);
		studentsView = (TextView)findViewById(R.id.total_students_registered_field);
		staffView = (TextView)findViewById(R.id.total_staff_registered_field);
		estimatedAmountView = (TextView)findViewById(R.id.estimated_amount_field);
		amountPaidView = (TextView)findViewById(R.id.amount_paid_field);
		minimumAmountView = (TextView)findViewById(R.id.minimum_amount_to_pay_field);
		paymentModeView = (TextView)findViewById(R.id.payment_mode_field);
		transactionIdView = (TextView)findViewById(R.id.transaction_id_field);
		contactPersonView = (TextView)findViewById(R.id.contact_person_field);
		contactNoView = (TextView)findViewById(R.id.contact_no_field);
		photoView = (ImageView) findViewById(R.id.photo_field);
		commentsField = (EditText) findViewById(R.id.comments_field);

		contactNoView.setMovementMethod(LinkMovementMethod.getInstance());

		contactNoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				onContactClick();
			}
		});

		completeButton = (Button)findViewById(R.id.complete_btn_field);
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				completeOrder();
			}
		});

		// This check needs isOrderCompleted already set, which is why onCreate reads the extras
		// before calling initViews; hiding the comments block and complete button leaves a
		// completed order with no way to resubmit from this screen.
		if (isOrderCompleted) {
			findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
			completeButton.setVisibility(View.GONE);
		}

		// config must be set before onCreate calls fetchOrderDetails, which reads
		// config.ordersListCompleteUrl.
		config = ApiEndpoints.getInstance(this);
	}

	/**
	 * On Contact Number click
	 */
	private void onContactClick() {
		// The number is read when the user taps, so before details arrive, or when the record has
		// no number, the user gets the no-contact alert instead of the dial dialog.
		final String contactNumber = orderDetails != null ? orderDetails.getContactNumber() : null;
		if (!TextUtils.isEmpty(contactNumber)) {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.dialog_message));
			alertDialog.setMessage(getString(R.string.do_you_want_dial_this_no));
			// On pressing OK button
			alertDialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialNumber(contactNumber);
				}
			});

			// on pressing Cancel button
			alertDialog.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertDialog.show();
		} else {
			DialogUtils.showAlert(this, getString(R.string.no_contact_found));
		}
	}

	/**
	 * Show error message to user
	 * @param error
	 */
	private void showError(final String error) {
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
		// Success goes through the same OK dialog as errors, with this activity as the listener,
		// and onOkClicked finishes the activity.
		DialogUtils.showOkDialog(this, msg, this);
	}

	private void populateFields() {
		if (orderDetails != null) {
			// Concatenating with an empty string turns each value into text, so a null reference
			// would show as the word null.
			orderIdView.setText("" + orderDetails.getOrderId());
			organizationCodeView.setText("" + orderDetails.getOrderCode());
			studentsView.setText("" + orderDetails.getRegisteredStudents());
			staffView.setText("" + orderDetails.getRegisteredStaff());
			estimatedAmountView.setText("" + orderDetails.getEstimatedAmount());
			amountPaidView.setText("" + orderDetails.getAmountPaid());
			minimumAmountView.setText("" + orderDetails.getMinimumAmountToPay());
			paymentModeView.setText("" + orderDetails.getPaymentMode());
			transactionIdView.setText("" + orderDetails.getTransactionId());
			contactPersonView.setText("" + orderDetails.getContactName());

			final String number = orderDetails.getContactNumber();
			if (!TextUtils.isEmpty(number)) {
				// The number is wrapped in u tags and rendered through Html.fromHtml so it appears
				// underlined.
				final String underlineStr = "<u>" + number + "</u>";
				contactNoView.setText(Html.fromHtml(underlineStr));
			}

			String photo = orderDetails.getPhoto();
			if (!TextUtils.isEmpty(photo)) {
				// If decoding returns null, the photo area stays visible without an image; only an
				// empty photo string hides the whole photo layout.
				Bitmap profile = CommonUtils.decodeProfileBitmap(photo);
				if (profile != null) {
					photoView.setImageBitmap(profile);
				}
			} else {
				findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * showError and showSuccessDialog both pass this activity to showOkDialog, so success, load
	 * errors and the no-network message all end by finishing the screen.
	 */
	@Override
	public void onOkClicked() {
		closeView();
	}

	/**
	 * Left empty, so any result passed here is ignored.
	 */
	@Override
	public void onResult(final Object obj) {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pco_processing_orders_details_view);

		DebugLog.logInfo("Activity", "LanyardQualityProcessingOrderDetailsView");

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// These keys match the extras put by the processing list's openOrderDetails.
			selectedOrderId = bundle.getInt("SelectedOrderID");
			executiveUniqueId = bundle.getString("ExecutiveUniqueID");
			isOrderCompleted = bundle.getBoolean("isOrderCompleted");
			organizationCode = bundle.getString("OrganizationCode");
			roleId = bundle.getString("RoleID");
		}

		initViews();

		if (NetworkUtils.isNetworkAvailable(this)) {
			final JSONArray jarray_OrderList = new JSONArray();
			final JSONObject jobj_OrderList = new JSONObject();

			try {
				// The details query carries only the order id, wrapped in a one-element OrdersList
				// array.
				jobj_OrderList.put("OrderID", selectedOrderId);
				jarray_OrderList.put(jobj_OrderList);

				final Map<String, String> parameters = new HashMap<>();
				parameters.put("OrdersList", jarray_OrderList.toString());

				final JSONObject jobj = new JSONObject(parameters.toString());

				fetchOrderDetails(jobj);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			showError(this.getString(R.string.internet_fail));
		}
	}
}
