/*
 * Shows one order's details and lets the user mark it completed for their processing role.
 * onCreate reads the order id, employee id, organization code, role id and completion flag from
 * the launching intent, binds the views, then posts the order id to the order-details endpoint.
 * The first record in the reply is parsed with Gson into orderDetails and drawn by populateViews.
 * The complete button posts a completion record built from the same intent values plus the typed
 * comment. Both requests open a loading dialog that their success and error listeners dismiss, and
 * dialogs shown with this activity as listener send OK to onOkClicked, which finishes the
 * activity.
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

/**
 * <h1>The class is used for displaying the details information of the rpo processing
 * orders.</h1>
 *
 */
public class RpoProcessingSucOrdersDetailsView extends Activity implements
		LoadListener {

	/**
	 * Stays 0 when the intent carries no extras; it is sent as the order id in both the details
	 * request and the completion record.
	 */
	private int orderId = 0;
	/**
	 * Sent as EmpID, CreatedBy and ModifiedBy in the completion record.
	 */
	private String executiveUniqueId = null;

	private TextView orderIdField = null;
	private TextView organizationCodeField = null;
	private TextView totalStudentsField = null;
	private TextView totalStaffField = null;
	private TextView estimatedAmountField = null;
	private TextView amountPaidField = null;
	private TextView minimumAmountField = null;
	private TextView paymentModeField = null;
	private TextView transactionIdField = null;
	private TextView contactPersonField = null;
	private TextView contactNoField = null;

	private ImageView photoField = null;
	/**
	 * Set only when the details reply holds at least one record. While it is null, populateViews
	 * does nothing and callContact shows the no-contact alert.
	 */
	private OrderDetails orderDetails = null;
	/**
	 * Assigned at the end of bindViews, and onCreate calls bindViews before loadOrderDetails, so
	 * the endpoint URLs exist when the first request is built.
	 */
	private ApiEndpoints apiEndpoints = null;

	private EditText commentsField = null;
	private Button completeButton = null;
	/**
	 * Read from the intent before bindViews runs, because bindViews uses it to hide the comments
	 * area and the complete button.
	 */
	private boolean isOrderCompleted = false;

	private String organizationCode = null;
	/**
	 * Chooses the RoleName sent on completion and is the base from which PreRoleid is computed.
	 */
	private String roleId = null;

	/**
	 * The method is used for calling the mobile number.
	 * 
	 * @param number
	 */
	private void dialNumber(String number) {

		// Reached only after the user confirms the dialog in callContact.
		AppUtils.dialPhone(this, number);
	}

	/**
	 * The method is used for requesting the complete orders
	 * 
	 * @param jsonRequest
	 */
	private void submitCompleteOrders(JSONObject jsonRequest) {

		AppUtils.showLoadingDialog(this);

		DebugLog.logInfo("process orders url ", apiEndpoints.misProcessChainUrl);
		DebugLog.logInfo("process orders request ", jsonRequest.toString());

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.misProcessChainUrl, jsonRequest,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						AppUtils.dismissLoadingDialog();

						try {
							DebugLog.logInfo("process orders Response ",
									response.toString());

							// getString throws when the key is absent, so a reply without it lands
							// in the catch below and its exception text is shown.
							String orders = response
									.getString("MisProcessChainResult");

							if (!TextUtils.isEmpty(orders)) {

								// showMessage passes this activity as the dialog listener, and its
								// onDialogClosed finishes the screen. showAlert, used for
								// failures, passes no listener, so the screen stays open for
								// another attempt.
								showMessage("Order Completed Successfully");

							} else {

								// A present but empty result is treated as a failed completion.
								showAlert(getString(R.string.please_try_after_some_time));
							}

						} catch (Exception e) {

							DebugLog.logInfo("process orders response exception",
									e.getMessage());
							e.printStackTrace();
							showAlert(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						AppUtils.dismissLoadingDialog();

						// ErrorMessages turns the Volley error into user text, which is shown in
						// the same non-closing alert as the other completion failures.
						String message = ErrorMessages.getErrorMessage(error,
								RpoProcessingSucOrdersDetailsView.this);

						DebugLog.logInfo("process orders Response error : ",
								message);

						showAlert(message);

					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		// The request runs asynchronously, so the listeners above fire after this method has
		// returned.
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * The method is used for completing the order.
	 */
	private void completeOrder() {

		// Checked before anything is built. When offline, the OK dialog finishes the screen and no
		// record is sent.
		boolean isConnected = NetworkUtils.isNetworkAvailable(this);

		if (isConnected) {

			JSONArray orders = new JSONArray();
			JSONObject order = new JSONObject();

			// The same stamp is used for CreatedOn and ModifiedOn, so the two values are
			// identical.
			String cdate = CommonUtils.formatDateMdySlash(Calendar.getInstance());

			try {

				// Role ids 19 to 23 each map to a RoleName, and any other id sends the record
				// without a RoleName key. A null roleId throws here, and the catch below only
				// prints it, so no request is sent.
				if (roleId.equalsIgnoreCase("19")) {

					order.put("RoleName", "Ready To Photo print");

				} else if (roleId.equalsIgnoreCase("20")) {

					order.put("RoleName", "Printing");

				} else if (roleId.equalsIgnoreCase("21")) {

					order.put("RoleName", "Inward Entry");

				} else if (roleId.equalsIgnoreCase("22")) {

					order.put("RoleName", "Embossing");

				} else if (roleId.equalsIgnoreCase("23")) {

					order.put("RoleName", "Quality Check");
				}

				// The previous role id in the chain. For example, roleId "21" gives 21 - 1 = 20.
				order.put("PreRoleid", (CommonUtils.parseIntOrZero(roleId).intValue() - 1));
				order.put("Mode", "002");
				order.put("OrderId", orderId);
				order.put("EmpID", executiveUniqueId);
				order.put("OCode", organizationCode);
				order.put("RoleID", roleId);
				order.put("StatusId", "2");
				order.put("StatusName", "Completed");
				order.put("CreatedBy", executiveUniqueId);
				order.put("CreatedOn", cdate);
				order.put("ModifiedBy", executiveUniqueId);
				order.put("ModifiedOn", cdate);
				order.put("IsDeleted", "0");
				// The comment is trimmed, and an empty comment is still sent.
				order.put("Comments", commentsField.getText().toString().trim());

				orders.put(order);

				Map<String, String> requestString = new HashMap<>();
				requestString.put("Cycle2", orders.toString());

				// Parses the map's toString form, such as {Cycle2=[{...}]}, with org.json, which
				// accepts the = separator and the unquoted key. The result is a body whose Cycle2
				// member is the one-record array.
				JSONObject jsonRequest = new JSONObject(requestString.toString());

				submitCompleteOrders(jsonRequest);

			} catch (Exception e) {

				// Build failures are only printed: no dialog appears, and the loading dialog was
				// never opened.
				e.printStackTrace();
			}

		} else {

			showErrorMessage(getString(R.string.internet_fail));
		}
	}

	/**
	 * The method is used for close the reference of this class.
	 */
	private void closeScreen() {

		finish();
	}

	/**
	 * The method is used for loading the details of the rpo processing orders.
	 * 
	 * @param jsonRequest
	 */
	private void loadOrderDetails(JSONObject jsonRequest) {

		AppUtils.showLoadingDialog(this);

		DebugLog.logInfo("processing orders details url ",
				apiEndpoints.ordersListCompleteUrl);
		DebugLog.logInfo("processing orders details request ",
				jsonRequest.toString());

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				apiEndpoints.ordersListCompleteUrl, jsonRequest,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						AppUtils.dismissLoadingDialog();

						try {
							DebugLog.logInfo("processing orders Response ",
									response.toString());

							// The result is itself a JSON array held in a string, so it is parsed
							// a second time below.
							String orders = response
									.getString("GetOrdersListCompleteResult");

							if (!TextUtils.isEmpty(orders)) {

								JSONArray jsonArray = new JSONArray(orders);

								if (jsonArray.length() > 0) {

									// Only the first record is used, since the request names a
									// single order id.
									JSONObject jsonObject = jsonArray
											.getJSONObject(0);

									OrderDetails order = new Gson()
											.fromJson(jsonObject.toString(),
													OrderDetails.class);

									if (order != null) {

										orderDetails = order;
									}
								}
							}

							// Runs even when the result was empty or held no records. In that case
							// orderDetails keeps its earlier value, and nothing is drawn if that
							// value is still null.
							populateViews();

						} catch (Exception e) {

							DebugLog.logInfo(
									"processing orders details response exception",
									e.getMessage());
							e.printStackTrace();
							// Details failures use showErrorMessage, whose OK finishes the screen,
							// whereas completion failures use showAlert and leave the screen open.
							showErrorMessage(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						AppUtils.dismissLoadingDialog();

						String message = ErrorMessages.getErrorMessage(error,
								RpoProcessingSucOrdersDetailsView.this);

						DebugLog.logInfo(
								"get processing orders details Response error : ",
								message);

						showErrorMessage(message);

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
	 * The method is used for binding the views to this class.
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
		commentsField = (EditText) findViewById(R.id.comments_field);
		// LinkMovementMethod lets the number text take touches, and the click listener below asks
		// for confirmation before dialing.
		contactNoField.setMovementMethod(LinkMovementMethod.getInstance());

		contactNoField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callContact();
			}
		});

		completeButton = (Button) findViewById(R.id.complete_btn_field);

		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				completeOrder();

			}
		});

		// Completed orders are view-only, so the comments area and the complete button are
		// removed.
		if (isOrderCompleted) {
			findViewById(R.id.comments_layout_field).setVisibility(
					View.GONE);
			completeButton.setVisibility(View.GONE);
		}

		apiEndpoints = ApiEndpoints.getInstance(this);
	}

	/**
	 * The method is used for calling the contact of the order.
	 */
	private void callContact() {

		// The null check is needed because the number can be tapped before the details reply has
		// arrived.
		final String contactNumber = orderDetails != null ? orderDetails.getContactNumber() : null;

		if (!TextUtils.isEmpty(contactNumber)) {

			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setTitle(getString(R.string.dialog_message));

			alertDialogBuilder.setMessage(getString(R.string.do_you_want_dial_this_no));

			alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
											int which) {

							dialog.dismiss();

							dialNumber(contactNumber);
						}
					});

			alertDialogBuilder.setNegativeButton(
					getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di, int which) {
							di.dismiss();
						}
					});

			alertDialogBuilder.show();

		} else {

			// This alert has no listener, so the screen stays open.
			DialogUtils.showAlert(this, getString(R.string.no_contact_found));
		}
	}

	/**
	 * The method is used for showing the error message to the user.
	 * 
	 * @param message
	 */
	private void showErrorMessage(String message) {

		// The activity is passed as the listener, so pressing OK runs onOkClicked and closes the
		// screen.
		DialogUtils.showOkDialog(this, message, this);
	}

	/**
	 * The method is used for showing the alert message to the user.
	 * 
	 * @param message
	 */
	private void showAlert(String message) {

		DialogUtils.showAlert(this, message);
	}

	/**
	 * The method is used for showing the message dialog to the user.
	 * 
	 * @param message
	 */
	private void showMessage(String message) {

		// Same dialog as showErrorMessage. After a successful completion, closing returns the user
		// to the list, which reloads in its onStart.
		DialogUtils.showOkDialog(this, message, this);
	}

	/**
	 * The method is used for populating the views with the respective datas of
	 * the rpo processing order.
	 */
	private void populateViews() {

		if (orderDetails != null) {

			// String concatenation turns a null value into the text "null" rather than leaving the
			// view blank.
			orderIdField.setText("" + orderDetails.getOrderId());
			organizationCodeField.setText("" + orderDetails.getOrderCode());
			totalStudentsField.setText("" + orderDetails.getRegisteredStudents());
			totalStaffField.setText("" + orderDetails.getRegisteredStaff());
			estimatedAmountField.setText("" + orderDetails.getEstimatedAmount());
			amountPaidField.setText("" + orderDetails.getAmountPaid());
			minimumAmountField.setText("" + orderDetails.getMinimumAmountToPay());
			paymentModeField.setText("" + orderDetails.getPaymentMode());
			transactionIdField.setText("" + orderDetails.getTransactionId());
			contactPersonField.setText("" + orderDetails.getContactName());

			String phone = orderDetails.getContactNumber();

			if (!TextUtils.isEmpty(phone)) {

				// Underlined to mark the number as tappable. With no number, the view keeps the
				// text from its layout.
				String underlinedText = "<u>" + phone + "</u>";

				contactNoField.setText(Html.fromHtml(underlinedText));
			}

			String photo = orderDetails.getPhoto();

			if (!TextUtils.isEmpty(photo)) {

				// If decoding returns null, the photo area stays visible with the image view
				// unchanged; only an empty photo string hides the area.
				Bitmap bitmap = CommonUtils.decodeProfileBitmap(photo);

				if (bitmap != null) {

					photoField.setImageBitmap(bitmap);
				}

			} else {
				findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onOkClicked() {

		closeScreen();
	}

	/**
	 * Required by LoadListener; this screen receives no results through it.
	 */
	@Override
	public void onResult(Object object) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pco_processing_orders_details_view);

		DebugLog.logInfo("Activity", "RpoProcessingSucOrdersDetailsView");

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			// Without extras, every field keeps its default: order id 0, null strings and not
			// completed.
			orderId = bundle.getInt("SelectedOrderID");
			executiveUniqueId = bundle
					.getString("ExecutiveUniqueID");
			isOrderCompleted = bundle
					.getBoolean("isOrderCompleted");
			organizationCode = bundle.getString("OrganizationCode");
			roleId = bundle.getString("RoleID");
		}

		// Must run before the request so that apiEndpoints and the views exist when the reply is
		// drawn.
		bindViews();

		boolean isConnected = NetworkUtils.isNetworkAvailable(this);

		if (isConnected) {

			JSONArray orders = new JSONArray();
			JSONObject order = new JSONObject();

			try {

				order.put("OrderID", orderId);

				orders.put(order);

				Map<String, String> requestString = new HashMap<>();
				requestString.put("OrdersList", orders.toString());

				// Built with the same map-string parsing as the completion body, giving an
				// OrdersList member that holds a one-element array with OrderID.
				JSONObject jsonRequest = new JSONObject(requestString.toString());

				loadOrderDetails(jsonRequest);

			} catch (Exception e) {

				// Build errors are only printed, and the screen stays empty.
				e.printStackTrace();
			}

		} else {

			showErrorMessage(getString(R.string.internet_fail));
		}
	}
}
