/*
 * Collects an organization's name, two address lines, a 10-character contact number, a logo and a
 * signature into one ParcelData. It then hands that object to either the preview or the approval
 * activity. Chooser dialogs answer onResult with an option string. Camera and gallery results pass
 * through onActivityResult to the crop dialog and end in onBitmapLoaded, while a drawn signature
 * arrives as bytes in onResult. pendingImageType is set when an option is picked and decides
 * whether a loaded bitmap becomes the logo or the signature.
 */
package com.britera.sucworld.views;

import android.Manifest;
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
import android.widget.EditText;
import android.widget.ImageView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ParcelData;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

/**
 * View for creating Organization ID
 */
public class ExeOrgIDLayoutView extends BasePermissionActivity implements
		View.OnClickListener, LoadListener, BitmapCallback {

	private EditText organizationName, addressLineOne, addressLineTwo, contactNo;

	private ImageView signatureImage, logoImage;
	private Button submitButton, previewButton;
	private byte[] signatureBytes = null;
	private Uri imageUri;
	/**
	 * Created once in bindViews and updated in place by the image callbacks and both submit paths,
	 * so images chosen earlier stay attached when the form is sent.
	 */
	private ParcelData organizationInfo;
	// 4 = logo image, 5 = signature image
	private int pendingImageType = -1;

	/**
	 * On Android 6.0 and later, the permission request runs first and launchCamera follows from
	 * onPermissionsGranted. Older versions launch the camera directly.
	 */
	private void checkCameraPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestCameraPermission();
		} else {
			launchCamera();
		}
	}

	/**
	 * Passes request code 3 to BasePermissionActivity. onPermissionsGranted ignores the code and
	 * launches the camera for any grant.
	 */
	private void requestCameraPermission() {
		super.requestPermissionsIfNeeded(new String[] { Manifest.permission.CAMERA },
				R.string.runtime_permissions_txt, 3);
	}

	@Override
	public void onPermissionsGranted(final int requestCode) {
		launchCamera();
	}

	/**
	 * imageUri is either the camera's photo file or the content URI from a gallery pick; the crop
	 * dialog reports back to onBitmapLoaded.
	 */
	private void cropSelectedImage() {
		if (imageUri == null) {
			showMessage(getString(R.string.please_try_after_some_time));
			return;
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		CropImageDialog imageDialog = CropImageDialog.newInstance(imageUri.toString());
		imageDialog.setCropListener(this);
		imageDialog.show(ft, "Crop Image");
	}

	/**
	 * Must run after setContentView. Besides wiring four click targets, it creates the ParcelData
	 * and a first photo URI, which launchCamera replaces on each capture.
	 */
	private void bindViews() {
		organizationName = (EditText) findViewById(R.id.organization_name_field);
		addressLineOne = (EditText) findViewById(R.id.address_line_one_field);
		addressLineTwo = (EditText) findViewById(R.id.address_line_two_field);
		contactNo = (EditText) findViewById(R.id.contact_no_field);
		signatureImage = (ImageView) findViewById(R.id.signature_image_field);
		logoImage = (ImageView) findViewById(R.id.logo_image_field);
		submitButton = (Button) findViewById(R.id.submit_btn_field);
		previewButton = (Button) findViewById(R.id.preview_btn_field);

		signatureImage.setOnClickListener(this);
		logoImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);

		organizationInfo = new ParcelData();
		imageUri = AppUtils.getPhotoFileUri(this);
	}

	/**
	 * Requires the name, the first address line and a contact exactly 10 characters long after
	 * trimming; line two may be empty. The values go into organizationInfo, which is passed as a
	 * parcelable extra to ExeOrgIDPreviewLayoutView.
	 */
	private void previewOrganization() {

		AppUtils.hideKeyboard(ExeOrgIDLayoutView.this, submitButton);

		String orgName = organizationName.getText().toString().trim();
		if (TextUtils.isEmpty(orgName)) {
			organizationName.setError("Organization Name cannot be empty");
			return;
		}

		String addressLine1 = addressLineOne.getText().toString().trim();
		if (TextUtils.isEmpty(addressLine1)) {
			addressLineOne.setError("Address cannot be empty");
			return;
		}

		String addressLine2 = addressLineTwo.getText().toString().trim();

		String contact = contactNo.getText().toString().trim();
		if (TextUtils.isEmpty(contact)) {
			contactNo.setError("Contact Number cannot be empty");
			return;
		}
		if (contact.length() != 10) {
			DialogUtils.showAlert(this, "Please enter valid Contact Number");
			return;
		}

		organizationInfo.setOrganizationName(orgName);
		organizationInfo.setAddressLine1(addressLine1);
		organizationInfo.setAddressLine2(addressLine2);
		organizationInfo.setContactNumber(contact);

		Intent intent = new Intent(this, ExeOrgIDPreviewLayoutView.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("OrganizationInfo", organizationInfo);

		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Override
	public void onOkClicked() {
	}

	@Override
	public void onResult(Object data) {
		if (data == null) {
			return;
		}

		// The camera and gallery options target the logo (4), and signature_camera targets the
		// signature (5). signature_paint opens the pad instead, and its result comes back here as
		// bytes.
		if (data instanceof String) {
			// option picked in the image or signature chooser
			String selectedOption = (String) data;
			if (selectedOption.equalsIgnoreCase("camera")) {
				pendingImageType = 4;
				checkCameraPermission();
			} else if (selectedOption.equalsIgnoreCase("gallery")) {
				pendingImageType = 4;
				pickImageFromGallery();
			} else if (selectedOption.equalsIgnoreCase("signature_camera")) {
				pendingImageType = 5;
				checkCameraPermission();
			} else if (selectedOption.equalsIgnoreCase("signature_paint")) {
				showPaintSignature();
			}
		} else if (data instanceof byte[]) {
			// The bytes are stored before decoding. A null decode skips both the preview and the
			// update to organizationInfo.
			signatureBytes = (byte[]) data;
			Bitmap bmp = CommonUtils.decodeBitmapBytes(signatureBytes);
			if (bmp == null) {
				return;
			}

			signatureImage.setImageBitmap(bmp);
			organizationInfo.setSignature(signatureBytes);
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bmp) {
		if (bmp != null) {
			bmp = AppUtils.scaleBitmap(bmp);
			byte[] byteData = CommonUtils.bitmapToJpegBytes(bmp);

			// Any other value, including the initial -1, sends the bitmap to the signature slot.
			if (pendingImageType == 4) {
				logoImage.setImageBitmap(bmp);
				organizationInfo.setLogo(byteData);
			} else {
				signatureImage.setImageBitmap(bmp);
				organizationInfo.setSignature(byteData);
			}
		}

	}

	private void launchCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A fresh file URI for each capture, so the crop step reads the newest photo.
		imageUri = AppUtils.getPhotoFileUri(this);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, 1);
		}
	}

	private void pickImageFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		try {
			// Request code 2. If no app can handle the intent, the exception is swallowed and the
			// tap does nothing.
			startActivityForResult(Intent.createChooser(intent, "Complete action using"),
					2);
		} catch (ActivityNotFoundException activityNotFoundException) {
			// User do not have any activity that can perform this action
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// Both successful sources go on to cropping, while unknown codes return before it. After a
		// gallery pick, imageUri holds the picked content URI, and onDestroy later passes that URI
		// to AppUtils.onUriReceived.
		switch (requestCode) {
			case 1:
				// camera capture, image written to imageUri
				break;
			case 2:
				// gallery pick
				imageUri = data.getData();
				break;
			default:
				return;
		}

		cropSelectedImage();

	}

	private void showMessage(String message) {
		DialogUtils.showAlert(this, message);
	}

	private void showSignatureDialog() {
		DialogUtils.showSignatureChooser(this, this);
	}

	private void showPaintSignature() {
		DialogUtils.showSignaturePad(this, true, this);
	}

	/**
	 * This applies stricter checks than preview, requiring line two, stores the values in
	 * organizationInfo and takes it to the approval, as the preview's Next does.
	 */
	private void submitOrganization() {

		AppUtils.hideKeyboard(ExeOrgIDLayoutView.this, submitButton);

		String orgName = organizationName.getText().toString().trim();
		if (TextUtils.isEmpty(orgName)) {
			organizationName.setError("Organization Name cannot be empty");
			return;
		}

		String addressLine1 = addressLineOne.getText().toString().trim();
		if (TextUtils.isEmpty(addressLine1)) {
			addressLineOne.setError("Address cannot be empty");
			return;
		}

		String addressLine2 = addressLineTwo.getText().toString().trim();
		if (TextUtils.isEmpty(addressLine2)) {
			addressLineTwo.setError("Address cannot be empty");
			return;
		}

		String contact = contactNo.getText().toString().trim();
		if (TextUtils.isEmpty(contact)) {
			contactNo.setError("Contact Number cannot be empty");
			return;
		}
		if (contact.length() != 10) {
			DialogUtils.showAlert(this, "Please enter valid Contact Number");
			return;
		}

		organizationInfo.setOrganizationName(orgName);
		organizationInfo.setAddressLine1(addressLine1);
		organizationInfo.setAddressLine2(addressLine2);
		organizationInfo.setContactNumber(contact);

		Intent approvalIntent = new Intent(this, ExeIDLayoutApprovalView.class);
		approvalIntent.putExtra("OrganizationInfo", organizationInfo);
		startActivity(approvalIntent);
	}

	private void showLogoPicker() {
		DialogUtils.showImageChooser(this, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.logo_image_field:
				showLogoPicker();
				break;
			case R.id.preview_btn_field:
				previewOrganization();
				break;
			case R.id.signature_image_field:
				showSignatureDialog();
				break;
			case R.id.submit_btn_field:
				submitOrganization();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exe_org_id_layout_view);

		DebugLog.logInfo("Activity", "ExeOrgIDLayoutView");

		bindViews();
	}

	@Override
	protected void onDestroy() {

		// Runs before super.onDestroy and hands over whichever URI is current at that point.
		AppUtils.onUriReceived(this, imageUri);

		super.onDestroy();
	}
}
