package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.StudentInfo;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.SaDemoScreenOneDialogFragment;
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity class to allow user to enter login password
 * 
 * 
 */
public class LoginPasswordView extends Activity implements LoadListener {
	/*
	 * to hold values from intent
	 */
	private LoginUser loginInfo;
	private LoginUser studentLoginInfo;
	private String mobileNo;
	private List<StudentInfo> students;
	/*
	 * to hold layout views
	 */
	private TextInputEditText passwordInput;
	private Button signInButton;
	private RelativeLayout rememberMeLayout;
	private ImageView rememberMeCheckbox;
	/*
	 * to hold api script names
	 */
	private ApiEndpoints apiEndpoints;
	/*
	 * to hold user type and some flags
	 */
	private String userType;
	/*
	 * remember me flag
	 */
	private boolean rememberMe = true;
	/*
	 * hold speed limit in case of driver
	 */
	private int speedLimit = 60;
	/**
	 * to hold selected language code
	 */
	private String languageCode;

	/**
	 * this method is used to init the layout views
	 */
	private void initViews() {
		/*
		 * get layout views
		 */
		passwordInput = (TextInputEditText) findViewById(R.id.password_field);
		signInButton = (Button) findViewById(R.id.sign_in_btn_field);
		rememberMeCheckbox = (ImageView) findViewById(R.id.remember_me_checkbox_field);
		rememberMeLayout = (RelativeLayout) findViewById(R.id.remember_me_checkbox_layout_field);
		/*
		 * set click listener on sign in button
		 */
		signInButton.setOnClickListener(v -> validateAndSignIn());
		/*
		 * set click listener on remember me checkbox
		 */
		rememberMeCheckbox.setOnClickListener(v -> {
			/*
			 * if rememberMe is selected then show enabled remember me and vice
			 * versa
			 */
			rememberMe = !rememberMe;
			rememberMeCheckbox.setImageResource(rememberMe ? R.drawable.check_box_enabled : R.drawable.check_box_disabled);
		});
		apiEndpoints = ApiEndpoints.getInstance(this);
		// set lang code
		languageCode = "en";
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
	 * this method take care of all validation
	 */
	private void validateAndSignIn() {
		/*
		 * hide keyboard and validate fields
		 */
		AppUtils.hideKeyboard(this, signInButton);
		/*
		 * validate password
		 */
		String password = Objects.requireNonNull(passwordInput.getText()).toString();
		password = password.trim();
		if (TextUtils.isEmpty(password)) {
			showError("Password Cannot be Empty");
			return;
		}
		if (!loginInfo.getPassword().equals(password)) {
			showError("Please enter a valid Password");
			return;
		}
		/*
		 * now start login
		 */
		prepareLogin();
	}

	/**
	 * this method is used prepare for login
	 */
	private void prepareLogin() {
		if (TextUtils.isEmpty(userType))
			return;
		/*
		 * if user is student then fetch student list and then allow user to
		 * login to a student after this
		 */
		if (userType.equalsIgnoreCase("4")) {
			fetchStudentsByMobile();
			return;
		}
		/*
		 * different cases based on role id
		 */
		if (loginInfo.getRoleId().equalsIgnoreCase("14") || loginInfo.getRoleId().equalsIgnoreCase("103")) {
			String uniqueCode = loginInfo.getUcode();
			if (uniqueCode.length() >= 6) {
				String organizationCode = StringUtils.substring(uniqueCode, 0, 6);
				loginInfo.setOrganizationCode(organizationCode);
			}
		} else if (loginInfo.getRoleId().equalsIgnoreCase("3")) {
			loginInfo.setOrganizationCode(loginInfo.getUniqueCode());
		} else {
			loginInfo.setOrganizationCode(loginInfo.getOrganizationCode());
		}
		// fix language as english always
		AppUtils.setLanguage(this, "en");
		/*
		 * route by user type
		 */
		routeByUserType();
	}

	/**
	 * this method is used to save login information
	 */
	private void saveLoginInfo() {
		/*
		 * cache login information
		 */
		loginInfo.setBackEnabled(false);
		loginInfo.setRememberMe(rememberMe);
		loginInfo.setUnusedText(languageCode);
		ObjectCache.saveObject("cache_login_information", this, loginInfo, 1);
	}

	/**
	 * this method is used to open Home screen activity
	 */
	private void openHomeScreen() {
		/*
		 * cache login information
		 */
		saveLoginInfo();
		/*
		 * now open home screen
		 */
		// speed limit in case of driver
		Intent homeScreenIntent = new Intent(LoginPasswordView.this, HomeScreenView.class);
		ObjectCache.saveObject("cache_driver_speed_limit", this, speedLimit, 1);
		startActivity(homeScreenIntent);
	}

	/**
	 * this method is used to route user by user type
	 */
	private void routeByUserType() {
		if (!TextUtils.isEmpty(userType)) {
			/*
			 * demo screen check
			 */
			if (userType.equalsIgnoreCase("3") || userType.equalsIgnoreCase("100")) {
				checkDemoScreenAndProceed();
				return;
			}
			/*
			 * fetch driver speed limit
			 */
			if (userType.equalsIgnoreCase("15")) {
				fetchDriverSpeedLimit();
				return;
			}
		}
		// else open home screen activity
		navigateToHome();
	}

	/**
	 * this method is used to fetch driver speed limit from API endpoint script
	 */
	private void fetchDriverSpeedLimit() {
		String infoMessage;
		/*
		 * check for internet availability
		 */
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray dataArray = new JSONArray();
			JSONObject dataObject = new JSONObject();
			try {
				dataObject.put("Mode", 3);
				dataObject.put("VEHICLENUMBER", loginInfo.getUcode());
				dataArray.put(dataObject);
				Map<String, String> requestMap = new HashMap<>();
				requestMap.put("VehicleTrackingSystem", dataArray.toString());
				requestDriverSpeedLimit(new JSONObject(requestMap.toString()));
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
	 * this method is used to send http post request to get driver speed limit
	 * 
	 * @param requestObject
	 *            - object to be posted
	 */
	private void requestDriverSpeedLimit(JSONObject requestObject) {
		/*
		 * fetch driver speed limit from api script
		 */
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("get driver speed limit url ", apiEndpoints.vehicleTrackingUrl);
		DebugLog.logInfo("get driver speed limit request ", requestObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.vehicleTrackingUrl, requestObject, response -> {
			/*
			 * dismiss dialog
			 */
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("get driver speed limit Response ", response.toString());
				NamedValue statusResponse = CommonUtils.parseStatusResponse(LoginPasswordView.this, response.optString("VehicleTrackingSystemResult"));
				if (statusResponse.getKey().equalsIgnoreCase("success")) {
					String resultString = (String) statusResponse.getValue();
					/*
					 * else parse if any vehicle info present
					 */
					JSONArray resultArray = new JSONArray(resultString);
					if (resultArray.length() > 0) {
						/*
						 * parse response for speed limit
						 */
						JSONObject speedLimitObject = resultArray.getJSONObject(0);
						VehicleInfo vehicleInfo = new Gson().fromJson(speedLimitObject.toString(), VehicleInfo.class);
						speedLimit = vehicleInfo.getSpeedLimit();
					}
				}
			} catch (Exception e) {
				DebugLog.logInfo("get driver speed limit response exception e ", e.getMessage());
			}
			openHomeScreen();
		}, error -> {
			/*
			 * hide dialog
			 */
			AppUtils.dismissLoadingDialog();
			String errorMessage = ErrorMessages.getErrorMessage(error, this);
			DebugLog.logInfo("get driver speed limit Response error : ", errorMessage);
			/*
			 * if any error, continue with other operation too
			 */
			openHomeScreen();
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getJsonHeaders();
			}
		};
		/*
		 * now add this request to queue
		 */
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * this method is used to navigate to home
	 */
	private void navigateToHome() {
		AppConstants.featureOne = false;
		/*
		 * open organization screen for user type 100, else home screen
		 */
		Intent homeScreenIntent;
		if (userType.equalsIgnoreCase("100")) {
			homeScreenIntent = new Intent(LoginPasswordView.this, OrganizationSuperHeadView.class);
			// send org code
			homeScreenIntent.putExtra("OrganizationCode", loginInfo.getUniqueCode());
		} else {
			LoginUser saveInfo;
			if (userType.equalsIgnoreCase("4")) {
				studentLoginInfo.setBackEnabled(false);
				studentLoginInfo.setRememberMe(rememberMe);
				studentLoginInfo.setUnusedText(languageCode);
				saveInfo = studentLoginInfo;
			} else {
				loginInfo.setBackEnabled(false);
				loginInfo.setRememberMe(rememberMe);
				loginInfo.setUnusedText(languageCode);
				saveInfo = loginInfo;
			}
			ObjectCache.saveObject("cache_login_information", this, saveInfo, 1);
			/*
			 * now open home screen
			 */
			homeScreenIntent = new Intent(LoginPasswordView.this, HomeScreenView.class);
			homeScreenIntent.putExtra("LoginInfo", saveInfo);
		}
		startActivity(homeScreenIntent);
	}

	/**
	 * this method is used to fetch students by mobile no and based on the
	 * response it will login user
	 */
	private void fetchStudentsByMobile() {
		String message;
		/*
		 * check for internet availability
		 */
		if (NetworkUtils.isNetworkAvailable(this)) {
			/*
			 * create data object
			 */
			JSONObject dataObject = new JSONObject();
			JSONArray dataArray = new JSONArray();
			try {
				/*
				 * create request object
				 */
				dataObject.put("mnumber", mobileNo);
				dataArray.put(dataObject);
				Map<String, String> requestMap = new HashMap<>();
				requestMap.put("stulist", dataArray.toString());
				requestStudentsByMobile(new JSONObject(requestMap.toString()));
				return;
			} catch (Exception e) {
				message = e.getMessage();
			}
		} else {
			message = getString(R.string.internet_fail);
		}
		/*
		 * if execution comes here then some error occurred so show error
		 */
		showError(message);
	}

	/**
	 * this method is used to send http post request to fetch student list
	 * 
	 * @param requestObject
	 *            - object to be posted
	 */
	private void requestStudentsByMobile(JSONObject requestObject) {
		/*
		 * init students list and other objects
		 */
		students = new ArrayList<>();
		/*
		 * fetch students list from api script
		 */
		String requestUrl = apiEndpoints.studentListByMnumUrl;
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("Get students list by Mobile no URL", requestUrl);
		DebugLog.logInfo("Get students list by Mobile no Request", requestObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, requestObject, response -> {
			/*
			 * dismiss dialog
			 */
			AppUtils.dismissLoadingDialog();
			DebugLog.logInfo("Get students list by Mobile no Response", response.toString());
			try {
				/*
				 * get response from json object
				 */
				String successResponse;
				String resultString = response.getString(SoapResultNames.studentListResult);
				/*
				 * check if any string present
				 */
				if (!TextUtils.isEmpty(resultString)) {
					/*
					 * parse result array and populate list
					 */
					JSONArray resultArray = new JSONArray(resultString);
					/*
					 * if any student present user Json Parser to parse response
					 */
					if (resultArray.length() > 0) {
						/*
						 * parse using json parser
						 */
						StudentInfo[] listArray = new Gson().fromJson(resultArray.toString(), StudentInfo[].class);
						/*
						 * add list to main list
						 */
						if (listArray != null && listArray.length > 0)
							students.addAll(Arrays.asList(listArray));
						/*
						 * now check for total list size
						 */
						if (!students.isEmpty()) {
							/*
							 * now allow user to login
							 */
							handleStudentsList();
							return;
						} else {
							successResponse = getString(R.string.please_try_after_some_time);
						}
					} else {
						/*
						 * else it could be due to server error, show error
						 * message to user
						 */
						successResponse = getString(R.string.please_try_after_some_time);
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
				DebugLog.logInfo("Get students list by Mobile no exception", "" + e.getMessage());
				showError(e.getMessage());
			}
		}, error -> {
			/*
			 * show error message and hide dialog
			 */
			DebugLog.logInfo("Get students list by Mobile no error", "" + error.getMessage());
			AppUtils.dismissLoadingDialog();
			showError(getString(R.string.no_information_available));
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getJsonHeaders();
			}
		};
		/*
		 * now add this request to queue
		 */
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * this method is used to handle student list
	 */
	private void handleStudentsList() {
		/*
		 * in case of only one student, fetch its details directly
		 */
		if (students.size() == 1) {
			/*
			 * now fetch student info from server
			 */
			fetchStudentByIdCard(students.get(0).getStudentCode());
		} else {
			/*
			 * else open student list activity
			 */
			Intent studentListIntent = new Intent(LoginPasswordView.this, PsStudentDetailsListScreenView.class);
			studentListIntent.putExtra("StudentsList", (Serializable) students);
			studentListIntent.putExtra("RememberMeSelected", true);
			/*
			 * pass entered password
			 */
			studentListIntent.putExtra("Password", Objects.requireNonNull(passwordInput.getText()).toString().trim());
			startActivity(studentListIntent);
		}
	}

	/**
	 * this method is used to fetch student by id card no
	 * 
	 * @param idCardNo
	 *            - no to be sent
	 */
	private void fetchStudentByIdCard(String idCardNo) {
		String message;
		/*
		 * check for internet availability
		 */
		if (NetworkUtils.isNetworkAvailable(this)) {
			/*
			 * create data object
			 */
			JSONArray dataArray = new JSONArray();
			JSONObject dataObject = new JSONObject();
			try {
				/*
				 * create request object
				 */
				dataObject.put("IDCARDNO", idCardNo);
				dataArray.put(dataObject);
				Map<String, String> requestMap = new HashMap<>();
				requestMap.put("Slogindetails", dataArray.toString());
				requestStudentLogin(new JSONObject(requestMap.toString()));
				return;
			} catch (Exception e) {
				message = e.getMessage();
			}
		} else {
			message = getString(R.string.internet_fail);
		}
		/*
		 * if execution comes here then some error occurred so show error
		 */
		showError(message);
	}

	/**
	 * this method is used to send http post request to fetch student information
	 * 
	 * @param requestObject
	 *            - object which is to be passed as request body
	 */
	private void requestStudentLogin(JSONObject requestObject) {
		/*
		 * init Student
		 */
		studentLoginInfo = new LoginUser();
		AppUtils.showLoadingDialog(this);
		/*
		 * make http request
		 */
		DebugLog.logInfo("get student login details url ", apiEndpoints.studentLoginDetailsUrl);
		DebugLog.logInfo("get student login details request ", requestObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.studentLoginDetailsUrl, requestObject, response -> {
			/*
			 * dismiss dialog
			 */
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("get student login details Response ", response.toString());
				/*
				 * get response and parse it
				 */
				NamedValue statusResponse = CommonUtils.parseStatusResponse(LoginPasswordView.this, response.getString(SoapResultNames.studentLoginResult));
				String infoMessage = statusResponse.getKey();
				String resultString = (String) statusResponse.getValue();
				if (infoMessage.equalsIgnoreCase("success")) {
					JSONArray resultArray = new JSONArray(resultString);
					/*
					 * if any student present user Json Parser to parse response
					 */
					if (resultArray.length() > 0) {
						/*
						 * parse using json parser
						 */
						JSONObject listObject = resultArray.getJSONObject(0);
						studentLoginInfo = new Gson().fromJson(listObject.toString(), LoginUser.class);
						/*
						 * set password
						 */
						studentLoginInfo.setPassword(Objects.requireNonNull(passwordInput.getText()).toString().trim());
						// now show language preference
						showLanguageSelection();
						return;
					} else {
						/*
						 * else custom message
						 */
						resultString = getString(R.string.please_try_after_some_time);
					}
				}
				/*
				 * if execution comes here then some error occurred so show error
				 */
				showError(resultString);
			} catch (Exception e) {
				DebugLog.logInfo("get student login details response exception e ", e.getMessage());
				showError(e.getMessage());
			}
		}, error -> {
			/*
			 * hide dialog and show error
			 */
			AppUtils.dismissLoadingDialog();
			String errorMessage = ErrorMessages.getErrorMessage(error, this);
			DebugLog.logInfo("get student login details Response error : ", errorMessage);
			showError(errorMessage);
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getJsonHeaders();
			}
		};
		/*
		 * now add this request to queue
		 */
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * this method is used to check demo Screen and based on cached
	 * information decide whether to show the screen
	 */
	private void checkDemoScreenAndProceed() {
		Boolean aBoolean = (Boolean) ObjectCache.loadObject("cache_demo_screen_type", this);
		if (aBoolean == null || aBoolean != true) {
			showDemoScreen();
			return;
		}
		// else navigate to home
		navigateToHome();
	}

	/**
	 * this method is used to show demo screen
	 */
	private void showDemoScreen() {
		/*
		 * show demo screen
		 */
		AppConstants.featureOne = false;
		DialogFragment demoOneFragment = SaDemoScreenOneDialogFragment.newInstance(loginInfo);
		if (!isFinishing())
			demoOneFragment.show(getFragmentManager(), "Demo Screen One");
	}

	/**
	 * this method is used to show language selection dialog
	 */
	private void showLanguageSelection() {
		LanguageSelectionDialog dialogFragment = LanguageSelectionDialog.newInstance();
		dialogFragment.setListener(this);
		dialogFragment.show(getFragmentManager().beginTransaction(), "Language Selection");
	}

	@Override
	public void onOkClicked() {
		// not used
	}

	@Override
	public void onResult(Object result) {
		if (result == null)
			return;
		// check type
		if (result instanceof String) {
			if (!((String) result).equalsIgnoreCase("finish"))
				return;
		} else if (result instanceof NamedValue) {
			NamedValue namedValue = (NamedValue) result;
			// take selected language if result is finish
			if (namedValue.getKey().equalsIgnoreCase("finish")) {
				languageCode = (String) namedValue.getValue();
			}
		} else
			return;
		// save and open home screen
		saveLoginInfo();
		navigateToHome();
	}

	/**
	 * this is used to init this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_password_view);
		DebugLog.logInfo("Activity", "LoginPasswordView");
		/*
		 * now init views
		 */
		initViews();
		/*
		 * get values from intent
		 */
		Bundle bundle = getIntent().getExtras();
		/*
		 * get values from login screen activity
		 */
		if (bundle != null) {
			loginInfo = (LoginUser) bundle.get("LoginInfo");
			mobileNo = bundle.getString("MobileNo");
			if (loginInfo != null) {
				/*
				 * get user type from logged user object
				 */
				userType = loginInfo.getRoleId();
				/*
				 * set remember me checkbox from login information
				 */
				rememberMe = loginInfo.getRememberMe();
				rememberMeCheckbox.setImageResource(rememberMe ? R.drawable.check_box_enabled : R.drawable.check_box_disabled);
			}
		}
		// in case of student, hide remember me checkbox and enabled remember me
		if (!TextUtils.isEmpty(userType) && userType.equalsIgnoreCase("4")) {
			rememberMeLayout.setVisibility(View.GONE);
			rememberMe = true;
		}
	}
}
