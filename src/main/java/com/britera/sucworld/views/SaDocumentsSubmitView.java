/*
 * Collects one document submission for a student and posts it. onCreate reads the student name,
 * class, organization, student code and class id from the extras and shows the name and class in a
 * header. Tapping either proof image records the slot in imageTarget and opens a chooser. onResult
 * then starts the camera, after a runtime permission on API 23 and above, or a gallery pick, and
 * onActivityResult hands the resulting uri to CropImageDialog. onBitmapLoaded stores the scaled
 * JPEG bytes for that slot. submitDocument checks the three text fields and packs them with both
 * images as base64 into a TopicsM array, and sendDocument posts it. A success reply opens an OK
 * dialog that closes the screen.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BasePermissionActivity for the camera permission request, whose grant arrives in
 * onPermissionsGranted. The three interfaces make this activity the listener for clicks, the crop
 * result and dialog results.
 */
public class SaDocumentsSubmitView extends BasePermissionActivity implements View.OnClickListener, BitmapCallback, LoadListener {
    private ImageView attachProofOneView, attachProofTwoView;
    private TextView studentNameView, classNameView;
    private EditText documentNameField, documentNoField, submittedByField;
    private Button submitButton;
    private String studentName, className, studentCode, organizationId, classId;
    /**
     * Proof one's bytes go into signatureBytes and are sent as SIGNATURE, while proof two's go
     * into imageBytes and are sent as IMAGES. Each stays null until a bitmap is loaded for it, and
     * a null is sent as an empty string.
     */
    private byte[] signatureBytes = null, imageBytes = null;
    /**
     * Stays -1 until a proof image is tapped. In onBitmapLoaded, 1 selects proof one and any other
     * value selects proof two.
     */
    private int imageTarget = -1;
    private ApiEndpoints config;
    /**
     * Shared by the camera launch, the gallery result and the crop dialog. showCropDialog uses
     * whichever uri was stored last.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_documents_submit_view);
        DebugLog.logInfo("Activity","SaDocumentsSubmitView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            studentName = bundle.getString("StudentName");
            className = bundle.getString("ClassName");
            organizationId = bundle.getString("OrganizationID");
            studentCode = bundle.getString("StudentUniqueCode");
            classId = bundle.getString("ClassID");
        }
        bindViews();
        populateHeader();
    }

    /**
     * Below API 23 the camera permission is granted at install, so capture starts directly. From
     * API 23 the request goes through the base class and returns through onPermissionsGranted.
     */
    private void startCameraCapture() {
        //check permissions
        if (Build.VERSION.SDK_INT >= 23) {
            requestCameraPermission();
        } else {
            captureFromCamera();
        }
    }

