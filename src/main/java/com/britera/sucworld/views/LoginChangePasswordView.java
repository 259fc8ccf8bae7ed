package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity class to allow user to change password
 * 
 * 
 */
public class LoginChangePasswordView extends Activity implements LoadListener {
	/*
	 * for getting intent values
	 */
	private String otp;
	private String uniqueCode;
	private int loginMode = 0;
	/*
	 * to hold api script names
	 */
	private ApiEndpoints apiEndpoints;
	/*
	 * to hold url to fetch data
	 */
	private String requestUrl;
	/*
	 * to hold Layout views
	 */
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button updateButton;

	/**
	 * this method is used to init Layout views
	 */
	private void initViews() {
		/*
		 * update Layout views
		 */
		newPasswordInput = (EditText) findViewById(R.id.new_password_field);
		confirmPasswordInput = (EditText) findViewById(R.id.confirm_password_field);
		updateButton = (Button) findViewById(R.id.update_btn_field);
		/*
		 * set click listener on submit button
		 */
		updateButton.setOnClickListener(v -> submitPasswordChange());
		apiEndpoints = ApiEndpoints.getInstance(this);
		/*
		 * a 10 character code switches to the mobile / vehicle number request
		 */
		if (!TextUtils.isEmpty(uniqueCode) && uniqueCode.length() == 10)
			loginMode = 1;
	}

	/**
	 * this method is used to show a message in an alert dialog
	 * 
	 * @param message
	 *            - msg to be shown in alert dialog
	 */
	private void showError(String message) {
		if (!isFinishing())
			DialogUtils.showAlert(this, message);
	}

	/**
	 * this method is used to show password updated message
	 */
	private void showPasswordUpdatedMessage() {
		/*
		 * show info dialog
		 */
		DialogUtils.showOkDialog(this, "Password Change Updated", this);
	}

	/**
	 * this method take care of all validation
	 */
	private void submitPasswordChange() {
		/*
		 * hide keyboard and validate fields
		 */
		AppUtils.hideKeyboard(this, updateButton);
		/*
		 * validate fields
		 */
		String newPassword = newPasswordInput.getText().toString();
		newPassword = newPassword.trim();
		if (TextUtils.isEmpty(newPassword)) {
			newPasswordInput.setError("New Password Cannot be Empty");
			return;
		}
		String confirmPassword = confirmPasswordInput.getText().toString();
		confirmPassword = confirmPassword.trim();
		if (TextUtils.isEmpty(confirmPassword)) {
			confirmPasswordInput.setError("Confirm Password Cannot be Empty");
			return;
		}
		if (!newPassword.equals(confirmPassword)) {
			showError("New Password and Confirmed are not matched");
			return;
		}
		/*
		 * check for internet availability
		 */
		String infoMessage;
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray dataArray = new JSONArray();
			JSONObject dataObject = new JSONObject();
			try {
				dataObject.put("OTP", otp);
				dataObject.put("Password", newPassword);
				if (loginMode == 0) {
					dataObject.put("UCODE", uniqueCode);
					requestUrl = apiEndpoints.changePasswordOtpUrl;
				} else {
					if (CommonUtils.isAlphanumericMixed(uniqueCode)) {
						dataObject.put("VehicleNumber", uniqueCode);
					} else {
						dataObject.put("MobileNo", uniqueCode);
					}
					requestUrl = apiEndpoints.changePasswordOtpParUrl;
				}
				dataArray.put(dataObject);
				Map<String, String> requestMap = new HashMap<>();
				requestMap.put("ClassStu", dataArray.toString());
				sendChangePasswordRequest(new JSONObject(requestMap.toString()));
				return;
			} catch (Exception e) {
				infoMessage = e.getMessage();
			}
		} else {
			infoMessage = getString(R.string.internet_fail);
		}
		/*
		 * if execution comes here then some error occurred so show error
		 */
		showError(infoMessage);
	}

	/**
	 * this method is used to send http post request to change Password
	 * 
	 * @param requestObject
	 *            - object of JSON to be passed
	 */
	private void sendChangePasswordRequest(JSONObject requestObject) {
		/*
		 * show debug messages, the request body holds the password so it is not
		 * logged
		 */
		DebugLog.logInfo("change password request url ", requestUrl);
		/*
		 * send change password request to api script
		 */
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, requestObject, response -> {
			/*
			 * dismiss dialog
			 */
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("change password Response ", response.toString());
				String successResponse;
				String resultString;
				if (loginMode == 0)
					resultString = response.getString("ChangePasswordOTPResult");
				else
					resultString = response.getString("ChangePasswordOTPPARResult");
				if (!TextUtils.isEmpty(resultString)) {
					if (resultString.equalsIgnoreCase("success")) {
						showPasswordUpdatedMessage();
						return;
					} else {
						/*
						 * else it could be due to server error, show error
						 * message to user
						 */
						successResponse = "Password Change Failed";
					}
				} else {
					/*
					 * if no string then also show error message
					 */
					successResponse = getString(R.string.please_try_after_some_time);
				}
				/*
				 * if execution comes here then some error occurred so show error
				 */
				showError(successResponse);
			} catch (Exception e) {
				DebugLog.logInfo("change password Response exception ", e.getMessage());
				showError(e.getMessage());
			}
		}, error -> {
			/*
			 * get error message from helper class
			 */
			String errorMessage = ErrorMessages.getErrorMessage(error, LoginChangePasswordView.this);
			DebugLog.logInfo("change password error", errorMessage);
			/*
			 * show error message and hide dialog
			 */
			AppUtils.dismissLoadingDialog();
			showError(errorMessage);
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		/*
		 * now add this request to queue
		 */
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * this method is called when user click on continue button of info dialog
	 */
	@Override
	public void onOkClicked() {
		// open Login Screen activity
		openLoginScreen();
	}

	/**
	 * this method is used to open Login Screen activity, clearing the activities
	 * above it
	 */
	private void openLoginScreen() {
		Intent loginIntent = new Intent(LoginChangePasswordView.this, LoginScreenView.class);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(loginIntent);
	}

	/**
	 * not used in this activity
	 */
	@Override
	public void onResult(Object o) {
	}

	/**
	 * this is used to init this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_change_password_view);
		DebugLog.logInfo("Activity", "LoginChangePasswordView");
		/*
		 * get values from intent
		 */
		Bundle bundle = getIntent().getExtras();
		/*
		 * get values from initial activity if any
		 */
		if (bundle != null) {
			otp = bundle.getString("OTPSMS");
			uniqueCode = bundle.getString("UCODE");
		}
		/*
		 * now init views
		 */
		initViews();
	}
}
