/*
 * Lets a user book a petty-cash expenditure. onCreate posts a Mode 13 list request, and
 * fetchExpenditureItems fills a spinner of Category items. A tap on the photo tile starts the
 * camera; a RESULT_OK capture opens a crop dialog with this activity as its listener, and
 * onBitmapLoaded stores the image. submitSelected checks the form and builds a Mode 2 record
 * holding the photo as Base64 JPEG, which submitBill posts to the same pettyCashUrl. Both requests
 * wrap a one-element JSON array under the key PCM, and bindViews must run before either because it
 * creates expenditureItems, config and photoUri.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IntKeyObjectComparator;
import com.britera.sucworld.models.Category;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for booking a petty-cash expenditure with a bill photo. Every OK dialog it shows gets
 * this activity as its listener, and onOkClicked finishes the screen.
 */
public class SaPrintingExpenditureBookingsView extends BasePermissionActivity implements BitmapCallback, LoadListener {

	/**
	 * Set only from the spinner listener when the chosen entry is a Category; it stays null until
	 * the spinner reports a selection, and submitSelected rejects a null value.
	 */
	private Category selectedItem;
	private ApiEndpoints config;
	private List<Object> expenditureItems;
	private ImageView photoImage;
	private EditText amountField, commentsField, transferFromField, transferToField;
	private Spinner expenditureSpinner;
	private Button submitButton;
	private String executiveId;
	/**
	 * JPEG bytes of the scaled photo, written only by onBitmapLoaded; null means no photo yet,
	 * which blocks submitting.
	 */
	private byte[] photoBytes = null;
	/**
	 * File URI created in bindViews; the camera writes the full image there and the crop dialog is
	 * given its string form.
	 */
	private Uri photoUri;

	private void showCropDialog() {
		// A null URI means no photo file was provided, so no crop is attempted and the user is
		// asked to retry.
		if (photoUri == null) {
			showAlertMessage(getString(R.string.please_try_after_some_time));
			return;
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		CropImageDialog dialog = CropImageDialog.newInstance(photoUri.toString());
		// Registers this activity as the crop listener; onBitmapLoaded, its BitmapCallback method,
		// is the only place photoBytes is set.
		dialog.setCropListener(this);
		dialog.show(ft, "Crop Image");
	}

	private void closeScreen() {
		finish();
	}

	/**
	 * Posts the list request and fills expenditureItems with the returned categories. A missing
	 * result or a non-success status still reaches populateItemSpinner, which then shows the
	 * empty-list dialog. A parse exception is logged and shown in a dialog.
	 */
	private void fetchExpenditureItems(JSONObject request) {
		DebugLog.logInfo("get expenditure items list URL ", config.pettyCashUrl);
		DebugLog.logInfo("get expenditure items list request ", request.toString());
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, config.pettyCashUrl, request, jsonObject -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("get expenditure items list  Response ", jsonObject.toString());
				String itemsString = jsonObject.optString("PettyCashManagementResult");
				if (!TextUtils.isEmpty(itemsString)) {
					NamedValue namedValue = CommonUtils.parseStatusResponse(SaPrintingExpenditureBookingsView.this, itemsString);
					// The status key is compared ignoring case, so "Success" also loads items; any
					// other key adds nothing.
					if (namedValue.getKey().equalsIgnoreCase("success")) {
						itemsString = (String) namedValue.getValue();
						// Gson reads the status value as a Category array; a null result adds
						// nothing.
						Category[] categories = new Gson().fromJson(itemsString, Category[].class);
						if (categories != null && categories.length > 0) {
							for (Category category : categories) {
								// Entries with an empty category name are dropped, so the spinner
								// never gets blank rows.
								if (!TextUtils.isEmpty(category.getCategory())) {
									expenditureItems.add(category);
								}
							}
						}
					}
				}

				populateItemSpinner();

			} catch (Exception ex) {
				DebugLog.logInfo("get expenditure items list Response exception", ex.getMessage());
				showDialogMessage(getString(R.string.please_try_after_some_time));
			}
		}, volleyError -> {
			DebugLog.logInfo("get expenditure items list Response error", "" + volleyError);
			AppUtils.dismissLoadingDialog();
			showDialogMessage(ErrorMessages.getErrorMessage(volleyError, SaPrintingExpenditureBookingsView.this));
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		// Adding request to request queue
		SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
	}

