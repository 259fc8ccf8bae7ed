/*
 * Form activity where an organization's name, address, contact number, logo and signature are
 * entered and collected into a ParcelData for the preview screen. Taps on the logo or signature
 * open chooser dialogs; the choice returns as a string through onResult, which starts the camera,
 * the gallery or the signature pad. Camera and gallery results reach onActivityResult, which opens
 * CropImageDialog on photoUri. The cropped bitmap comes back through onBitmapLoaded, where
 * imageSource, set earlier in onResult, decides whether it becomes the logo or the signature. Pad
 * signatures return as bytes through onResult.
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

public class SaOrgIDLayoutInfoView extends BasePermissionActivity implements View.OnClickListener, LoadListener, BitmapCallback {
    private EditText organizationNameField, addressLineOneField, addressLineTwoField, contactNoField;
    private String organizationId;
    private ImageView signatureImageView, logoImageView;
    private ParcelData organizationInfo;
    private Button submitButton, previewButton;
    private byte[] signatureBytes = null;
    // 4 = logo image, 5 = signature image
    private int imageSource = -1;
    /**
     * Camera output file, or the picked content URI after a gallery choice; read by showCropDialog
     * and handed over in onDestroy.
     */
    private Uri photoUri;

    /**
     * Below API 23 camera permission is granted at install, so the camera opens at once. Otherwise
     * the base class asks, and the launch happens in onPermissionsGranted.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermission();
        } else {
            launchCamera();
        }
    }

    private void requestCameraPermission() {
        // 3 is the request id handed back to onPermissionsGranted, which launches the camera
        // whatever id it receives.
        super.requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA}, R.string.runtime_permissions_txt, 3);
    }

    /**
     * The crop dialog gets the URI as text and reports its bitmap to onBitmapLoaded, because this
     * activity is set as its listener.
     */
    private void showCropDialog() {
        if (photoUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }

        CropImageDialog cropImageDialog;
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getFragmentManager().beginTransaction();
        cropImageDialog = CropImageDialog.newInstance(photoUri.toString());
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(fragmentTransaction, "Crop Image");
    }

    private void initViews() {
        organizationNameField = (EditText) findViewById(R.id.organization_name_field);
        addressLineOneField = (EditText) findViewById(R.id.address_line_one_field);
        addressLineTwoField = (EditText) findViewById(R.id.address_line_two_field);
        contactNoField = (EditText) findViewById(R.id.contact_no_field);
        signatureImageView = (ImageView) findViewById(R.id.signature_image_field);
        logoImageView = (ImageView) findViewById(R.id.logo_image_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        previewButton = (Button) findViewById(R.id.preview_btn_field);

        // Created here so photoUri is non-null even before the first capture; launchCamera
        // replaces it with a fresh one.
        photoUri = AppUtils.getPhotoFileUri(this);

        signatureImageView.setOnClickListener(this);
        logoImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        // A single instance lives for the whole activity: images are written in as they arrive,
        // and text fields only when a form check passes.
        organizationInfo = new ParcelData();
    }

    /**
     * Checks run in order and stop at the first failure. Address line two is optional, and any
     * contact number of 1 to 10 characters passes: "98765" is accepted and an 11-digit number
     * shows an alert. Logo and signature are not required.
     */
    private void validateAndPreview() {
        AppUtils.hideKeyboard(this, submitButton);
        String submitMessage;

        submitMessage = organizationNameField.getText().toString().trim();
        if (TextUtils.isEmpty(submitMessage)) {
            organizationNameField.setError(getString(R.string.organization_name_cannot_be_empty));
            return;
        }

        String addressLineOne = addressLineOneField.getText().toString().trim();
        if (TextUtils.isEmpty(addressLineOne)) {
            addressLineOneField.setError(getString(R.string.address_cannot_be_empty));
            return;
        }

        String addressLineTwo = addressLineTwoField.getText().toString().trim();

        String contactNumber = contactNoField.getText().toString().trim();
        if (TextUtils.isEmpty(contactNumber)) {
            contactNoField.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        }
        if (contactNumber.length() > 10) {
            DialogUtils.showAlert(this, getString(R.string.mobile_no_empty_error));
            return;
        }

        organizationInfo.setOrganizationName(submitMessage);
        organizationInfo.setAddressLine1(addressLineOne);
        organizationInfo.setAddressLine2(addressLineTwo);
        organizationInfo.setContactNumber(contactNumber);

        // The same ParcelData instance, with any images already set, goes to the preview along
        // with the organization id.
        Intent infoIntent = new Intent(this, SaOrgIDPreviewLayoutView.class);
        Bundle infoBundle = new Bundle();
        infoBundle.putParcelable("OrganizationInfo", organizationInfo);
        infoBundle.putString("OrganizationID", organizationId);
        infoIntent.putExtras(infoBundle);
        startActivity(infoIntent);
    }

    /**
     * Each launch makes a new target file passed as EXTRA_OUTPUT, so the full-size photo is
     * written there. Request code 1 is what onActivityResult treats as a capture; with no camera
     * app nothing starts.
     */
    private void launchCamera() {
        Intent photoIntent;
        photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = AppUtils.getPhotoFileUri(this);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        if (photoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoIntent, 1);
        }
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // Before KitKat GET_CONTENT is used; later versions use OPEN_DOCUMENT with
        // CATEGORY_OPENABLE. Request code 2 marks a gallery pick in onActivityResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        try {
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 2);
        } catch (ActivityNotFoundException ex) {
        }
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void showSignatureOptions() {
        DialogUtils.showSignatureChooser(this, this);
    }

    private void openSignaturePaint() {
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * Stricter than validateAndPreview: address line two is required and the contact number must
     * be exactly 10 characters, so "987654321" is rejected. On success it only updates
     * organizationInfo.
     */
    private void submitInfo() {
        AppUtils.hideKeyboard(this, submitButton);
        String submitMessage;

        submitMessage = organizationNameField.getText().toString().trim();
        if (TextUtils.isEmpty(submitMessage)) {
            organizationNameField.setError("Organization Name cannot be empty");
            return;
        }

        String addressLineOne = addressLineOneField.getText().toString().trim();
        if (TextUtils.isEmpty(addressLineOne)) {
            addressLineOneField.setError("Address cannot be empty");
            return;
        }

        String addressLineTwo = addressLineTwoField.getText().toString().trim();
        if (TextUtils.isEmpty(addressLineTwo)) {
            addressLineTwoField.setError("Address cannot be empty");
            return;
        }

        String contactNumber = contactNoField.getText().toString().trim();
        if (TextUtils.isEmpty(contactNumber)) {
            contactNoField.setError("Contact Number cannot be empty");
            return;
        }
        if (contactNumber.length() != 10) {
            DialogUtils.showAlert(this, "Please enter valid Contact Number");
            return;
        }

        organizationInfo.setOrganizationName(submitMessage);
        organizationInfo.setAddressLine1(addressLineOne);
        organizationInfo.setAddressLine2(addressLineTwo);
        organizationInfo.setContactNumber(contactNumber);
    }

    private void showLogoOptions() {
        DialogUtils.showImageChooser(this, this);
    }

    @Override
    public void onPermissionsGranted(int requestId) {
        launchCamera();
    }

    @Override
    public void onOkClicked() {

    }

    /**
     * "camera" and "signature_camera" set imageSource to 4 or 5 and fall through to the permission
     * check. "gallery" (logo only) opens the picker, "signature_paint" opens the pad, and unknown
     * strings are ignored.
     */
    @Override
    public void onResult(Object resultInfo) {
        if (resultInfo != null) {
            if (resultInfo instanceof String) {
                String clickedMode = (String) resultInfo;

                if (clickedMode.equalsIgnoreCase("camera")) {
                    imageSource = 4;
                } else if (clickedMode.equalsIgnoreCase("gallery")) {
                    imageSource = 4;
                    pickImageFromGallery();
                    return;
                } else if (clickedMode.equalsIgnoreCase("signature_camera")) {
                    imageSource = 5;
                } else if (clickedMode.equalsIgnoreCase("signature_paint")) {
                    openSignaturePaint();
                    return;
                } else {
                    return;
                }

                checkCameraPermission();
            } else if (resultInfo instanceof byte[]) {
                // The bytes are stored before decoding; if they do not decode, the image view and
                // organizationInfo keep their previous signature.
                signatureBytes = (byte[]) resultInfo;

                Bitmap signatureImage;
                signatureImage = CommonUtils.decodeBitmapBytes(signatureBytes);
                if (signatureImage == null) {
                    return;
                }
                signatureImageView.setImageBitmap(signatureImage);
                organizationInfo.setSignature(signatureBytes);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap cropImage) {
        if (cropImage != null) {
            cropImage = AppUtils.scaleBitmap(cropImage);
            byte[] imageBytes = CommonUtils.bitmapToJpegBytes(cropImage);

            if (imageSource == 4) {
                logoImageView.setImageBitmap(cropImage);
                organizationInfo.setLogo(imageBytes);
            } else {
                signatureImageView.setImageBitmap(cropImage);
                organizationInfo.setSignature(imageBytes);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures or picks are ignored, so photoUri keeps its previous value.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 1: camera capture, 2: gallery pick
        switch (requestCode) {
            case 1:
                showCropDialog();
                break;
            case 2:
                // A gallery pick replaces photoUri with the chosen content URI, so later crops and
                // onDestroy see that URI, not the camera file.
                photoUri = data.getData();
                showCropDialog();
                break;
        }
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.logo_image_field:
                showLogoOptions();
                break;
            case R.id.preview_btn_field:
                validateAndPreview();
                break;
            case R.id.signature_image_field:
                showSignatureOptions();
                break;
            case R.id.submit_btn_field:
                submitInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_org_id_layout_view);

        DebugLog.logInfo("Activity", "SaOrgIDLayoutInfoView");

        Bundle mainBundle;
        mainBundle = getIntent().getExtras();
        if (mainBundle != null) {
            // Forwarded unchanged to the preview screen; stays null when the extra is absent.
            organizationId = mainBundle.getString("OrganizationID");
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Whatever photoUri holds at this point, either the camera file or a gallery URI, is
        // handed to AppUtils before the activity is torn down.
        AppUtils.onUriReceived(this, photoUri);
        super.onDestroy();
    }
}
