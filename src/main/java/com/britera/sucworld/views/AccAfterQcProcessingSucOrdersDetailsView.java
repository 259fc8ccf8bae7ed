/*
 * Shows one order's details for the accounts step after QC and lets the user mark the order
 * completed. onCreate reads the order and caller values from the intent extras, binds the views,
 * then posts the order ID to the order-details endpoint. The response is parsed with Gson into
 * orderDetails, which populateViews and dialContact both read. The complete button builds a status
 * record from the extras and the comments box, then posts it to the process-chain endpoint.
 * Dialogs raised through showError end in onOkClicked, which finishes the screen, while those from
 * showAlertMessage leave it open.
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrderDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccAfterQcProcessingSucOrdersDetailsView extends Activity implements LoadListener{

	/**
	 * The order to show and complete; it stays 0 when the intent carries no extras.
	 */
	private int orderId ;
	private String executiveId;
	private ApiEndpoints urlConfig;
	private String organizationCode;
	private String roleId;
	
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
	private EditText commentsField;
	
	/**
	 * Read from the extras before bindViews runs, because bindViews hides the comments area and
	 * the complete button when this is true.
	 */
	private boolean isOrderCompleted = false;
	/**
	 * Stays null until a details response yields a parsed order. While it is null, populateViews
	 * draws nothing and dialContact reports that no contact was found.
	 */
	private OrderDetails orderDetails=null;
	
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
		setContentView(R.layout.pco_processing_orders_details_view);
		DebugLog.logInfo("Activity", "AccAfterQcProcessingSucOrdersDetailsView");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			orderId = extras.getInt("SelectedOrderID");
			executiveId = extras.getString("ExecutiveUniqueID");
			isOrderCompleted = extras.getBoolean("isOrderCompleted");
			organizationCode = extras.getString("OrganizationCode");
			roleId = extras.getString("RoleID");
		}
		// bindViews must run before fetchOrderDetails because it sets urlConfig, which the request
		// reads for its URL.
		bindViews();
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray jsonArray = new JSONArray();
			JSONObject orderObject = new JSONObject();
			try {
				orderObject.put("OrderID", orderId);
				jsonArray.put(orderObject);

				// The map holds one key, so its toString is a single braced pair with "=" between
				// the key and the array's JSON text. org.json accepts "=" as a separator, so the
				// parsed body nests the array under OrdersList, for example
				// {"OrdersList":[{"OrderID":7}]}.
				Map<String, String> reqMap = new HashMap<String, String>();
				reqMap.put("OrdersList", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(reqMap.toString());
				fetchOrderDetails(jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Routed through showError, so the screen closes once the user taps OK, since there is
			// nothing to show offline.
			showError(getString(R.string.internet_fail));
		}
	}
	
	private void dialNumber(String number) {
		AppUtils.dialPhone(this, number);
	}
	
	/**
	 * Sends the completion record for this order. Any failure before sending, including no
	 * network, shows an alert that keeps the screen open so the user can try again.
	 */
	private void completeOrder() {
		String message = getString(R.string.internet_fail);
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray jsonArray = new JSONArray();
			JSONObject orderObject = new JSONObject();
			// The same timestamp string fills both CreatedOn and ModifiedOn.
			Calendar calendar = Calendar.getInstance();
			String orderDate = CommonUtils.formatDateMdySlash(calendar);
			try {
				// This record carries Mode "002" with StatusId "2" and "Completed".
				// AccQcCardsPendingSucOrdersView sends Mode "001" with StatusId "1" and
				// "Processing" when the order is accepted.
				orderObject.put("RoleName", "After QC Accounts Clearance");
				orderObject.put("PreRoleid", 23);
				orderObject.put("Mode", "002");
				orderObject.put("OrderId", orderId);
				orderObject.put("EmpID", executiveId);
				orderObject.put("OCode", organizationCode);
				orderObject.put("RoleID", roleId);
				orderObject.put("StatusId", "2");
				orderObject.put("StatusName", "Completed");
				orderObject.put("CreatedBy", executiveId);
				orderObject.put("CreatedOn", orderDate);
				orderObject.put("ModifiedBy", executiveId);
				orderObject.put("ModifiedOn", orderDate);
				orderObject.put("IsDeleted", "0");
				// The text is trimmed, so a box holding only spaces sends an empty string.
				orderObject.put("Comments", commentsField.getText().toString().trim());

				jsonArray.put(orderObject);

				Map<String, String> reqMap = new HashMap<String, String>();
				reqMap.put("Cycle2", jsonArray.toString());
				JSONObject jsonObj = new JSONObject(reqMap.toString());
				processOrders(jsonObj);
				// Returning skips the alert below; the request's own listeners report the outcome.
				return;
			} catch (Exception e) {
				message = e.getMessage();
			}
		}
		showAlertMessage(message);
	}

	private void closeView() {
		finish();
	}

	/**
	 * Posts the completion record. The loading dialog opened here is dismissed in both the success
	 * listener and the error listener.
	 */
	private void processOrders(JSONObject json) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("process orders url ", urlConfig.misProcessChainUrl);
		DebugLog.logInfo("process orders request ", json.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, urlConfig.misProcessChainUrl, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("process orders Response ", response.toString());
							String jResponse = response.getString("MisProcessChainResult");
							// Any non-empty MisProcessChainResult counts as success; its content
							// is not inspected.
							if (TextUtils.isEmpty(jResponse)) {
								showAlertMessage(getString(R.string.please_try_after_some_time));
							} else {
								// Routed through showError so that acknowledging the success
								// message also closes the screen, while the failure branches use
								// showAlertMessage and keep the screen open.
								showError("Order Completed Successfully");
							}
						} catch (Exception e) {
							DebugLog.logInfo("process orders response exception", e.getMessage());
							showAlertMessage(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String errorMsg = ErrorMessages.getErrorMessage(error, AccAfterQcProcessingSucOrdersDetailsView.this);
						DebugLog.logInfo("process orders Response error : ", errorMsg);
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

	/**
	 * Loads the order's details. On success it fills orderDetails from the first element of the
	 * returned array, then calls populateViews.
	 */
	private void fetchOrderDetails(JSONObject json) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("processing orders details url ", urlConfig.ordersListCompleteUrl);
		DebugLog.logInfo("processing orders details request ", json.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, urlConfig.ordersListCompleteUrl, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("processing orders Response ", response.toString());
							String jResponse = response.getString("GetOrdersListCompleteResult");

							// An empty result, or an empty array such as "[]", leaves orderDetails
							// null. populateViews still runs but changes nothing. Only the first
							// array element is used.
							if (!TextUtils.isEmpty(jResponse)) {
								JSONArray jArray = new JSONArray(jResponse);
								if(jArray.length()>0){
									JSONObject jObj = jArray.getJSONObject(0);
									Gson parser = new Gson();
									OrderDetails entity = parser.fromJson(jObj.toString(), OrderDetails.class);
									if (entity != null) {
										orderDetails = entity;
									}
								}
							}
							populateViews();
						} catch (Exception e) {
							DebugLog.logInfo("processing orders details response exception", e.getMessage());
							e.printStackTrace();
							// Load failures use showError, so after OK the screen closes rather
							// than staying open without data.
							showError(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.dismissLoadingDialog();
						String errorMsg = ErrorMessages.getErrorMessage(error, AccAfterQcProcessingSucOrdersDetailsView.this);
						DebugLog.logInfo("get processing orders details Response error : ", errorMsg);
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
	
	/**
	 * Looks up the fields and wires the phone field and the complete button. It also sets
	 * urlConfig, so both requests depend on this method having run first.
	 */
	private void bindViews(){
		orderIdField = (TextView)findViewById(R.id.order_id_field);
		organizationCodeField = (TextView)findViewById(R.id.organization_code_field);
		totalStudentsField = (TextView)findViewById(R.id.total_students_registered_field);
		totalStaffField = (TextView)findViewById(R.id.total_staff_registered_field);
		estimatedAmountField = (TextView)findViewById(R.id.estimated_amount_field);
		amountPaidField = (TextView)findViewById(R.id.amount_paid_field);
		minimumAmountField = (TextView)findViewById(R.id.minimum_amount_to_pay_field);
		paymentModeField = (TextView)findViewById(R.id.payment_mode_field);
		transactionIdField = (TextView)findViewById(R.id.transaction_id_field);
		contactPersonField = (TextView)findViewById(R.id.contact_person_field);
		contactNoField = (TextView)findViewById(R.id.contact_no_field);
		photoField = (ImageView) findViewById(R.id.photo_field);
		commentsField = (EditText)findViewById(R.id.comments_field);
		contactNoField.setMovementMethod(LinkMovementMethod.getInstance());
		// Tapping the number goes to dialContact, which asks for confirmation before dialing.
		contactNoField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialContact();
			}
		});
		
		Button completeField = (Button)findViewById(R.id.complete_btn_field);
		completeField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				completeOrder();
			}
		});
		
		// Completed orders are view-only, so the comments area and the complete button are hidden.
		// openOrderDetails in AccAfterQcProcessingSucOrdersView always passes false here.
		if(isOrderCompleted){
			findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
			completeField.setVisibility(View.GONE);
		}
		
		urlConfig = ApiEndpoints.getInstance(this);
	}
	
	/**
	 * Reads the number from orderDetails at tap time. A tap before the details load, or on an
	 * order with no number, shows the no-contact alert instead of the dial prompt.
	 */
	private void dialContact() {
		final String phoneNo = orderDetails != null ? orderDetails.getContactNumber() : null;
		if (!TextUtils.isEmpty(phoneNo)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_message));
			builder.setMessage(getString(R.string.do_you_want_dial_this_no));
			builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialNumber(phoneNo);
						}
					});
			builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		} else {
			showAlertMessage(getString(R.string.no_contact_found));
		}
	}
	
	/**
	 * showError closes the screen through onDialogClosed. showAlertMessage shows an alert with no
	 * listener, so the screen stays open.
	 */
	private void showError(String message) {
		DialogUtils.showOkDialog(this, message, this);
	}
	
	private void showAlertMessage(String msg){
		DialogUtils.showAlert(this, msg);
	}
	
	/**
	 * Fills the fields from orderDetails. If a getter returns a null object, String.valueOf shows
	 * the text "null".
	 */
	private void populateViews(){
		if(orderDetails!=null){
			orderIdField.setText(String.valueOf(orderDetails.getOrderId()));
			organizationCodeField.setText(String.valueOf(orderDetails.getOrderCode()));
			totalStudentsField.setText(String.valueOf(orderDetails.getRegisteredStudents()));
			totalStaffField.setText(String.valueOf(orderDetails.getRegisteredStaff()));
			estimatedAmountField.setText(String.valueOf(orderDetails.getEstimatedAmount()));
			amountPaidField.setText(String.valueOf(orderDetails.getAmountPaid()));
			minimumAmountField.setText(String.valueOf(orderDetails.getMinimumAmountToPay()));
			paymentModeField.setText(String.valueOf(orderDetails.getPaymentMode()));
			transactionIdField.setText(String.valueOf(orderDetails.getTransactionId()));
			contactPersonField.setText(String.valueOf(orderDetails.getContactName()));
			String phoneNo = orderDetails.getContactNumber();
			// With an empty number the field keeps its layout text. Otherwise the number is
			// wrapped in <u> tags so that Html.fromHtml draws it underlined.
			if(!TextUtils.isEmpty(phoneNo)){
				String underlineNo = "<u>" + phoneNo + "</u>";
				contactNoField.setText(Html.fromHtml(underlineNo));
			}
			String photo = orderDetails.getPhoto();
			// An empty photo string hides the whole photo area. A non-empty string that fails to
			// decode to a bitmap leaves the area visible with the image view unchanged.
			if(!TextUtils.isEmpty(photo)){
				Bitmap bMap = CommonUtils.decodeProfileBitmap(photo);
				if(bMap!=null){
					photoField.setImageBitmap(bMap);
				}
			}else{
				findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
			}
		}
	}

}
