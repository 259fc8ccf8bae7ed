/*
 * Composes a greeting with a title, a message, a date range and a photo, and posts it to the
 * insertTopicsM endpoint. Each date is kept as a Calendar for comparison and as a month/day/year
 * string for the request, while the screen shows day/month/year. The photo comes from the camera
 * or the document picker, passes through CropImageDialog, and arrives in onBitmapLoaded as JPEG
 * bytes. submitGreeting validates every field, base64-encodes the photo and sends the request. A
 * successful post ends with an OK dialog whose callback closes the screen.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaGreetingsView extends BasePermissionActivity
		implements View.OnClickListener, LoadListener, BitmapCallback {

	private String organizationCode;

	private TextView fromDateView;

	private Calendar fromCalendar;

	/**
	 * Month/day/year text for PDATE. It is set at startup and on every pick, so it is never empty
	 * after initViews.
	 */
	private String fromDate;

	private TextView toDateView;

	private Calendar toCalendar;

	private String toDate;

	private Button submitButton;

	private ApiEndpoints config;

	private EditText messageInput;

	/**
	 * Stays null until a crop completes, and submitGreeting refuses to send while it is null.
	 */
	private byte[] photoBytes;

	private ImageView photoView;

	/**
	 * For camera capture, this is the file the camera writes to. After a document pick, it is the
	 * returned content URI. Either way it is what the crop dialog loads.
	 */
	private Uri photoUri;

	private EditText titleInput;

	/**
	 * Calendar.MONTH is zero-based like the picker's monthOfYear, so the value is stored
	 * unchanged. The display and request strings are rebuilt from the updated calendar.
	 */
	private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			fromCalendar.set(Calendar.MONTH, monthOfYear);
			fromCalendar.set(Calendar.YEAR, year);
			fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			fromDateView.setText(CommonUtils.formatDateDmySlash(fromCalendar));
			fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
		}
	};

	private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			toCalendar.set(Calendar.MONTH, monthOfYear);
			toCalendar.set(Calendar.YEAR, year);
			toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			toDateView.setText(CommonUtils.formatDateDmySlash(toCalendar));
			toDate = CommonUtils.formatDateMdySlash(toCalendar);
		}
	};

	@Override public void onPermissionsGranted(int requestCode) {
	}

	/**
	 * Reached from the success dialog, because showSuccessMessage passes this activity as its
	 * listener.
	 */
	@Override public void onOkClicked() {
		closeScreen();
	}

	/**
	 * Receives the source chosen in the image chooser started by showPhotoSourceDialog. Any other
	 * string is ignored.
	 */
	@Override public void onResult(Object result) {
		if(result instanceof String) {
			String command = (String) result;
			if(!TextUtils.isEmpty(command)) {
				if(command.equalsIgnoreCase("camera")) {
					openCamera();
				} else if(command.equalsIgnoreCase("gallery")) {
					openGalleryPicker();
				}
			}
		}
	}

	/**
	 * The scaled copy is what gets encoded and sent, while the image view shows the unscaled crop.
	 * A null crop leaves the previous photo in place.
	 */
	@Override public void onBitmapLoaded(Bitmap croppedImage) {
		if(croppedImage != null) {
			Bitmap bitmap = AppUtils.scaleBitmap(croppedImage);
			photoBytes = CommonUtils.bitmapToJpegBytes(bitmap);
			photoView.setImageBitmap(croppedImage);
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_greetings_view);
		DebugLog.logInfo("Activity", "SaGreetingsView");
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			organizationCode = bundle.getString("OrganizationCode");
		}
		// Camera permission is requested with request code 100. The grant callback does nothing,
		// so picking the camera does not wait for that result.
		super.requestPermissionsIfNeeded(new String[] { Manifest.permission.CAMERA },
				R.string.runtime_permissions_txt, 100);
		initViews();
	}

	private void initViews() {
		fromDateView = (TextView) findViewById(R.id.from_date_field);
		toDateView = (TextView) findViewById(R.id.to_date_field);
		findViewById(R.id.from_date_layout_field).setOnClickListener(this);
		findViewById(R.id.to_date_layout_field).setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.submit_btn_field);
		submitButton.setOnClickListener(this);
		photoView = (ImageView) findViewById(R.id.photo_image_field);
		photoView.setOnClickListener(this);
		// Both calendars start at the current moment, with fromCalendar created first. The default
		// range is therefore a single day and passes the order check in submitGreeting.
		fromCalendar = Calendar.getInstance();
		toCalendar = Calendar.getInstance();
		messageInput = (EditText) findViewById(R.id.message_greeting_field);
		config = ApiEndpoints.getInstance(this);
		fromDateView.setText(CommonUtils.formatDateDmySlash(fromCalendar));
		fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
		toDateView.setText(CommonUtils.formatDateDmySlash(toCalendar));
		toDate = CommonUtils.formatDateMdySlash(toCalendar);
		titleInput = (EditText) findViewById(R.id.message_title_field);
		photoUri = AppUtils.getPhotoFileUri(this);
	}

	@Override public void onClick(View view) {
		switch(view.getId()) {
			case R.id.from_date_layout_field:
				showFromDatePicker();
				break;
			case R.id.to_date_layout_field:
				showToDatePicker();
				break;
			case R.id.photo_image_field:
				showPhotoSourceDialog();
				break;
			case R.id.submit_btn_field:
				submitGreeting();
				break;
		}
	}

	private void closeScreen() {
		finish();
	}

	/**
	 * The picker opens on the date currently held in fromCalendar and reports back to
	 * fromDateListener.
	 */
	private void showFromDatePicker() {
		DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("year", fromCalendar.get(Calendar.YEAR));
		bundle.putInt("month", fromCalendar.get(Calendar.MONTH));
		bundle.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
		bundle.putInt("calender_min_max_type", 0);
		datePickerDialogFragment.setArguments(bundle);
		datePickerDialogFragment.setOnDateSetListener(fromDateListener);
		datePickerDialogFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
	}

	private void showToDatePicker() {
		DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("year", toCalendar.get(Calendar.YEAR));
		bundle.putInt("month", toCalendar.get(Calendar.MONTH));
		bundle.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
		bundle.putInt("calender_min_max_type", 0);
		datePickerDialogFragment.setArguments(bundle);
		datePickerDialogFragment.setOnDateSetListener(toDateListener);
		datePickerDialogFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
	}

	private void showPhotoSourceDialog() {
		DialogUtils.showImageChooser(this, this);
	}

	private void openCamera() {
		AppUtils.hideKeyboard(this, submitButton);
		launchCameraIntent();
	}

	/**
	 * Before KitKat, ACTION_GET_CONTENT is used. From KitKat on, ACTION_OPEN_DOCUMENT with the
	 * openable category is used. Request code 1 tells onActivityResult to read the returned URI.
	 */
	private void openGalleryPicker() {
		Intent i = new Intent();
		i.setType("image/*");
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			i.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			i.setAction(Intent.ACTION_OPEN_DOCUMENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
		}
		try {
			startActivityForResult(Intent.createChooser(i, "Complete action using"), 1);
		} catch(ActivityNotFoundException ignored) {
		}
	}

	/**
	 * A fresh output URI is made for every capture. The camera writes the full image there, so the
	 * result intent's data is not needed. Request code 0 marks this path.
	 */
	private void launchCameraIntent() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoUri = AppUtils.getPhotoFileUri(this);
		i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// When no camera app resolves the intent, nothing starts and no message is shown.
		if(i.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(i, 0);
		}
	}

	/**
	 * Cancelled results are ignored. Code 0 reuses the photoUri set before launch, code 1 takes
	 * the picked URI, and any other code returns without opening the crop dialog.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode != RESULT_OK) return;
		switch(requestCode) {
			case 0:
				break;
			case 1:
				photoUri = intent.getData();
				break;
			default:
				return;
		}
		showCropDialog();
	}

	private void showCropDialog() {
		// A pick that returned no URI ends here with the retry message instead of an empty crop
		// dialog.
		if(photoUri == null) {
			showMessage(getString(R.string.please_try_after_some_time));
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		CropImageDialog fragment = CropImageDialog.newInstance(photoUri.toString());
		fragment.setCropListener(this);
		fragment.show(ft, "Crop Image");
	}

	/**
	 * Checks run in order and the first failure stops. Date, order and photo problems appear as
	 * alerts, while an empty title or message is marked on its input with setError.
	 */
	private void submitGreeting() {
		AppUtils.hideKeyboard(this, submitButton);
		if(TextUtils.isEmpty(fromDate)) {
			showMessage(getString(R.string.from_date_cannot_be_empty));
			return;
		}
		if(TextUtils.isEmpty(toDate)) {
			showMessage(getString(R.string.to_date_cannot_be_empty));
			return;
		}
		// Calendar.compareTo compares full timestamps, including time of day. For example, from
		// 12/05 and to 10/05 gives a positive result and is rejected.
		if(fromCalendar.compareTo(toCalendar) > 0) {
			showMessage(getString(R.string.to_date_should_greater_than_from_date));
			return;
		}
		String messageTitle = titleInput.getText().toString().trim();
		if(TextUtils.isEmpty(messageTitle)) {
			titleInput.setError(getString(R.string.message_title_cannot_be_empty));
			return;
		}
		String message = messageInput.getText().toString().trim();
		if(TextUtils.isEmpty(message)) {
			messageInput.setError(getString(R.string.message_greeting_cannot_be_empty));
			return;
		}
		if(photoBytes == null) {
			showMessage(getString(R.string.photo_cannot_be_empty));
			return;
		}
		if(NetworkUtils.isNetworkAvailable(this)) {
			try {
				JSONArray array = new JSONArray();
				JSONObject request = new JSONObject();
				// Constant fields are sent alongside the user's data. The title goes in AID and
				// the base64 JPEG in SIGNATURE, and the object is wrapped under "TopicsM" through
				// the same HashMap-string parse used elsewhere.
				request.put("OCODE", organizationCode);
				request.put("TID", 700);
				request.put("SCODE", "");
				request.put("BCT", "School");
				request.put("SENDER", "Staff");
				request.put("LID", "");
				request.put("DESCRIPTION", message);
				request.put("PDATE", fromDate);
				request.put("EDATE", toDate);
				request.put("CLASSID", "0");
				request.put("CLASSNAME", "0");
				request.put("Request", "YES");
				request.put("Response", "YES");
				request.put("Status", "OPEN");
				request.put("IMAGES", "");
				request.put("AID", messageTitle);
				request.put("SIGNATURE", CommonUtils.encodeBytesBase64(photoBytes));
				array.put(request);
				Map<String, String> jsonMap = new HashMap<>();
				jsonMap.put("TopicsM", array.toString());
				sendInsertGreetingRequest(new JSONObject(jsonMap.toString()));
			} catch(Exception e) {
				// A failure while building the request is only printed, so the user gets no alert
				// and nothing is sent.
				e.printStackTrace();
			}
		} else {
			showMessage(getString(R.string.internet_fail));
		}
	}

	private void sendInsertGreetingRequest(JSONObject request) {
		DebugLog.logInfo("insert greeting URL ", config.insertTopicsMUrl);
		DebugLog.logInfo("insert greeting request ", request.toString());
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest jsonRequest =
				new JsonObjectRequest(Request.Method.POST, config.insertTopicsMUrl, request,
						new Response.Listener<JSONObject>() {
							@Override public void onResponse(JSONObject response) {
								AppUtils.dismissLoadingDialog();
								try {
									DebugLog.logInfo("insert greeting Response ", response.toString());
									String s = response.getString("InsertTopicsMResult");
									if(!TextUtils.isEmpty(s)) {
										// Only a result string equal to "success", in any letter
										// case, counts as posted. Anything else, including an
										// empty string, shows the retry message.
										if(s.equalsIgnoreCase("success")) {
											showSuccessMessage();
										} else {
											showMessage(getString(R.string.please_try_after_some_time));
										}
									} else {
										showMessage(getString(R.string.please_try_after_some_time));
									}
								} catch(Exception e) {
									e.printStackTrace();
									showMessage(e.getMessage());
								}
							}
						}, new Response.ErrorListener() {
					// Every network error gets the same generic retry message, and the detail goes
					// only to the log.
					@Override public void onErrorResponse(VolleyError error) {
						DebugLog.logInfo("insert greeting error", error + "");
						AppUtils.dismissLoadingDialog();
						showMessage(getString(R.string.please_try_after_some_time));
					}
				}) {
					@Override public Map<String, String> getHeaders() {
						HashMap<String, String> headers = new HashMap<>();
						headers.put("Content-Type", "application/json; charset=utf-8");
						return headers;
					}
				};
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	private void showMessage(String data) {
		if(!isFinishing()) {
			DialogUtils.showAlert(this, data);
		}
	}

	private void showSuccessMessage() {
		if(!isFinishing()) {
			DialogUtils.showOkDialog(this, getString(R.string.greeting_posted_successfully), this);
		}
	}

	/**
	 * photoUri is handed to AppUtils.onUriReceived before the activity is torn down.
	 */
	@Override protected void onDestroy() {
		AppUtils.onUriReceived(this, photoUri);
		super.onDestroy();
	}
}