	private void bindViews() {
		commentsField = (EditText) findViewById(R.id.comments_field);
		submitButton = (Button) findViewById(R.id.submit_btn_field);
		transferFromField = (EditText) findViewById(R.id.transfer_from_field);
		transferToField = (EditText) findViewById(R.id.transfer_to_field);
		expenditureSpinner = (Spinner) findViewById(R.id.expenditure_for_spinner_field);
		amountField = (EditText) findViewById(R.id.amount_field);
		photoImage = (ImageView) findViewById(R.id.photo_image_field);
		// Created here, before any request, because the list callback and the spinner listener
		// both index into it.
		expenditureItems = new ArrayList<>();
		config = ApiEndpoints.getInstance(this);
		// Resolved once per screen, so every capture from openCamera targets the same URI.
		photoUri = AppUtils.getPhotoFileUri(this);

		submitButton.setOnClickListener(view -> submitSelected());

		photoImage.setOnClickListener(view -> openCamera());

		expenditureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The position maps straight into expenditureItems because the adapter is built
				// from that same sorted list.
				Object object = expenditureItems.get(position);
				if (object instanceof Category) {
					selectedItem = (Category) object;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	private void openCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// Without an app to handle the intent nothing starts and no message is shown.
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			// Request code 0 is the one onActivityResult checks before opening the crop dialog.
			startActivityForResult(cameraIntent, 0);
		}
	}

	private void populateItemSpinner() {
		if (!expenditureItems.isEmpty()) {
			// Sorted in place before the adapter is made, so spinner positions and
			// expenditureItems indexes stay aligned for the selection listener.
			Collections.sort(expenditureItems, new IntKeyObjectComparator());
			TextArrayAdapter categoryAdapter = new TextArrayAdapter(SaPrintingExpenditureBookingsView.this, R.layout.custom_spinner_view, expenditureItems);
			expenditureSpinner.setAdapter(categoryAdapter);
		} else {
			showDialogMessage(getString(R.string.please_create_expenditure_items));
		}
	}

	private void showDialogMessage(String message) {
		// Passes this activity as the OK listener, so dismissing this dialog ends the screen
		// through onOkClicked; showAlertMessage is the route used for validation and submit
		// failures.
		DialogUtils.showOkDialog(this, message, this);
	}

	private void showAlertMessage(String message) {
		DialogUtils.showAlert(this, message);
	}

