/*
 * Collects a written review for one student, a reviewer name, a required signature and an optional
 * image attachment, and posts them as one record to insertTopicsMUrl. Student, class and
 * organization values arrive as intent extras in onCreate and are only shown on screen or sent
 * onward. The signature pad and the camera-or-gallery chooser both report back through onResult. A
 * captured or picked image goes through onActivityResult to the crop dialog, which gets this
 * activity as its crop listener, and onBitmapLoaded keeps whatever bitmap is handed back as the
 * attachment. After a successful post, the success dialog's OK returns to SaReviewsSelectionView.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaReviewsSubmitView extends BasePermissionActivity implements View.OnClickListener, LoadListener, BitmapCallback {
	private String studentName, className, organizationCode,roleId, studentUniqueCode,classId;
	private TextView studentNameField, classNameField;
	private EditText reviewsDescField,reviewedByField;
	private ImageView signatureImageView,attachImageView;
	private Button submitButton;
	/**
	 * signatureBytes stays null until the signature pad returns bytes, and submitReview refuses to
	 * send while it is null. attachmentBytes stays null when no image was attached and is then
	 * sent as an empty string.
	 */
	private byte[] signatureBytes = null,attachmentBytes;
	private ApiEndpoints apiConfig;
	/**
	 * Holds where the camera writes its photo, or the content URI the gallery returned;
	 * showCropDialog needs it to be set.
	 */
	private Uri imageUri;
	/**
	 * Only read from the incoming extras and passed on to SaReviewsSelectionView; it is never sent
	 * with the review.
	 */
	private String uniqueCode = null;

	/**
	 * The crop dialog gets the URI as a string. If no image location was recorded, a retry message
	 * is shown instead.
	 */
	private void showCropDialog() {
		if(imageUri == null){
			showMessage(getString(R.string.please_try_after_some_time));
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		CropImageDialog newFragment = CropImageDialog.newInstance(imageUri.toString());
		newFragment.setCropListener(this);
		newFragment.show(ft, "Crop Image");
	}

	private void openImageSourceDialog() {
		DialogUtils.showImageChooser(this,this);
	}

	/**
	 * Shows the permissions dialog rather than a network message; openCamera and openGallery call
	 * it when their permission is missing.
	 */
	private void showNoInternetDialog() {
		if (!isFinishing()) {
			DialogUtils.showPermissionsDialog(this);
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing SaReviewsSelectionView,
	 * including this one, so the selection screen comes back to the front rather than a new copy
	 * being stacked on top.
	 */
	private void openSelectionView() {
		Intent intent = new Intent(SaReviewsSubmitView.this,SaReviewsSelectionView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("OrganizationCode",organizationCode);
		intent.putExtra("UniqueCode",uniqueCode);
		intent.putExtra("role_id",roleId);
		startActivity(intent);
	}

	/**
	 * Must run after setContentView, because every lookup is by id in the inflated layout; it also
	 * fetches apiConfig, which sendReviewRequest reads.
	 */
	private void bindViews() {
		studentNameField = (TextView) findViewById(R.id.student_name_field);
		classNameField = (TextView) findViewById(R.id.class_name_field);
		reviewsDescField = (EditText) findViewById(R.id.reviews_desc_field);
		signatureImageView = (ImageView) findViewById(R.id.signature_image_field);
		submitButton = (Button) findViewById(R.id.submit_btn_field);
		submitButton.setOnClickListener(this);
		signatureImageView.setOnClickListener(this);
		apiConfig = ApiEndpoints.getInstance(this);
		signatureImageView.setOnClickListener(this);
		attachImageView = (ImageView) findViewById(R.id.attach_file_field);
		attachImageView.setOnClickListener(this);
		reviewedByField = (EditText) findViewById(R.id.reviewed_by_name_field);

	}

	/**
	 * Whichever branch runs, imageUri ends up holding the location the camera app is told to write
	 * to, and onActivityResult case 0 relies on that.
	 */
	private void openCamera() {
		if(!AndroidUtils.INSTANCE.hasCameraPermission(this)){
			showNoInternetDialog();
			return;
		}
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// On API 24 and above, the target is a new MediaStore image entry. The grant flags let the
		// camera app write to it and read it back.
		if (Build.VERSION.SDK_INT >= 24) {
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
			imageUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			cameraIntent.addFlags(
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_READ_URI_PERMISSION);

		}
		else {
			imageUri = AppUtils.getPhotoFileUri(this);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
		}
		cameraIntent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				imageUri);
		// If no app can handle the capture intent, nothing starts and the user gets no message.
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			// Start the image capture intent to take photo
			startActivityForResult(cameraIntent, 0);
		}
	}

	/**
	 * Asks for a single image through a system chooser with request code 1. If no activity can
	 * handle it, the exception is swallowed and nothing happens.
	 */
	private void openGallery() {
		if(!AndroidUtils.INSTANCE.hasStoragePermission(this)){
			showNoInternetDialog();
			return;
		}
		Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
		pickPhoto.setType("image/*");
		pickPhoto.putExtra(android.content.Intent.EXTRA_ALLOW_MULTIPLE, false);
		try {
			startActivityForResult(Intent.createChooser(pickPhoto,
					"Complete action using"), 1);
		} catch (ActivityNotFoundException ex) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results never reach the crop dialog.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// For the camera, the photo's location was already stored in imageUri before the
			// capture started, so nothing is read from data.
			case 0:
				break;
			case 1:
				imageUri = data.getData();
				break;
			// Unknown request codes return here, so only codes 0 and 1 open the crop dialog.
			default:
				return;
		}
		showCropDialog();
	}

	private void showMessage(String message) {
		if (!isFinishing()) {
			DialogUtils.showAlert(this,message);
		}
	}

	private void showSuccessDialog() {
		if (!isFinishing()) {
			DialogUtils.showOkDialog(this,"Review submitted successfully",this);
		}
	}

	private void showSignatureDialog() {
		if (!isFinishing()) {
			DialogUtils.showSignaturePad(this,true,this);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: an empty description marks that
	 * field, then an empty reviewer name marks its field, then a missing signature shows an alert.
	 * For example, a filled description with a blank reviewer never reaches the signature check.
	 */
	private void submitReview() {
		AppUtils.hideKeyboard(this,submitButton);
		String reviewsDesc = reviewsDescField.getText().toString().trim();
		if (TextUtils.isEmpty(reviewsDesc)) {
			reviewsDescField.setError(getString(R.string.add_reviews_cannot_empty));
			return;
		}
		String reviewsBy = reviewedByField.getText().toString().trim();
		if (TextUtils.isEmpty(reviewsBy)) {
			reviewedByField.setError(getString(R.string.reviewed_by_cannot_empty));
			return;
		}

		if (signatureBytes == null) {
			showMessage("Please upload signature");
			return;
		}

		String error;
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray jsonArray = new JSONArray();
			JSONObject params = new JSONObject();
			try {
				params.put("OCODE", organizationCode);
				params.put("TID", String.valueOf(1801));
				params.put("SCODE", studentUniqueCode);
				params.put("BCT", "Student");
				params.put("SENDER", reviewsBy);
				params.put("LID",organizationCode);
				params.put("DESCRIPTION",reviewsDesc);

				// The timestamp is taken once, so PDATE and EDATE always carry the same value.
				String serverDate = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());
				params.put("PDATE",serverDate);
				params.put("EDATE",serverDate);
				params.put("AID","");
				params.put("CLASSID",classId);
				params.put("CLASSNAME",className);
				if(signatureBytes != null){
					params.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
				}
				else{
					params.put("SIGNATURE","");
				}
				// The attachment is optional: without one the key is still sent, with an empty
				// string.
				params.put("Attachment",attachmentBytes != null ? Base64.encodeToString(attachmentBytes, Base64.DEFAULT) : "");
				jsonArray.put(params);
				Map<String, String> parameters = new HashMap<>();
				parameters.put("TopicsM",jsonArray.toString());
				// The HashMap's text form is parsed back into a JSONObject whose single key is
				// TopicsM. A parse failure lands in the catch below and its message is shown as
				// the error.
				JSONObject jsonObject = new JSONObject(parameters.toString());
				sendReviewRequest(jsonObject);
				return;
			} catch (Exception e) {
				error = e.getMessage();
			}
		} else {
			error = getString(R.string.internet_fail);
		}
		showMessage(error);
	}

	/**
	 * Shows the loading dialog before queueing the request; both the response and the error
	 * callbacks dismiss it.
	 */
	private void sendReviewRequest(final JSONObject jsonObject) {
		DebugLog.logInfo("Add Reviews request url",apiConfig.insertTopicsMUrl);
		DebugLog.logInfo("Add Reviews request",jsonObject.toString());
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.insertTopicsMUrl, jsonObject,
				response -> {
					AppUtils.dismissLoadingDialog();
					try {
						DebugLog.logInfo("Add Reviews Response", response.toString());
						// Success needs the InsertTopicsMResult key to equal "success", ignoring
						// case. Any other value gives a retry message. A missing key throws, and
						// that is reported as a web service error.
						if (!TextUtils.isEmpty(response.toString()) && response.getString("InsertTopicsMResult").equalsIgnoreCase("success")) {
							showSuccessDialog();
						} else {
							showMessage(getString(R.string.please_try_after_some_time));
						}
					} catch (Exception e) {
						DebugLog.logInfo("Add Reviews Response Exception", e.getMessage());
						showMessage(getString(R.string.webservice_error_found));
					}

				}, throwable -> {
					String errorMessage = ErrorMessages.getErrorMessage(throwable, SaReviewsSubmitView.this);
					AppUtils.dismissLoadingDialog();
					DebugLog.logInfo("Add Reviews Response Error", errorMessage);
					showMessage(errorMessage);
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				// The Content-Type header tells the server that the body is JSON encoded as UTF-8.
				params.put("Content-Type", "application/json; charset=utf-8");
				return params;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
	}

	private void populateFields(){
		studentNameField.setText(studentName);
		classNameField.setText(className);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.signature_image_field) {
			showSignatureDialog();
		}
		else if (id == R.id.attach_file_field) {
			openImageSourceDialog();
		}
		else if (id == R.id.submit_btn_field) {
			submitReview();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode) {

	}

	/**
	 * The success dialog passes this activity as its listener, so pressing OK after a successful
	 * post leads to the selection screen.
	 */
	@Override
	public void onOkClicked() {
		openSelectionView();
	}

	@Override
	public void onResult(Object object) {
		if(object == null){
			return;
		}
		if(object instanceof byte[]){
			// The bytes are stored before decoding. If they cannot be decoded into a bitmap, the
			// preview is not updated, but the signature still counts for submitReview.
			signatureBytes = (byte[]) object;
			Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
			if(bitmap == null){
				return;
			}
			signatureImageView.setImageBitmap(bitmap);
		}
		else if(object instanceof String){
			String action = (String)object;
			if(TextUtils.isEmpty(action)){
				return;
			}
			if(action.equalsIgnoreCase("camera")){
				openCamera();
			}
			else if(action.equalsIgnoreCase("gallery")){
				openGallery();
			}
		}

	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		Bitmap scaledBitmap = AppUtils.scaleBitmap(bitmap);
		attachmentBytes = CommonUtils.bitmapToJpegBytes(scaledBitmap);
		attachImageView.setImageBitmap(scaledBitmap);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_review_display_view);
		DebugLog.logInfo("Activity","SaReviewsSubmitView");
		// Every extra is optional. Without a bundle the fields stay null and are sent as such.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			studentName = bundle.getString("StudentName");
			className = bundle.getString("ClassName");
			organizationCode = bundle.getString("OrganizationID");
			studentUniqueCode = bundle.getString("StudentUniqueCode");
			classId = bundle.getString("ClassID");
			uniqueCode = bundle.getString("UniqueCode");
			roleId = bundle.getString("role_id");
		}
		bindViews();
		// Runs after bindViews, which assigns the text views it writes to.
		populateFields();
	}

}
