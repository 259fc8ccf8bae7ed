/*
 * Collects an organization's enrollment details, a cropped camera photo used as the logo and a
 * drawn signature, then posts them as one JSON object to the organisations endpoint. On creation
 * it reads the executive profile from the intent extras, binds the views, starts location lookups
 * and fetches the states list with a GET to fill the state spinner. Picking a state sets stateName
 * and stateId, and submission requires them. A photo moves from the camera result through
 * onActivityResult and the crop dialog to onBitmapLoaded, which stores its JPEG bytes, while the
 * signature pad reports through onResult. requestUrl is shared: it holds the states URL until
 * postRegistration overwrites it with the organisations URL.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.RecordLabelComparator;
import com.britera.sucworld.models.StateInfo;
import com.britera.sucworld.models.UserProfile;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerTextAdapter2;
import com.britera.sucworld.views.customui.dialogs.AppointmentDialog;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.RejectCommentsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  Organization register/enroll form
 */
public class ExeNewDailyStatusReportsView extends Activity implements View.OnClickListener,
		LoadListener, BitmapCallback {

	private ImageView logoImage;
	private ImageView signatureImage;
	private TextView currentLocationText;
	private Spinner stateSpinner;

	private EditText organizationName, authorizedPersonName, contactNumber, emailId, address,
			designation, district, pincode, studentCount;
	private ApiEndpoints appConfig;
	private String requestUrl;
	/**
	 * Both are set only by the spinner's selection listener. An empty stateName blocks submission,
	 * and stateId holds the numeric id as text because the request sends it as a string.
	 */
	private String stateName, stateId;
	/**
	 * Created empty in bindViews and only ever appended to by populateStates; nothing clears it.
	 */
	private List<StateInfo> states;
	/**
	 * File URI made once in bindViews by AppUtils.getPhotoFileUri. The camera writes the full
	 * photo there, the crop dialog reads it back, and onDestroy hands it to
	 * AppUtils.onUriReceived.
	 */
	private Uri imageUri;
	/**
	 * Read from the ExecutiveLoginInfo extra, or replaced by a blank UserProfile when the bundle
	 * lacks it. Its id, login id, name, email, phone and address fill the Executive keys of the
	 * registration request.
	 */
	private UserProfile executiveInfo;
	private Button registrationButton;
	/**
	 * Refreshed one second after each refreshLocation call from LocationHelper, and shown on
	 * screen as "latitude , longitude" text.
	 */
	private double latitude, longitude;
	/**
	 * Both stay null until the user supplies an image, and submitRegistration refuses to post
	 * while either is null. logoBytes is base64-encoded into the LogoPath key.
	 */
	private byte[] signatureBytes = null, logoBytes = null;
	private LocationHelper locationService;

	/**
	 * Runs after a successful camera capture. It passes the photo file's URI string to
	 * CropImageDialog with this activity as crop listener, so the cropped bitmap arrives in
	 * onBitmapLoaded. A null URI means no photo file could be prepared, so only a retry alert is
	 * shown.
	 */
	private void openCropDialog() {
		if (imageUri == null) {
			showMessage(getString(R.string.please_try_after_some_time));
			return;
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		CropImageDialog imageDialog = CropImageDialog.newInstance(imageUri.toString());
		imageDialog.setCropListener(this);
		imageDialog.show(ft, "Crop Image");
	}

	private void closeScreen() {
		finish();
	}

	/**
	 * Starts LocationHelper, then reads its coordinates one second later on the main thread,
	 * because fresh values are not ready at once. It is called from onCreate, onRestart and a tap
	 * on the GPS row. For example, latitude 12.5 and longitude 77.25 display as "12.5 , 77.25".
	 */
	private void refreshLocation() {
		locationService.initServices();
		// wait for location services to get updated
		Handler locationHandler = new Handler();
		locationHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				latitude = locationService.getLatitude();
				longitude = locationService.getLongitude();

				currentLocationText.setText(String.format("%s , %s", latitude, longitude));
			}
		}, 1000);

	}

	/**
	 * Sends a Volley GET to requestUrl, which onCreate must already have set to the states URL.
	 * GetStatesResult in the response is itself JSON array text, so it is parsed again in
	 * populateStates. Any exception or network error dismisses the loading dialog and shows its
	 * message in an alert.
	 */
	private void fetchStates() {
		DebugLog.logInfo("Get States List Request url", requestUrl);

		AppUtils.showLoadingDialog(ExeNewDailyStatusReportsView.this);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, requestUrl, null,
				new com.android.volley.Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						DebugLog.logInfo("Get States List Response ", response.toString());
						try {
							// org.json's getString throws when the key is missing, so a response
							// without GetStatesResult ends in the catch below and shows an alert.
							String statesResponse = response.getString("GetStatesResult");

							if (!TextUtils.isEmpty(statesResponse)) {
								populateStates(statesResponse);
							} else {
								showMessage(getString(R.string.no_states_available));
							}

						} catch (Exception e) {
							showMessage(e.getMessage());
						}

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errorMsg = ErrorMessages.getErrorMessage(error,
								ExeNewDailyStatusReportsView.this);
						AppUtils.dismissLoadingDialog();
						showMessage(errorMsg);
					}
				});
		SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Must run after setContentView and before anything that touches the view fields. It also
	 * wires the six click targets handled in onClick and stamps the current date and time into
	 * labels. It creates the empty states list, the endpoint config and the photo file URI that
	 * later steps rely on.
	 */
	private void bindViews() {
		organizationName = (EditText) findViewById(R.id.organization_name_field);
		authorizedPersonName = (EditText) findViewById(R.id.authorized_person_name_field);
		contactNumber = (EditText) findViewById(R.id.contact_number_field);
		emailId = (EditText) findViewById(R.id.email_id_field);
		address = (EditText) findViewById(R.id.address_field);
		currentLocationText = (TextView) findViewById(R.id.current_location_field);
		logoImage = (ImageView) findViewById(R.id.profile_image_field);
		signatureImage = (ImageView) findViewById(R.id.signature_image_field);
		registrationButton = (Button) findViewById(R.id.registration_btn_field);
		TextView currentDateText = (TextView) findViewById(R.id.current_date_field);
		TextView currentTimeText = (TextView) findViewById(R.id.current_time_field);
		designation = (EditText) findViewById(R.id.designation_field);
		district = (EditText) findViewById(R.id.district_field);
		pincode = (EditText) findViewById(R.id.pincode_field);
		studentCount = (EditText) findViewById(R.id.student_count_field);
		stateSpinner = (Spinner) findViewById(R.id.state_spinner_field);

		registrationButton.setOnClickListener(this);
		signatureImage.setOnClickListener(this);
		logoImage.setOnClickListener(this);
		findViewById(R.id.current_location_gps_layout_field).setOnClickListener(this);
		findViewById(R.id.revisit_btn_field).setOnClickListener(this);
		findViewById(R.id.reject_btn_field).setOnClickListener(this);

		Calendar now = Calendar.getInstance();
		currentDateText.setText(CommonUtils.formatDateDmyDash(now));
		currentTimeText.setText(CommonUtils.formatTimeOfDay(now));
		states = new ArrayList<StateInfo>();
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner items are the StateInfo objects that populateStates put in the adapter,
				// so the cast holds.
				StateInfo stateInfo = (StateInfo) parent.getItemAtPosition(position);
				stateName = stateInfo.getStateName();
				stateId = String.valueOf(stateInfo.getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		 appConfig = ApiEndpoints.getInstance(this);
		 imageUri = AppUtils.getPhotoFileUri(this);
	}

	/**
	 * Gson turns the JSON array text into StateInfo objects. These are appended to states, sorted
	 * with RecordLabelComparator and shown through a new SpinnerTextAdapter2. A spinner given a
	 * non-empty adapter selects its first item, and that selection reaches the listener set in
	 * bindViews and fills stateName and stateId.
	 */
	private void populateStates(String stateResponse) {
		StateInfo orgTypeArray[] = new Gson().fromJson(stateResponse, StateInfo[].class);
		if (orgTypeArray != null && orgTypeArray.length > 0) {
			states.addAll(Arrays.asList(orgTypeArray));
		}

		if (states != null && states.size() > 0) {
			Collections.sort(states, new RecordLabelComparator());
			SpinnerTextAdapter2 stateAdapter = new SpinnerTextAdapter2(this, states);
			stateSpinner.setAdapter(stateAdapter);
		}
	}

	/**
	 * Validates the text fields in screen order and stops at the first failure, either marking the
	 * field with setError or showing an alert. It then requires both images and a selected state.
	 * With a network present it builds the request and hands off to postRegistration.
	 */
	private void submitRegistration() {

		AppUtils.hideKeyboard(ExeNewDailyStatusReportsView.this, registrationButton);

		String orgName = organizationName.getText().toString().trim();
		if (TextUtils.isEmpty(orgName)) {
			organizationName.setError(getString(R.string.organization_name_cannot_be_empty));
			return;
		}

		String authPerson = authorizedPersonName.getText().toString().trim();
		if (TextUtils.isEmpty(authPerson)) {
			authorizedPersonName.setError("Authorized Person Name cannot be Empty.");
			return;
		}

		String contact = contactNumber.getText().toString().trim();
		if (TextUtils.isEmpty(contact)) {
			contactNumber.setError(getString(R.string.contact_no_cannot_be_empty));
			return;
		}

		if (!CommonUtils.isPhoneNumber(contact)) {
			showMessage(getString(R.string.please_enter_valid_contact_number));
			return;
		}

		String desig = designation.getText().toString().trim();
		if (TextUtils.isEmpty(desig)) {
			designation.setError(getString(R.string.designation_cannot_be_empty));
			return;
		}

		String email = emailId.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			emailId.setError(getString(R.string.email_id_cannot_be_empty));
			return;
		}

		if (!CommonUtils.isValidEmail(email)) {
			showMessage(getString(R.string.enter_valid_email_id));
			return;
		}

		String addr = address.getText().toString();
		if (TextUtils.isEmpty(addr)) {
			address.setError(getString(R.string.address_cannot_be_empty));
			return;
		}

		String dist = district.getText().toString().trim();
		if (TextUtils.isEmpty(dist)) {
			district.setError(getString(R.string.district_cannot_be_empty));
			return;
		}

		String pinCode = pincode.getText().toString().trim();
		if (TextUtils.isEmpty(pinCode)) {
			pincode.setError(getString(R.string.pincode_cannot_be_empty));
			return;
		}

		String strength = studentCount.getText().toString().trim();
		if (TextUtils.isEmpty(strength)) {
			studentCount.setError(getString(R.string.student_count_cannot_be_empty));
			return;
		}

		if (logoBytes == null) {
			showMessage(getString(R.string.organization_photo_upload_error));
			return;
		}

		if (signatureBytes == null) {
			showMessage(getString(R.string.signature_error));
			return;
		}
		if (TextUtils.isEmpty(stateName)) {
			showMessage(String.format("State cannot be empty %s",
					getString(R.string.please_try_after_some_time)));
			return;
		}


		// Assigned on both paths that do not return, so the single showMessage at the end serves
		// both the offline case and a failure while building the JSON.
		String errorMessage;

		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONObject requestData = new JSONObject();

			Calendar now = Calendar.getInstance();
			String formattedDate = CommonUtils.formatDateYmdWithDashes(now);

			try {
				requestData.put("EnrollmentDate", formattedDate);
				requestData.put("OrganisationName", orgName);
				requestData.put("ContactNo", contact);
				// Several keys reuse the same form values: the email, contact and address also
				// fill the HOD, approval-authority and organisation slots. FixedLandLine and
				// ApprovalAuthorityId are sent as empty strings.
				requestData.put("FixedLandLine", "");
				requestData.put("EmailAddress", email);
				requestData.put("ApproxStudentCount", strength);
				requestData.put("Address", addr);
				requestData.put("PinCode", pinCode);
				requestData.put("District", dist);
				// The logo's JPEG bytes travel inline as base64 text rather than as a path.
				requestData.put("LogoPath", CommonUtils.encodeBytesBase64(logoBytes));
				requestData.put("StateId", stateId);
				requestData.put("StateName", stateName);
				requestData.put("HODName", authPerson);
				requestData.put("HODEmail", email);
				requestData.put("HODPhone", contact);
				requestData.put("HODAddress", addr);
				requestData.put("ApprovalAuthorityId", "");
				requestData.put("ApprovalAuthorityName", authPerson);
				requestData.put("ApprovalAuthorityEmail", email);
				requestData.put("ApprovalAuthorityPhone", contact);
				requestData.put("ApprovalAuthorityAddress", addr);
				requestData.put("ApprovalAuthorityDesignation", desig);
				requestData.put("OrganisationAddress", addr);
				requestData.put("OrganisationPinCode", pinCode);
				requestData.put("OrganisationDistrict", dist);
				requestData.put("OrganisationState", stateName);
				requestData.put("ExecutiveId", executiveInfo.getId());
				requestData.put("ExecutiveCode", executiveInfo.getLoginId());
				requestData.put("ExecutiveName", executiveInfo.getName());
				requestData.put("ExecutiveEmail", executiveInfo.getEmail());
				requestData.put("ExecutivePhone", executiveInfo.getContactNo());
				requestData.put("ExecutiveAddress", executiveInfo.getAddress());
				// These two flags are sent as "Y" strings, while IsDeleted and IsNotified below
				// are JSON booleans.
				requestData.put("IsApproved", "Y");
				requestData.put("IsActive", "Y");
				requestData.put("IsDeleted", false);
				requestData.put("IsNotified", false);

				// The return skips the shared alert at the end, so a successful hand-off shows no
				// message here.
				postRegistration(requestData);
				return;
			} catch (Exception e) {
				errorMessage = e.getMessage();
			}
		} else {
			errorMessage = getString(R.string.internet_fail);
		}

		showMessage(errorMessage);

	}

	/**
	 * Shows RejectCommentsDialog with an empty argument. No listener is attached, so nothing comes
	 * back to this activity.
	 */
	private void showRejectDialog() {
        RejectCommentsDialog rejectDialog = RejectCommentsDialog.newInstance("");

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		rejectDialog.show(ft, "RejectedView");
	}

	/**
	 * Needs both camera and storage permission; if either is missing, only the permissions dialog
	 * appears and the user must tap again. The camera app writes the photo to imageUri through
	 * EXTRA_OUTPUT and returns with request code 0, which onActivityResult routes to the crop
	 * dialog. If no app can handle the capture intent, nothing happens.
	 */
	private void captureProfilePhoto() {
		if (!AppUtils.hasCameraPermission(this) || !AppUtils.hasStoragePermission(this)) {
			DialogUtils.showPermissionsDialog(this);
		} else {
			final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(takePictureIntent, 0);
			}
		}
	}

	/**
	 * Checks less than submission does: name, person, contact and address must be present and the
	 * contact valid, but the email is checked only when it is non-empty. If the checks pass, it
	 * shows a toast and then AppointmentDialog.
	 */
	private void showRevisitDialog() {
		String orgName = organizationName.getText().toString().trim();
		String authPerson = authorizedPersonName.getText().toString().trim();
		String contact = contactNumber.getText().toString().trim();
		String email = emailId.getText().toString().trim();
		String addr = address.getText().toString();

		if (TextUtils.isEmpty(orgName)) {
			organizationName.setError("Organization Name cannot be Empty.");
			return;
		}

		if (TextUtils.isEmpty(authPerson)) {
			authorizedPersonName.setError("Authorized Person Name cannot be Empty.");
			return;
		}

		if (TextUtils.isEmpty(contact)) {
			contactNumber.setError("Contact Number cannot be Empty.");
			return;
		}

		if (!CommonUtils.isPhoneNumber(contact)) {
			contactNumber.setError("Please enter valid Contact Number.");
			return;
		}


		if (email.length() > 0 && !CommonUtils.isValidEmail(email)) {
			emailId.setError("Please enter valid Email ID.");
			return;
		}

		if (TextUtils.isEmpty(addr)) {
			address.setError("Address cannot be Empty.");
			return;
		}


		Toast.makeText(this, "Revisit Selected", Toast.LENGTH_SHORT).show();

		AppointmentDialog appointmentDialog = AppointmentDialog.newInstance("");

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		appointmentDialog.show(ft, "RevisitView");

	}

	/**
	 * Switches requestUrl to the organisations URL and posts the JSON body. Success is judged only
	 * by CommonUtils.isNumeric accepting the OrganisationId returned. An accepted id shows the
	 * registered dialog, any other value gives a retry alert, and a missing key gives an exception
	 * alert.
	 */
	private void postRegistration(JSONObject requestData) {
		AppUtils.showLoadingDialog(ExeNewDailyStatusReportsView.this);

		requestUrl = appConfig.organisationsUrl;
		DebugLog.logInfo("School Registration Request url", requestUrl);

		DebugLog.logInfo("School Registration Request", requestData.toString());

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST, requestUrl, requestData,
				new com.android.volley.Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();

						try {
							DebugLog.logInfo("School Registration Response", response.toString());
							String organizationId = response.getString("OrganisationId");
							if (CommonUtils.isNumeric(organizationId)) {
								showRegisteredMessage();
							} else {
								showMessage(getString(R.string.please_try_after_some_time));
							}
						} catch (Exception e) {
							showMessage(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						String errorMsg = ErrorMessages.getErrorMessage(error,
								ExeNewDailyStatusReportsView.this);
						DebugLog.logInfo("School Registration error", errorMsg);
						AppUtils.dismissLoadingDialog();

						showMessage(errorMsg);
					}

				}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				// Overrides getHeaders so this request carries only the JSON content type.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}

		};

		// Adding request to request queue
		SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
	}

	private void showMessage(String message) {
		DialogUtils.showAlert(this, message);
	}

	/**
	 * This activity is passed as the LoadListener, and its onOkClicked closes the screen.
	 */
	private void showRegisteredMessage() {
		DialogUtils
				.showOkDialog(
						this,
						"Organization registered successfully. Password sent to your registered email and phone number",
						this);
	}

	/**
	 * Opens the signature pad with this activity as listener, so the drawn signature comes back as
	 * a byte array in onResult.
	 */
	private void pickSignature() {
		DialogUtils.showSignaturePad(this, true, this);
	}

	@Override
	public void onOkClicked() {
		closeScreen();
	}

	/**
	 * Only byte arrays are handled. The bytes are kept even when they fail to decode, in which
	 * case only the preview update is skipped.
	 */
	@Override
	public void onResult(Object data) {
		if (data instanceof byte[]) {
			signatureBytes = (byte[]) data;
			Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
			if (bitmap == null) {
				return;
			}

			signatureImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * Receives the cropped photo from CropImageDialog, scales it, and keeps its JPEG bytes as
	 * logoBytes for submission. The screen shows the scaled bitmap, not the full photo.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bmp) {
		bmp = AppUtils.scaleBitmap(bmp);
		logoBytes = CommonUtils.bitmapToJpegBytes(bmp);

		logoImage.setImageBitmap(bmp);

	}

	/**
	 * Request code 0 is the only one this screen starts, from captureProfilePhoto. A cancelled
	 * capture leaves logoBytes as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// Don't do anything if pick action was unsuccessful
			return;
		}

		switch (requestCode) {
			case 0:
				openCropDialog();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signature_image_field:
				pickSignature();
				break;
			case R.id.profile_image_field:
				captureProfilePhoto();
				break;
			case R.id.registration_btn_field:
				submitRegistration();
				break;
			case R.id.current_location_gps_layout_field:
				refreshLocation();
				break;
			case R.id.revisit_btn_field:
				showRevisitDialog();
				break;
			case R.id.reject_btn_field:
				showRejectDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * The order matters here: bindViews creates appConfig before requestUrl reads statesUrl, and
	 * the location helper must exist before refreshLocation calls initServices. Without a network
	 * the states request is skipped and only an alert shows, so the spinner stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exe_new_daily_status_reports_view);

		DebugLog.logInfo("Activity", "ExeNewDailyStatusReportsView");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			executiveInfo = (UserProfile) bundle.getSerializable("ExecutiveLoginInfo");
			if (executiveInfo == null) {
				executiveInfo = new UserProfile();
			}
		}

		bindViews();

		// start fetching location as soon as possible
		locationService = LocationHelper.Companion.create(this);
		refreshLocation();

		requestUrl = appConfig.statesUrl;

		// load states
		if (NetworkUtils.isNetworkAvailable(this)) {
			fetchStates();
		} else {
			showMessage(getString(R.string.internet_fail));
		}
	}

	/**
	 * Passes the photo URI to AppUtils.onUriReceived and disconnects the location helper if
	 * onCreate got far enough to create it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.onUriReceived(this, imageUri);
		if (locationService != null) {
			locationService.disconnect();
		}
	}

	/**
	 * Refreshes the coordinates when the user comes back to this screen, for example after the
	 * camera app closes.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		refreshLocation();
	}

}