	private void submitBill(JSONObject jsonObject) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("submit url ", config.pettyCashUrl);
		DebugLog.logInfo("submit request ", jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, config.pettyCashUrl, jsonObject, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("submit Response ", response.toString());
				// getString throws when the key is missing. The catch then shows the exception
				// text as an alert.
				String itemsString = response.getString("PettyCashManagementResult");
				NamedValue namedValue = CommonUtils.parseStatusResponse(SaPrintingExpenditureBookingsView.this, itemsString);
				if (namedValue.getKey().equalsIgnoreCase("success")) {
					// The success message goes through showDialogMessage, so pressing OK closes
					// the screen after a booking.
					showDialogMessage("Bill submitted Successfully");
				} else {
					// Any non-success status gives the generic retry alert, not the server's own
					// text.
					showAlertMessage(getString(R.string.please_try_after_some_time));
				}
			} catch (Exception e) {
				DebugLog.logInfo("submit Response exception", e.getMessage());
				showAlertMessage(e.getMessage());
			}
		}, error -> {
			DebugLog.logInfo("submit Response error", "" + error);
			AppUtils.dismissLoadingDialog();
			showAlertMessage(getString(R.string.webservice_error_found));
		}) {
			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	private void submitSelected() {
		AppUtils.hideKeyboard(this, submitButton);

		// Fields are checked in order amount, from, to, comments, then item and photo; the first
		// empty one gets an error and stops the submit. Only emptiness is checked, so the amount
		// goes out as trimmed text, e.g. " 250 " becomes "250".
		String amount = amountField.getText().toString().trim();
		if (TextUtils.isEmpty(amount)) {
			amountField.setError("Amount Cannot be empty");
			return;
		}

		String transferFrom = transferFromField.getText().toString().trim();
		if (TextUtils.isEmpty(transferFrom)) {
			transferFromField.setError("Transfer From Cannot be empty");
			return;
		}

		String transferTo = transferToField.getText().toString().trim();
		if (TextUtils.isEmpty(transferTo)) {
			transferToField.setError("Transfer To Cannot be empty");
			return;
		}

		String comments = commentsField.getText().toString().trim();
		if (TextUtils.isEmpty(comments)) {
			commentsField.setError("Comments Cannot be empty");
			return;
		}

		if (selectedItem == null) {
			showAlertMessage("Please select expenditure item");
			return;
		}

		if (photoBytes == null) {
			showAlertMessage("Please upload photo");
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			//Submit Request
			JSONArray mainArray = new JSONArray();
			JSONObject mainObject = new JSONObject();
			try {
				// Quantity, SubItemNo and IsApprove are fixed at "0". UCODE and CreatedBy both
				// take executiveId, which is null when the intent had no ExecutiveID extra.
				mainObject.put("ItemNo", selectedItem.getId());
				mainObject.put("ItemName", selectedItem.getCategory());
				mainObject.put("Quantity", "0");
				mainObject.put("SubItemNo", "0");
				mainObject.put("Comments", comments);
				mainObject.put("IsApprove", "0");
				mainObject.put("TransactionDoneBy", transferFrom);
				mainObject.put("TransactionDoneTo", transferTo);
				mainObject.put("UCODE", executiveId);
				// Mode 2 here against Mode 13 in onCreate: both requests post to pettyCashUrl
				// under PCM and differ in Mode and the extra record fields.
				mainObject.put("Mode", 2);
				mainObject.put("Amount", amount);
				mainObject.put("UserType", 1);
				mainObject.put("CreatedBy", executiveId);
				mainObject.put("BillPhoto", CommonUtils.encodeBytesBase64(photoBytes));

				mainArray.put(mainObject);
				Map<String, String> params = new HashMap<>();
				// The request body is parsed from the map's text form, {PCM=[...]}, rather than
				// built with put.
				params.put("PCM", mainArray.toString());

				submitBill(new JSONObject(params.toString()));
			} catch (Exception ex) {
				// A JSON failure here is only printed; no request is sent and no dialog appears.
				ex.printStackTrace();
			}
		} else {
			showAlertMessage(getString(R.string.internet_fail));
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode) {

	}

	@Override
	public void onOkClicked() {
		closeScreen();
	}

	@Override
	public void onResult(Object data) {

	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			// Scaling happens before encoding, so photoBytes and the preview hold the same reduced
			// bitmap; a null bitmap keeps any earlier photo.
			bitmap = AppUtils.scaleBitmap(bitmap);
			photoBytes = CommonUtils.bitmapToJpegBytes(bitmap);
			photoImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 0 opens the crop dialog; a cancelled capture does
		// nothing.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode == 0) {
					showCropDialog();
				}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_printing_expenditure_bookings_view);

		DebugLog.logInfo("Activity", "SaPrintingExpenditureBookingsView");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras executiveId stays null and is sent that way as UCODE in both
			// requests.
			executiveId = extras.getString("ExecutiveID");
		}

		bindViews();

		// Camera permission is requested with code 100; onPermissionsGranted does nothing with the
		// result.
		requestPermissionsIfNeeded(new String[]{android.Manifest.permission.CAMERA}, R.string.runtime_permissions_txt, 100);

		String message;
		if (NetworkUtils.isNetworkAvailable(this)) {
			//Get data from server
			JSONObject jObject = new JSONObject();
			JSONArray jrArray = new JSONArray();

			try {
				jObject.put("Mode", 13);
				jObject.put("UserType", 1);
				jObject.put("UCODE", executiveId);

				jrArray.put(jObject);
				Map<String, String> params = new HashMap<>();
				params.put("PCM", jrArray.toString());

				fetchExpenditureItems(new JSONObject(params.toString()));
				// Returning here means the dialog below shows only after a JSON failure or with no
				// network, and its OK closes the screen.
				return;

			} catch (Exception ex) {
				message = ex.getMessage();
			}
		} else {
			message = getString(R.string.internet_fail);
		}
		showDialogMessage(message);
	}
}
