/*
 * Collects a signatory name, designation, seal image and signature, posts them as a SignedPDF
 * request, and opens the home screen after a success result. The seal comes from the camera
 * (request code 0) or gallery (request code 1); onActivityResult copies the picked file, points
 * imageUri at the copy and opens a crop dialog, and onBitmapLoaded stores the result as sealBytes.
 * The signature panel only opens once sealBytes is set and is given the path of imageUri; its
 * image comes back as a byte array through onResult, which also routes the chooser's camera and
 * gallery keys.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.UriPathResolver;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaDataConfidentialityAgreementAcceptedView extends BasePermissionActivity implements View.OnClickListener, LoadListener, BitmapCallback {
    /**
     * Encoded seal and signature images; null until chosen, and submitSelected requires both.
     */
    private byte[] sealBytes, signatureBytes;
    private ImageView sealImageView, signatureImageView;
    private Button submitButton;
    private EditText nameField, designationField;
    private String organizationCode;
    private ApiEndpoints appConfig;
    /**
     * Points at the camera output file, then at the copy made in onActivityResult; the crop dialog
     * and signature panel both read it.
     */
    private Uri imageUri;
    /**
     * Copied from the intent extras and sent unchanged in the request; both stay 0 without extras.
     */
    private int flag, fileType;
    private String fileName;

    /**
     * Opens the signature panel only after a seal is loaded, passing the file path resolved from
     * imageUri; otherwise asks for the seal first.
     */
    private void chooseSignature() {
        if (sealBytes != null)
            DialogUtils.showSignatureTextPanel(this, true, UriPathResolver.INSTANCE.getPath(this,imageUri), this);
        else
            showError(getString(R.string.upload_organization_seal));
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Strings come from dialogs given this activity as listener: 'camera' and 'gallery' start the
     * picker, 'success_message' opens the home screen, and empty or other strings are ignored. A
     * byte array is a signature image: it is decoded, scaled and compressed to JPEG for upload,
     * while the view shows the unscaled bitmap.
     */
    @Override
    public void onResult(Object object) {
        if (object == null)
            return;

        if (object instanceof String) {
            String key = (String) object;

            if (!TextUtils.isEmpty(key)) {
                if (key.equalsIgnoreCase("camera"))
                    openCamera();
                else if (key.equalsIgnoreCase("gallery"))
                    openGallery();
                else if (key.equalsIgnoreCase("success_message"))
                    openHomeScreen();
            }
        } else if (object instanceof byte[]) {
            byte[] byteArrayImage = (byte[]) object;
            Bitmap bitmap = CommonUtils.decodeBitmapBytes(byteArrayImage);
            signatureBytes = CommonUtils.bitmapToCompressedJpegBytes(AppUtils.scaleBitmap(bitmap));
            signatureImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Nothing happens on grant; permissions are checked again each time the seal image is tapped.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing home screen to the front and finishes the
     * activities above it, this one included.
     */
    private void openHomeScreen() {
        Intent intent = new Intent(SaDataConfidentialityAgreementAcceptedView.this, HomeScreenView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void initViews() {
        nameField = findViewById(R.id.authorized_person_name_field);
        designationField = findViewById(R.id.designation_field);
        sealImageView = findViewById(R.id.seal_image_field);
        signatureImageView = findViewById(R.id.signature_image_field);
        submitButton = findViewById(R.id.submit_btn_field);
        imageUri = AppUtils.getPhotoFileUri(this);
        appConfig = ApiEndpoints.getInstance(this);
        //set click listeners
        sealImageView.setOnClickListener(this);
        signatureImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * A fresh output Uri is made for each capture, and code 0 selects the camera branch of
     * onActivityResult. If no app can take the picture nothing happens and the user sees no
     * message.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = AppUtils.getPhotoFileUri(this);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(takePictureIntent, 0);
    }

    /**
     * Request code 1 selects the gallery branch of onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        try {
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        } catch (android.content.ActivityNotFoundException ex) {
            // no app can pick an image; nothing to do
        }
    }

    /**
     * The chooser opens only when both camera and storage permissions are held; otherwise the
     * permissions dialog is shown.
     */
    private void requestSealImage() {
        if (!isFinishing()) {
            if (AppUtils.hasCameraPermission(this) && AppUtils.hasStoragePermission(this))
                DialogUtils.showImageChooser(this, this);
            else
                DialogUtils.showPermissionsDialog(this);
        }
    }

    private void showMessage(String message) {
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Unlike showErrorIfAlive, this does not check isFinishing first.
     */
    private void showError(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void showErrorIfAlive(String message) {
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    private void showSuccess(String message) {
        if (!isFinishing())
            DialogUtils.showSuccessDialog(this, message, this);
    }

    /**
     * Posts the SignedPDF request. Both callbacks dismiss the loading dialog first. An empty
     * response text, or a SignedPDFResult whose parsed key is not 'success', gives a retry alert;
     * 'success' shows the success dialog with this activity as listener.
     */
    private void submitAgreement(JSONObject submitJson) {
        DebugLog.logInfo("submit request : ", appConfig.signedPdfUrl);
        DebugLog.logInfo("submit request : ", submitJson.toString());
        AppUtils.showLoadingDialog(SaDataConfidentialityAgreementAcceptedView.this);
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, appConfig.signedPdfUrl, submitJson, (JSONObject response) -> {
            AppUtils.dismissLoadingDialog();
            DebugLog.logInfo("submit Response", response.toString());
            try {
                if (TextUtils.isEmpty(response.toString())) {
                    showError(getString(R.string.please_try_after_some_time));
                    return;
                }

                NamedValue tempResult = CommonUtils.parseStatusResponse(SaDataConfidentialityAgreementAcceptedView.this, response.getString("SignedPDFResult"));
                String result = tempResult.getKey();

                if (result.equalsIgnoreCase("success")) {
                    showSuccess(getString(R.string.agreement_signed_successfully));
                } else
                    showError(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("submit Response Exception", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            String errorMessage = ErrorMessages.getErrorMessage(error, SaDataConfidentialityAgreementAcceptedView.this);
            DebugLog.logInfo("submit Response Error", errorMessage);
            showErrorIfAlive(errorMessage);
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * Needs imageUri; the crop dialog gets the Uri as text and this activity as crop listener, and
     * onBitmapLoaded turns the crop result into the seal.
     */
    private void showCropDialog() {
        if (imageUri == null) {
            showError(getString(R.string.please_try_after_some_time));
            return;
        }

        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog dialog = CropImageDialog.newInstance(imageUri.toString());
        dialog.setCropListener(this);
        dialog.show(ft, "Crop Image");
    }

    /**
     * Checks run in order and stop at the first failure: an empty name or designation sets an
     * error on that field, and a missing seal or signature shows an alert. Example: a filled name,
     * empty designation and no seal only mark the designation field. With a network, one object is
     * wrapped in an array under SignedPDF; the Base64 signature is sent as StampedImage, while
     * sealBytes is checked but not put in the payload.
     */
    private void submitSelected() {
        String errorMessage = null;
        AppUtils.hideKeyboard(this, submitButton);
        String name = nameField.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.authorized_person_name_cannot_be_empty));
            return;
        }

        String designation = designationField.getText().toString().trim();

        if (TextUtils.isEmpty(designation)) {
            designationField.setError(getString(R.string.designation_cannot_be_empty));
            return;
        }

        if (sealBytes == null) {
            showErrorIfAlive(getString(R.string.upload_organization_seal));
            return;
        }

        if (signatureBytes == null) {
            showErrorIfAlive(getString(R.string.signature_error));
            return;
        }

        if (NetworkUtils.isNetworkAvailable(SaDataConfidentialityAgreementAcceptedView.this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("MODE", 1);
                jsonObject.put("OCODE", organizationCode);
                jsonObject.put("SignatarePerson", name);
                jsonObject.put("Designation", designation);
                jsonObject.put("flag", flag);
                jsonObject.put("FileType", fileType);
                jsonObject.put("FileName", fileName);
                // Base64.DEFAULT breaks the encoded text into lines.
                jsonObject.put("StampedImage", Base64.encodeToString(signatureBytes, Base64.DEFAULT));

                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("SignedPDF", jsonArray.toString());
                // The map's text form is parsed back into a JSONObject whose single SignedPDF key
                // holds the array.
                submitAgreement(new JSONObject(params.toString()));

                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else
            errorMessage = getString(R.string.internet_fail);

        // Reached without a network or on a JSON error; the message appears in an OK dialog with
        // this activity as listener.
        showMessage(errorMessage);
    }

    /**
     * Crop result for the seal: scaled, stored through bitmapToJpegBytes rather than the
     * compressed helper used for the signature, then shown.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        bitmap = AppUtils.scaleBitmap(bitmap);
        sealBytes = CommonUtils.bitmapToJpegBytes(bitmap);
        sealImageView.setImageBitmap(bitmap);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick changes nothing. Both branches copy the
     * chosen image into the file from AppUtils.createFolderFile and point imageUri at it before
     * the crop dialog opens; other request codes return before cropping.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case 0: {
                        // The photo the camera wrote to imageUri (a file of the external cache,
                        // AppUtils.getPhotoFileUri) is copied, and imageUri is repointed at the
                        // copy before cropping.
                        File file = new File(getExternalCacheDir(), imageUri.getLastPathSegment());
                        File targetFolder = AppUtils.createFolderFile(this);

                        // No target file means a silent return with no crop and no message.
                        if (targetFolder == null)
                            return;

                        AppUtils.copyFile(file.getAbsoluteFile(), targetFolder.getAbsoluteFile());
                        imageUri = Uri.fromFile(targetFolder);
                        break;
                    }

                    case 1: {
                        // The gallery Uri is resolved to a file path; if that fails the method
                        // returns without a message.
                        Uri uri = data.getData();
                        String imagePath = UriPathResolver.INSTANCE.getPath(this, uri);
                        if (imagePath == null)
                            return;
                        File file = new File(imagePath);
                        File targetFolder = AppUtils.createFolderFile(this);
                        if (targetFolder == null)
                            return;
                        AppUtils.copyFile(file.getAbsoluteFile(), targetFolder.getAbsoluteFile());
                        imageUri = Uri.fromFile(targetFolder);
                        break;
                    }

                    default:
                        return;
                }

                showCropDialog();
            } catch (Exception e) {
                // Copy or crop failures are logged and the user gets an alert.
                DebugLog.logDebug("IOException", e.getMessage());
                showErrorIfAlive(getString(R.string.please_try_after_some_time));
            }
        }
    }

    /**
     * Routes the three clickable views, seal image, signature image and submit button; other ids
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.signature_image_field:
                chooseSignature();
                break;

            case R.id.submit_btn_field:
                submitSelected();
                break;

            case R.id.seal_image_field:
                requestSealImage();
                break;
        }
    }

    /**
     * Extras are read before initViews; missing extras leave organizationCode and fileName null
     * and flag and fileType 0. Camera and storage-read permissions are then requested through the
     * base activity with code 100, explained by runtime_permissions_txt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_data_confidentiality_agreement_accepted_view);
        DebugLog.logInfo("Activity", "SaDataConfidentialityAgreementAcceptedView");
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            flag = extras.getInt("Flag");
            organizationCode = extras.getString("OrganizationCode");
            fileType = extras.getInt("FileType");
            fileName = extras.getString("FileName");
        }
        //initialize views
        initViews();
        //request permissions
        requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt, 100);
    }
}