    private void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        // Request code 3 is passed to the base class. onPermissionsGranted ignores the code and
        // always tries to capture, and captureFromCamera checks the permission again before
        // launching.
        super.requestPermissionsIfNeeded(permissions, R.string.runtime_permissions_txt, 3);
    }

    /**
     * A null uri, such as a gallery result that carried no data, shows a retry alert instead of
     * opening the dialog.
     */
    private void showCropDialog() {
        if (imageUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The dialog receives the uri as a string and this activity as its crop listener. The
        // chosen slot is still held in imageTarget.
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(imageUri.toString());
        cropImageDialog.setCropListener(SaDocumentsSubmitView.this);
        cropImageDialog.show(fragmentTransaction, "Crop Image");
    }

    private void showPermissionDenied() {
        if (SaDocumentsSubmitView.this.isFinishing())
            return;
        DialogUtils.showPermissionsDialog(SaDocumentsSubmitView.this);
    }

    private void closeScreen() {
        SaDocumentsSubmitView.this.finish();
    }

    private void bindViews() {
        //bind views
        studentNameView = (TextView) findViewById(R.id.student_name_field);
        classNameView = (TextView) findViewById(R.id.class_name_field);
        documentNameField = (EditText) findViewById(R.id.document_name_edit_field);
        documentNoField = (EditText) findViewById(R.id.document_no_edit_field);
        submittedByField = (EditText) findViewById(R.id.submitted_by_name_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        attachProofOneView = (ImageView) findViewById(R.id.attach_proof_one_image_field);
        attachProofOneView.setOnClickListener(this);
        attachProofTwoView = (ImageView) findViewById(R.id.attach_proof_two_image_field);
        attachProofTwoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        config = ApiEndpoints.getInstance(SaDocumentsSubmitView.this);
        // The camera writes its photo to this uri. A gallery pick replaces it, and each camera
        // capture sets it again before use.
        imageUri = AppUtils.getPhotoFileUri(SaDocumentsSubmitView.this);
    }

    /**
     * A fresh uri is created for each capture and passed as EXTRA_OUTPUT, so the camera writes its
     * photo there. onActivityResult can then crop from imageUri without reading the returned
     * intent. Request code 0 marks a camera result.
     */
    private void captureFromCamera() {
        if (AppUtils.hasCameraPermission(SaDocumentsSubmitView.this)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = AppUtils.getPhotoFileUri(SaDocumentsSubmitView.this);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // If no app can handle the capture intent, nothing is started and no message is shown.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, 0);
            }
        } else {
            showPermissionDenied();
        }
    }

    /**
     * Request code 1 marks a gallery result, and the picked uri arrives in the returned intent's
     * data.
     */
    private void pickFromGallery() {
        if (AppUtils.hasStoragePermission(SaDocumentsSubmitView.this)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
            } catch (ActivityNotFoundException ex) {

            }
        } else {
            showPermissionDenied();
        }
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(SaDocumentsSubmitView.this, message);
    }

    /**
     * The image cases set the target slot before the chooser opens, because the later callbacks
     * carry no slot of their own.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.attach_proof_one_image_field:
                imageTarget = 1;
                showImageSourceDialog();
                break;
            case R.id.attach_proof_two_image_field:
                imageTarget = 2;
                showImageSourceDialog();
                break;
            case R.id.submit_btn_field:
                submitDocument();
                break;
            default:
                break;
        }
    }

    /**
     * Fields are checked after trimming in the order name, number, submitted by, so a field
     * holding only spaces counts as empty. The first empty field gets the inline error and nothing
     * is sent.
     */
    private void submitDocument() {
        AppUtils.hideKeyboard(this, submitButton);
        String errorMsg;
        EditText focusView;
        if (TextUtils.isEmpty(documentNameField.getText().toString().trim())) {
            errorMsg = "Document Name cannot be empty";
            focusView = documentNameField;
        } else if (TextUtils.isEmpty(documentNoField.getText().toString().trim())) {
            errorMsg = "Document number cannot be empty";
            focusView = documentNoField;
        } else if (TextUtils.isEmpty(submittedByField.getText().toString().trim())) {
            errorMsg = "Submitted by cannot be empty";
            focusView = submittedByField;
        } else {
            // Preset to the offline text so that, when no network is available, the branch below
            // reports it directly.
            errorMsg = getString(R.string.internet_fail);
            if (NetworkUtils.isNetworkAvailable(SaDocumentsSubmitView.this)) {
                JSONArray finalRequest = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                Map<String,Object> data;
                try {
                    jsonObject.put("OCODE", organizationId);
                    // 401 is the same topic type that the list screen queries, sent here as a
                    // string.
                    jsonObject.put("TID", String.valueOf(401));
                    jsonObject.put("SCODE", studentCode);
                    jsonObject.put("BCT", "Student");
                    jsonObject.put("SENDER", submittedByField.getText().toString().trim());
                    jsonObject.put("LID", organizationId);
                    jsonObject.put("DESCRIPTION", documentNoField.getText().toString().trim());
                    // One timestamp is formatted once and used for both PDATE and EDATE, so the
                    // two always match.
                    String date = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());
                    jsonObject.put("PDATE", date);
                    jsonObject.put("EDATE", date);
                    jsonObject.put("AID", documentNameField.getText().toString().trim());
                    jsonObject.put("CLASSID", classId);
                    jsonObject.put("CLASSNAME", className);
                    // A missing image is sent as an empty string, so the key is always present in
                    // the body.
                    if (signatureBytes != null) {
                        String signatureImageString = Base64.encodeToString(signatureBytes, Base64.DEFAULT);
                        jsonObject.put("SIGNATURE", signatureImageString);
                    } else {
                        jsonObject.put("SIGNATURE", "");
                    }
                    if (imageBytes != null) {
                        String imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                        jsonObject.put("IMAGES", imageString);
                    } else {
                        jsonObject.put("IMAGES", "");
                    }
                    finalRequest.put(jsonObject);
                    data = new HashMap<>();
                    data.put("TopicsM", finalRequest.toString());
                    // As in the other screens, the map's text form is parsed back into the
                    // JSONObject that is sent as the body.
                    JSONObject finalJsonRequest = new JSONObject(data.toString());
                    sendDocument(finalJsonRequest);
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                    showErrorMessage(errorMsg);
                }
                // Returns whether the request was queued or building it failed. The inline field
                // error below is reached only when validation fails.
                return;
            }
            showErrorMessage(errorMsg);
            return;
        }
        focusView.setError(errorMsg);
    }

    /**
     * Posts to the URL from getInsertTopicsMUrl with a loading dialog shown, and both listeners
     * dismiss that dialog first.
     */
    private void sendDocument(JSONObject request) {
        String url = config.getInsertTopicsMUrl;
        AppUtils.showLoadingDialog(SaDocumentsSubmitView.this);
        DebugLog.logInfo("Add Reviews request", request.toString());
        DebugLog.logInfo("Add Reviews request url ", url);
        JsonObjectRequest addDocumentRequest = new JsonObjectRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Add Achievements Response", response.toString());
                    if (!TextUtils.isEmpty(response.toString())) {
                        // A missing InsertTopicsMResult key throws, and the catch shows its
                        // message.
                        String result = response.getString("InsertTopicsMResult");
                        // The comparison ignores case, so success, Success and SUCCESS all count.
                        // Any other text shows the retry message and leaves the form as filled.
                        if (result.equalsIgnoreCase("success")) {
                            showSuccessMessage();
                        } else {
                            String errorMessage = getString(R.string.please_try_after_some_time);
                            showErrorMessage(errorMessage);
                        }
                    } else {
                        String errorMessage = getString(R.string.please_try_after_some_time);
                        showErrorMessage(errorMessage);
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("Add Achievements Response Exception ", e.getMessage());
                    showErrorMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, SaDocumentsSubmitView.this);
                DebugLog.logInfo("Add Achievements Response Error ", errorMessage);
                AppUtils.dismissLoadingDialog();
                showErrorMessage(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(addDocumentRequest);
    }


    private void showErrorMessage(String message) {
        if (SaDocumentsSubmitView.this.isFinishing())
            return;
        DialogUtils.showAlert(SaDocumentsSubmitView.this, message);
    }

    private void showSuccessMessage() {
        if (SaDocumentsSubmitView.this.isFinishing())
            return;
        String successMessage = "Documents added successfully";
        // This activity is the listener, and its onOkClicked closes the screen.
        DialogUtils.showOkDialog(SaDocumentsSubmitView.this, successMessage, SaDocumentsSubmitView.this);
    }

    /**
     * The keyboard is hidden first so it does not cover the chooser. The user's choice comes back
     * through onResult.
     */
    private void showImageSourceDialog() {
        AppUtils.hideKeyboard(this, submitButton);
        DialogUtils.showImageChooser(SaDocumentsSubmitView.this, SaDocumentsSubmitView.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera or gallery results stop here, leaving the stored image bytes unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 0:
                //image taken with the camera, then open the image cropping dialog
                showCropDialog();
                break;
            case 1:
                // The gallery uri replaces the camera file uri. If getData returns null,
                // showCropDialog shows the retry alert.
                imageUri = data.getData();
                showCropDialog();
                break;
            default:
                break;
        }
    }

    private void populateHeader() {
        studentNameView.setText(studentName);
        classNameView.setText(className);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        captureFromCamera();
    }

    /**
     * Called from the success OK dialog, which was given this activity as its listener.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * Reacts only to a non-empty string equal to camera or gallery, ignoring case. Any other value
     * is ignored.
     */
    @Override
    public void onResult(Object info) {
        if (info == null)
            return;
        if (info instanceof String) {
            String input = (String) info;
            if (!TextUtils.isEmpty(input)) {
                if (input.equalsIgnoreCase("camera")) {
                    //capture image from camera
                    startCameraCapture();
                } else if (input.equalsIgnoreCase("gallery")) {
                    //pick image from gallery
                    pickFromGallery();
                }
            }
        }
    }

    /**
     * The bitmap is scaled once, and that same scaled bitmap is both previewed and compressed to
     * JPEG, so the upload matches the preview. A null bitmap leaves the slot unchanged. For
     * example, with imageTarget 2 or -1, the bitmap fills proof two and IMAGES.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap resizedBitmap = AppUtils.scaleBitmap(bitmap);
            if (imageTarget == 1) {
                signatureBytes = CommonUtils.bitmapToJpegBytes(resizedBitmap);
                attachProofOneView.setImageBitmap(resizedBitmap);
            } else {
                imageBytes = CommonUtils.bitmapToJpegBytes(resizedBitmap);
                attachProofTwoView.setImageBitmap(resizedBitmap);
            }
        }
    }
}
