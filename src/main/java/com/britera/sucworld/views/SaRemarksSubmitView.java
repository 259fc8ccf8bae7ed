/*
 * Collects a remark about one student and posts it to the insert-topics endpoint, with a required
 * reviewer name and signature and an optional image attachment. Student and class details arrive
 * as intent extras in onCreate and are shown on screen, and the other extras go into the request
 * or back to the selection screen. Attaching an image runs as a chain: a chooser string in
 * onResult starts the camera or gallery, onActivityResult passes captureUri to the crop dialog,
 * and onBitmapLoaded stores the scaled JPEG bytes. submitRemark validates the fields and builds
 * the JSON body, sendRemarkRequest posts it, and a success reply leads back to the selection
 * screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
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
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaRemarksSubmitView extends BasePermissionActivity
        implements View.OnClickListener, LoadListener, BitmapCallback {

    /**
     * Image location shared by the capture and pick steps and showCropDialog. openCamera sets it
     * before the camera starts, the gallery result in onActivityResult replaces it, and
     * showCropDialog reads it to build the crop dialog.
     */
    private Uri captureUri;
    private Button submitButton;
    private ApiEndpoints appConfig;
    private TextView studentNameView, classNameView;
    private EditText remarksField, reviewedByField;
    private String studentName, className, organizationCode, studentUniqueCode, classId;
    private ImageView signatureView, attachImageView;
    /**
     * submitRemark stops until signatureBytes is non-null. attachmentBytes is optional and is sent
     * as an empty string when null. Both are Base64-encoded into the request body.
     */
    private byte[] signatureBytes = null, attachmentBytes;
    /**
     * uniqueCode and roleId are not part of the request; they are only passed back to the
     * selection screen after a successful submit.
     */
    private String uniqueCode = null;
    private String roleId;

    private void showAttachOptions() {
        // This activity is passed as the listener, and onResult starts the camera or gallery when
        // it receives the string camera or gallery.
        DialogUtils.showImageChooser(this, this);
    }

    private void showCropDialog() {
        // captureUri can be null here when the MediaStore insert gave no URI or the gallery result
        // carried no data URI, so no crop dialog is built.
        if (captureUri == null) {
            showMessage(getString(R.string.please_try_after_some_time));
            return;
        }

        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final CropImageDialog cropImageDialog = CropImageDialog.newInstance(captureUri.toString());
        // This activity is the crop dialog's listener; onBitmapLoaded is the callback here that
        // stores an image as the attachment.
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(ft, "Crop Image");
    }

    private void showPermissionDenied() {
        if (!isFinishing()) {
            DialogUtils.showPermissionsDialog(this);
        }
    }

    private void openSelectionScreen() {
        final Intent intent = new Intent(this, SaRemarksSelectionView.class);
        // With CLEAR_TOP, if the selection screen already exists in the task it is brought
        // forward, and the activities above it, this one included, are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("role_id",roleId);
        startActivity(intent);
    }

    private void initViews() {
        studentNameView = (TextView) findViewById(R.id.student_name_field);
        classNameView = (TextView) findViewById(R.id.class_name_field);
        remarksField = (EditText) findViewById(R.id.add_remarks_desc_field);
        signatureView = (ImageView) findViewById(R.id.signature_image_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        // Must be set before any submit, because sendRemarkRequest reads insertTopicsMUrl from it.
        appConfig = ApiEndpoints.getInstance(this);
        signatureView.setOnClickListener(this);
        attachImageView = (ImageView) findViewById(R.id.attach_file_field);
        attachImageView.setOnClickListener(this);
        reviewedByField = (EditText) findViewById(R.id.reviewed_by_name_field);
    }

    private void openCamera() {
        // Without camera permission nothing is launched, and the permissions dialog is shown
        // instead.
        if (AndroidUtils.INSTANCE.hasCameraPermission(this)) {
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // From Android N a file URI cannot be handed to another app, so a MediaStore content
            // URI is created and the camera is granted read and write access to it. Older versions
            // use the file URI from AppUtils.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final ContentValues values = new ContentValues(1);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                captureUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                captureUri = AppUtils.getPhotoFileUri(this);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            }

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            // If no camera app can handle the intent, no activity starts and the screen does not
            // change.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                // Request code 0 marks a camera capture; onActivityResult keeps the captureUri set
                // above, because the photo was written there.
                startActivityForResult(cameraIntent, 0);
            }
        } else {
            showPermissionDenied();
        }
    }

    private void openGallery() {
        if (AndroidUtils.INSTANCE.hasStoragePermission(this)) {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            try {
                // Request code 1 marks a gallery pick; onActivityResult takes the picked image's
                // URI from the returned data.
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
            } catch (ActivityNotFoundException ex) {
            }
        } else {
            showPermissionDenied();
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showSuccessDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_message));
        // The dialog can't be cancelled, so OK is the only way out, and it opens the selection
        // screen.
        builder.setCancelable(false);
        builder.setMessage("Remark added successfully");
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            openSelectionScreen();
        });
        // Skipped while the activity is finishing, because showing a dialog on a finishing
        // activity can fail for lack of a valid window.
        if (!isFinishing()) {
            builder.show();
        }
    }

    private void showSignatureOptions() {
        // Signature results come back through onResult; a byte[] result is stored as the signature
        // and drawn on signatureView.
        DialogUtils.showSignaturePad(this, true, this);
    }

    private void submitRemark() {
        // The checks run in this order: remark, reviewer name, signature. The first failure sets a
        // field error or shows a message and returns, so nothing is sent until all three are
        // present.
        AppUtils.hideKeyboard(this, submitButton);
        final String remarkDesc = remarksField.getText().toString().trim();
        final String errMsg;
        if (TextUtils.isEmpty(remarkDesc)) {
            remarksField.setError(getString(R.string.add_remarks_cannot_empty));
            return;
        }
        final String reviewedBy = reviewedByField.getText().toString().trim();
        if (TextUtils.isEmpty(reviewedBy)) {
            reviewedByField.setError(getString(R.string.reviewed_by_cannot_empty));
            return;
        }

        if (signatureBytes == null) {
            errMsg = "Please upload signature";
            showMessage(errMsg);
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // Body traced: the single object goes into a one-element array stored under TopicsM,
            // giving {"TopicsM":[{"OCODE":...,"SIGNATURE":...,"Attachment":...}]}.
            final JSONArray jArray = new JSONArray();
            final JSONObject orgDataObj = new JSONObject();
            try {
                orgDataObj.put("OCODE", organizationCode);
                orgDataObj.put("TID", String.valueOf(1800));
                orgDataObj.put("SCODE", studentUniqueCode);
                orgDataObj.put("BCT", "Student");
                orgDataObj.put("SENDER", reviewedBy);
                // LID carries the same organization code as OCODE.
                orgDataObj.put("LID", organizationCode);
                orgDataObj.put("DESCRIPTION", remarkDesc);
                // The timestamp is taken once and used for both PDATE and EDATE, so the two fields
                // always match.
                final String currentDate = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());
                orgDataObj.put("PDATE", currentDate);
                orgDataObj.put("EDATE", currentDate);
                orgDataObj.put("AID", "");
                orgDataObj.put("CLASSID", classId);
                orgDataObj.put("CLASSNAME", className);
                if (signatureBytes != null) {
                    orgDataObj.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
                } else {
                    orgDataObj.put("SIGNATURE", "");
                }

                if (attachmentBytes != null) {
                    orgDataObj.put("Attachment", Base64.encodeToString(attachmentBytes, Base64.DEFAULT));
                } else {
                    orgDataObj.put("Attachment", "");
                }
                jArray.put(orgDataObj);

                final Map<String, String> map = new HashMap<>();
                map.put("TopicsM", jArray.toString());
                // HashMap.toString renders {TopicsM=[...]}; org.json's parser accepts the unquoted
                // key and the = separator, so this yields an object whose TopicsM member is the
                // parsed array.
                final JSONObject jsonObj = new JSONObject(map.toString());
                sendRemarkRequest(jsonObj);
            } catch (Exception e) {
                // A failure while building the JSON shows the exception message, and no request is
                // sent.
                showMessage(e.getMessage());
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void sendRemarkRequest(final JSONObject reqObjStr) {
        DebugLog.logInfo("Add Reviews request", reqObjStr.toString());
        DebugLog.logInfo("Add Reviews url", appConfig.insertTopicsMUrl);

        // The loading dialog is dismissed in both the response and the error callback, so every
        // request that is sent closes it.
        AppUtils.showLoadingDialog(this);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appConfig.insertTopicsMUrl, reqObjStr,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Add Reviews Response", response.toString());
                        final String jsonStr = response.toString();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            // getString throws when InsertTopicsMResult is missing; the catch
                            // below then shows the exception message. Any value other than
                            // success, ignoring case, falls through to the generic retry message.
                            final String responseMsg = response.getString("InsertTopicsMResult");
                            if (responseMsg.equalsIgnoreCase("success")) {
                                showSuccessDialog();
                                return;
                            }
                        }

                        showMessage(getString(R.string.please_try_after_some_time));
                    } catch (Exception e) {
                        DebugLog.logInfo("Add Reviews Response Exception", e.getMessage());
                        showMessage(e.getMessage());
                    }

                }, error -> {
            // ErrorMessages turns the Volley error into displayable text before the loading dialog
            // closes and the alert is shown.
            final String errorStr = ErrorMessages.getErrorMessage(error, SaRemarksSubmitView.this);
            DebugLog.logInfo("Add Reviews Response Error", errorStr);
            AppUtils.dismissLoadingDialog();
            showMessage(errorStr);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void bindData() {
        studentNameView.setText(studentName);
        classNameView.setText(className);
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onResult(Object result) {
        // A null result leaves the signature and the attachment flow unchanged.
        if (result == null) {
            return;
        }

        if (result instanceof byte[]) {
            // The bytes are stored before decoding, so a signature that fails to decode still
            // passes submitRemark's check, while signatureView keeps its previous image.
            signatureBytes = (byte[]) result;
            final Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            if (bitmap == null) {
                return;
            } else {
                signatureView.setImageBitmap(bitmap);
            }
        } else if (result instanceof String) {
            String value = (String) result;
            if (!TextUtils.isEmpty(value)) {
                // Strings other than camera or gallery, compared ignoring case, start nothing.
                if (value.equalsIgnoreCase("camera")) {
                    openCamera();
                } else if (value.equalsIgnoreCase("gallery")) {
                    openGallery();
                }
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The bitmap is scaled before JPEG encoding, so the uploaded bytes and the preview are
        // both the scaled image.
        bitmap = AppUtils.scaleBitmap(bitmap);
        attachmentBytes = CommonUtils.bitmapToJpegBytes(bitmap);
        attachImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave captureUri as it was and open no crop dialog.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // Camera: the photo was already written to the captureUri set in openCamera, so
                // nothing is read from data.
                break;

            case 1:
                captureUri = data.getData();
                // Gallery: the picked image's URI replaces captureUri.
                break;

            default:
                // Any other request code returns before the crop dialog.
                return;
        }

        showCropDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attach_file_field:
                showAttachOptions();
                break;

            case R.id.signature_image_field:
                showSignatureOptions();
                break;

            case R.id.submit_btn_field:
                submitRemark();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_remarks_display_view);
        DebugLog.logInfo("Activity", "SaRemarksSubmitView");
        // Extras are read before initViews and bindData run, because bindData shows studentName
        // and className. The organization code arrives here as OrganizationID and is sent back to
        // the selection screen as OrganizationCode.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            studentName = bundle.getString("StudentName");
            className = bundle.getString("ClassName");
            organizationCode = bundle.getString("OrganizationID");
            studentUniqueCode = bundle.getString("StudentUniqueCode");
            classId = bundle.getString("ClassID");
            uniqueCode = bundle.getString("UniqueCode");
            roleId=bundle.getString("role_id");

        }
        initViews();
        bindData();
    }

}
