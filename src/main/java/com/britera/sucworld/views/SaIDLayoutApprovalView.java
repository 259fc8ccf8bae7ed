/*
 * Collects an approval for an organization's ID card layout: the approver's name, contact number
 * and a drawn signature, combined with organization details passed in the launching intent.
 * onCreate reads the ParcelData and ID from the extras, stamps the current date and time and
 * starts a one-shot location read. Tapping the signature image opens a signature pad whose bytes
 * come back through onResult. submitApproval validates the inputs, builds a one-element
 * SCHOOLIDENTITY array and posts it to the ID-card endpoint; a "success" result opens a dialog
 * that leads back to the home screen, and any other outcome shows an alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ParcelData;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaIDLayoutApprovalView extends Activity implements View.OnClickListener, LoadListener {

	private ApiEndpoints config;
	private TextView locationText;
	private TextView dateText;
	private TextView timeText;
	private EditText approvedByEdit;
	private EditText contactEdit;
	/**
	 * Stays null until the signature pad returns bytes through onResult, and submitApproval
	 * refuses to send while it is null.
	 */
	private byte[] signatureBytes = null;
	private ImageView signatureImage;
	private LocationHelper locationService;
	private double latitude;
	private double longitude;
	private ParcelData organizationInfo;
	private String organizationId;
	private Button submitButton;

	/**
	 * Coordinates are read only once, one second after initServices, on the main thread; a fix
	 * that arrives later is not picked up by this method. locationService must already exist, as
	 * onCreate ensures before calling this.
	 */
	private void startLocationUpdates() {
		locationService.initServices();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				latitude = locationService.getLatitude();
				longitude = locationService.getLongitude();
				locationText.setText(latitude + " , " + longitude);
			}
		}, 1000);
	}

	private void openHomeScreen() {
		final Intent intent = new Intent(this, HomeScreenView.class);
		// CLEAR_TOP removes the activities stacked above an existing HomeScreenView in the task,
		// this one included, so Back from the home screen does not return to this form.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void bindViews() {
		locationText = (TextView) findViewById(R.id.current_location_field);
		// The location, date and organization-code containers start hidden; the date and time text
		// fields bound below are still filled by onCreate.
		locationText.setVisibility(View.GONE);
		View dateLayout = findViewById(R.id.date_field);
		dateLayout.setVisibility(View.GONE);
		View organizationCodeLayout = findViewById(R.id.organization_code_layout_field);
		organizationCodeLayout.setVisibility(View.GONE);
		dateText = (TextView) findViewById(R.id.current_date_field);
		timeText = (TextView) findViewById(R.id.current_time_field);
		approvedByEdit = (EditText) findViewById(R.id.approval_by_name_field);
		contactEdit = (EditText) findViewById(R.id.contact_no_field);
		signatureImage = (ImageView) findViewById(R.id.signature_image_field);
		submitButton = (Button) findViewById(R.id.submit_btn_field);
		submitButton.setOnClickListener(this);
		signatureImage.setOnClickListener(this);
		config = ApiEndpoints.getInstance(this);
	}

	private void handleSubmitResponse(String submitResponse) {
		// The comparison ignores case, so "SUCCESS" or "Success" also open the success dialog; a
		// null or empty result and every other string show the retry message.
		if (!TextUtils.isEmpty(submitResponse)) {
			if (submitResponse.equalsIgnoreCase("success")) {
				showSuccessDialog();
			} else {
				showMessage(getString(R.string.please_try_after_some_time));
			}
		} else {
			showMessage(getString(R.string.please_try_after_some_time));
		}
	}

	private void showMessage(final String message) {
		// Skips the alert while the activity is finishing, because a dialog cannot be attached to
		// a window that is being torn down.
		if (!isFinishing()) {
			DialogUtils.showAlert(this, message);
		}
	}

	@Override
	public void onOkClicked() {
	}

	@Override
	public void onResult(final Object result) {
		if (result == null) {
			return;
		}
		// Only byte arrays are accepted. The bytes are stored before decoding, so data that fails
		// to decode still counts as a signature for submitApproval while the image keeps its
		// previous content.
		if (result instanceof byte[]) {
			signatureBytes = (byte[]) result;
			Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
			if (bitmap != null) {
				signatureImage.setImageBitmap(bitmap);
			}
		}
	}

	private void pickSignature() {
		if (!isFinishing()) {
			// This activity is passed as the listener, so the drawn signature arrives in onResult.
			DialogUtils.showSignaturePad(this, true, this);
		}
	}

	@Override
	public void onClick(final View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.signature_image_field:
			pickSignature();
			break;
		case R.id.submit_btn_field:
			submitApproval();
			break;
		default:
			break;
		}
	}

	private void submitApproval() {
		AppUtils.hideKeyboard(this, submitButton);
		String approvedBy = approvedByEdit.getText().toString().trim();
		// Checks run in the order name, contact, signature, network, and the first failure stops
		// the submission; field problems show inline on the EditText, a missing signature as an
		// alert.
		if (TextUtils.isEmpty(approvedBy)) {
			approvedByEdit.setError("Please enter valid Approved Name");
			return;
		}
		String contactNo = contactEdit.getText().toString().trim();
		if (TextUtils.isEmpty(contactNo)) {
			contactEdit.setError("Please enter valid Contact No");
			return;
		}
		if (signatureBytes == null) {
			showMessage("Please upload signature");
			return;
		}
		String error = null;
		if (NetworkUtils.isNetworkAvailable(this)) {
			final JSONArray identityArray = new JSONArray();
			JSONObject idObject = new JSONObject();
			// Any exception while building the payload, for example from a null organizationInfo
			// or a null signature or logo array being encoded, is caught below and its message
			// shown instead of sending.
			try {
				idObject.put("OCODE", organizationId);
				idObject.put("SCHOOLNAME", organizationId);
				idObject.put("NAME", approvedByEdit.getText().toString().trim());
				idObject.put("SchoolNameOnIdCard", organizationInfo.getOrganizationName());
				idObject.put("ADDRESS1", organizationInfo.getAddressLine1());
				idObject.put("ADDRESS2", organizationInfo.getAddressLine2());
				idObject.put("CONTACT", organizationInfo.getContactNumber());
				idObject.put("APPROVEDBY", "");
				idObject.put("PCONTACTNO", contactEdit.getText().toString().trim());
				// Base64.DEFAULT wraps its output with line breaks; JSONObject escapes them as \n
				// inside the string value.
				idObject.put("PSIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
				idObject.put("SIGNATURE", Base64.encodeToString(organizationInfo.getSignature(), Base64.DEFAULT));
				idObject.put("LOGO", Base64.encodeToString(organizationInfo.getLogo(), Base64.DEFAULT));
				identityArray.put(idObject);
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("SCHOOLIDENTITY", identityArray.toString());
				final Map<String, String> paramsMap = hashMap;

				// HashMap.toString gives {SCHOOLIDENTITY=[...]}; org.json's tokenizer accepts an
				// unquoted key and '=' as the separator, so the parsed object holds SCHOOLIDENTITY
				// as a real JSON array, not a quoted string.
				final JSONObject reqObject = new JSONObject(paramsMap.toString());

				sendApprovalRequest(reqObject);

				// Returning here skips the alert below; the request's callbacks report the outcome
				// instead.
				return;

			} catch (final Exception e) {
				error = e.getMessage();
			}
		} else {
			error = getString(R.string.internet_fail);
		}
		showMessage(error);
	}

	private void sendApprovalRequest(final JSONObject reqObject) {
		AppUtils.showLoadingDialog(this);
		final String loginUrl = config.schoolIdentityCardUrl;
		DebugLog.logInfo("id card layout url : ", loginUrl);
		DebugLog.logInfo("id card layout request", reqObject.toString());
		final JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST, loginUrl, reqObject,
				response -> {
					AppUtils.dismissLoadingDialog();
					try {
						DebugLog.logInfo("id card layout Response", response.toString());
						if (!TextUtils.isEmpty(response.toString())) {
							// getString throws when the key is missing or null; that lands in the
							// catch and the exception message is shown.
							String result = response.getString("SCHOOLIDENTITYCARDResult");
							handleSubmitResponse(result);
						} else {
							showMessage(getString(R.string.please_try_after_some_time));
						}
					} catch (Exception e) {
						DebugLog.logInfo("id card layout Response Exception", e.getMessage());
						showMessage(e.getMessage());
					}
				}, error -> {
					final String message = ErrorMessages.getErrorMessage(error, SaIDLayoutApprovalView.this);
					AppUtils.dismissLoadingDialog();
					DebugLog.logInfo("id card layout Response", message);
					showMessage(message);
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(submitRequest);
	}

	private void showSuccessDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message));
		builder.setMessage("ID Layout created successfully");
		// Not cancelable, so the only way out is the OK button, which dismisses and navigates
		// home.
		builder.setCancelable(false);
		builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int whichButton) {
				dialog.dismiss();
				openHomeScreen();
			}
		});
		builder.show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exe_id_layout_approval_view);
		DebugLog.logInfo("Activity", "SaIDLayoutApprovalView");
		bindViews();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			organizationInfo = extras.getParcelable("OrganizationInfo");
			organizationId = extras.getString("OrganizationID");
		}
		// Without organization data the screen stays open, but date, time and location are skipped
		// and locationService remains null, which the null check in onDestroy allows for.
		if (organizationInfo == null) {
			return;
		}
		final Calendar calendar = Calendar.getInstance();
		final String currentDate = CommonUtils.formatDateDmyDash(calendar);
		dateText.setText(currentDate);
		final String currentTime = CommonUtils.formatTimeOfDay(calendar);
		timeText.setText(currentTime);
		locationService = LocationHelper.Companion.create(this);
		startLocationUpdates();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationService != null) {
			locationService.disconnect();
		}
	}
}
