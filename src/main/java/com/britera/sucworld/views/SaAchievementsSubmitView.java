/*
 * Collects a title, description, signature and proof image for one student's achievement and posts
 * them to the server. onCreate reads the student and class details from the extras, binds the
 * views and asks for camera and storage permissions. The signature pad and the image chooser both
 * report to onResult. Byte arrays become the signature, while "camera" or "gallery" starts a
 * capture or a pick. That result goes through onActivityResult to a crop dialog. onBitmapLoaded
 * scales a received bitmap and keeps it as JPEG proof bytes. submitAchievement checks all four
 * inputs and base64-encodes both images into the request. A "success" reply shows a dialog that
 * leads back to the class selection screen.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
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

public class SaAchievementsSubmitView extends BasePermissionActivity
        implements View.OnClickListener, BitmapCallback, LoadListener {

    /* UI references */
    private TextView studentNameView;
    private TextView classNameView;
    private EditText titleField;
    private EditText descriptionField;
    private ImageView signatureView;
    private ImageView proofImageView;
    private Button submitButton;
    /**
     * Stays null until the signature pad supplies bytes. Submitting is refused while it is null.
     */
    private byte[] signatureBytes = null;
    /**
     * Set only in onBitmapLoaded. Submitting is refused while it is null.
     */
    private byte[] proofBytes = null;

    /* Uri of the captured or picked image */
    private Uri photoUri;

    /* Data from other screen */
    private String studentName;
    private String className;
    private String organizationCode;
    private String roleId;
    private String uniqueCode = null;
    private String studentUniqueCode;
    private String classId;

    private ApiEndpoints serviceUrls;

    /**
     * Without a uri there is nothing to crop, so a retry alert is shown instead.
     */
    private void showCropDialog() {
        if (photoUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentManager _fragmentManager = getFragmentManager();
        FragmentTransaction _transaction = _fragmentManager .beginTransaction();
        String _uri = photoUri.toString();
        // The dialog gets the uri as a string, and this activity is registered as its crop
        // listener.
        CropImageDialog _cropDialog = CropImageDialog.newInstance(_uri);
        _cropDialog.setCropListener(this);
        _cropDialog.show(_transaction, "Crop Image");
    }


    @Override
    public void onPermissionsGranted(int _id) {

    }

    @Override
    public void onOkClicked() {

    }

    /**
     * Both the signature pad and the image chooser get this activity as their listener. Byte
     * arrays and the strings "camera" or "gallery" (case-insensitive) are told apart by type.
     * Other strings are ignored.
     */
    @Override
    public void onResult(Object _result) {
        if (_result == null) {
            return;
        }
        if (_result instanceof byte[]) {
            // The bytes are stored before decoding, so a failed decode only skips the preview.
            signatureBytes = (byte[]) _result;
            Bitmap _bm = CommonUtils.decodeBitmapBytes(signatureBytes);
            if (_bm == null) {
                return;
            }
            signatureView.setImageBitmap(_bm);
        } else if (_result instanceof String) {
            String _data = (String) _result;
            if (!TextUtils.isEmpty(_data)) {
                if (_data.equalsIgnoreCase("camera")) {
                    openCamera();
                } else if (_data.equalsIgnoreCase("gallery")) {
                    openGallery();
                }
            }
        }
    }

    private void showPermissionDenied() {
        if  (!isFinishing()) {
            DialogUtils.showPermissionsDialog(this);
        }
    }

    private void openAchievementsSelection() {
        Intent _intent = new Intent(this, SaAchievementsSelectionView.class);
        // CLEAR_TOP returns to an existing selection screen in the back stack, clearing the
        // screens above it. The extras use the keys that screen reads.
        _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        _intent.putExtra("OrganizationCode", organizationCode);
        _intent.putExtra("UniqueCode", uniqueCode);
        _intent.putExtra("role_id", roleId);
        startActivity(_intent);
    }

    @Override
    public void onBitmapLoaded(Bitmap _d) {
        // Scaling comes before compressing, so the preview and the uploaded bytes both use the
        // scaled bitmap.
        _d = AppUtils.scaleBitmap(_d);
        proofBytes = CommonUtils.bitmapToJpegBytes(_d);
        proofImageView.setImageBitmap(_d);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick leaves photoUri as it was and opens no crop dialog.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The camera wrote to the photoUri set in openCamera, so nothing is read from data.
            case 0:
                break;
            case 1:
                // The gallery returns the chosen image's uri, which replaces the one set in
                // openGallery.
                photoUri = data.getData();
                break;
            default:
                // Unknown request codes return without opening the crop dialog.
                return;
        }
        showCropDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signature_image_field:
                requestSignature();
                break;

            case R.id.attach_proof_image_field:
                requestProof();
                break;

            case R.id.submit_btn_field:
                submitAchievement();
                break;

            default:break;
        }

    }

    private void bindViews() {
        studentNameView = (TextView) findViewById(R.id.student_name_field);
        classNameView = (TextView) findViewById(R.id.class_name_field);
        titleField = (EditText) findViewById(R.id.title_edit_field);
        descriptionField = (EditText) findViewById(R.id.description_edit_field);
        signatureView = (ImageView) findViewById(R.id.signature_image_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        proofImageView = (ImageView) findViewById(R.id.attach_proof_image_field);

        proofImageView.setOnClickListener(this);
        signatureView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        serviceUrls = ApiEndpoints.getInstance(this);
        // A default file uri makes photoUri non-null before any capture.
        photoUri = AppUtils.getPhotoFileUri(this);
    }

    private void openCamera() {
        if (AndroidUtils.INSTANCE.hasCameraPermission(this)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // On N and later, a MediaStore row is inserted and its content uri becomes the output
            // target, with read and write grants for the camera app. Earlier versions use the file
            // uri from AppUtils.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // Add mime type
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                photoUri = AppUtils.getPhotoFileUri(this);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            // EXTRA_OUTPUT is set for both branches, so the capture is written to photoUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // If no app handles the capture, nothing is launched and no message is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 0);
            }
        } else {
            showPermissionDenied();
        }
    }

    private void openGallery() {
        if (AndroidUtils.INSTANCE.hasStoragePermission(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // Add mime type
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                // This inserted uri is replaced by the picked image's uri in onActivityResult.
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            try {
                // Request code 1 matches the gallery case in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Complete action using"),
                        1);
            } catch (ActivityNotFoundException anfe) {
                //do nothing
            }
        } else {
            showPermissionDenied();
        }
    }

    private void showAlert(String _message) {
        DialogUtils.showAlert(this, _message);
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(
                R.string.dialog_message));
        builder.setMessage("Achievements added successfully");
        // Not cancelable, so the user can leave only through OK, which returns to the selection
        // screen.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources()
                .getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openAchievementsSelection();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void requestSignature() {
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * Checks the title, description, signature and proof in that order, and stops at the first
     * failure. Text is trimmed, so whitespace-only input counts as empty.
     */
    private void submitAchievement() {
        AppUtils.hideKeyboard(this, submitButton);
        String _data = titleField.getText().toString().trim();
        if (TextUtils.isEmpty(_data)) {
            _data = "Title cannot be empty";
            titleField.setError(_data);
            return;
        }

        _data = descriptionField.getText().toString().trim();
        if (TextUtils.isEmpty(_data)) {
            _data = "Description cannot be empty";
            descriptionField.setError(_data);
            return;
        }

        if (signatureBytes == null) {
            _data = "Please upload signature";
            DialogUtils.showAlert(this, _data);
            return;
        }

        if (proofBytes == null) {
            _data = "Please attach proof";
            DialogUtils.showAlert(this, _data);
            return;
        }

        boolean _isNetwork = NetworkUtils.isNetworkAvailable(this);
        if (_isNetwork) {
            JSONArray _bodyData = new JSONArray();
            JSONObject _requestValues = new JSONObject();
            try {
                _requestValues.put("OCODE", organizationCode);
                // TID is sent as the string "100" here, while the list screen sends it as the
                // number 100.
                _requestValues.put("TID", String.valueOf(100));
                _requestValues.put("SCODE", studentUniqueCode);
                _requestValues.put("BCT", "Student");
                // SENDER and LID both carry the organization code.
                _requestValues.put("SENDER", organizationCode);
                _requestValues.put("LID", organizationCode);
                _requestValues.put("DESCRIPTION", descriptionField.getText().toString().trim());
                Calendar _calendar = Calendar.getInstance();
                // One timestamp fills both PDATE and EDATE.
                String _postedTime = CommonUtils.formatDateTimeYmdHms(_calendar);
                _requestValues.put("PDATE", _postedTime);
                _requestValues.put("EDATE", _postedTime);
                // AID carries the title text entered by the user.
                _requestValues.put("AID", titleField.getText().toString().trim());
                _requestValues.put("CLASSID", classId);
                _requestValues.put("CLASSNAME", className);
                // Base64.DEFAULT wraps its output with newlines, which the JSON string holds as
                // escaped characters.
                _requestValues.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
                _requestValues.put("IMAGES", Base64.encodeToString(proofBytes, Base64.DEFAULT));
                _bodyData.put(_requestValues);
                HashMap<String, Object> _jsonParams = new HashMap<>();
                // Wrapped as a single-object array under "TopicsM", as in the other requests.
                _jsonParams.put("TopicsM", _bodyData.toString());
                JSONObject _finalJsonObject = new JSONObject(_jsonParams.toString());
                postAchievement(_finalJsonObject);
            } catch (Exception e) {
                // A failure here is only logged. No request is sent and no dialog is shown.
                e.printStackTrace();
            }
        } else {
            _data = getString(R.string.internet_fail);
            DialogUtils.showAlert(this, _data);
        }
    }

    private void postAchievement(JSONObject _finalJsonObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Add Documents request", _finalJsonObject.toString());
        String _url = serviceUrls.insertTopicsMUrl;
        DebugLog.logInfo("Add Documents request url ", _url);
        JsonObjectRequest _jsonRequest = new JsonObjectRequest(
                Request.Method.POST, _url, _finalJsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Add Documents Response", response.toString());
                        if (!TextUtils.isEmpty(response.toString())) {
                            String _message = response.getString("InsertTopicsMResult");
                            // Only a case-insensitive "success" counts. Any other value gives the
                            // retry alert, and a missing key falls into the catch with the
                            // service-error alert.
                            if (_message.equalsIgnoreCase("success")) {
                                showSuccessDialog();
                            } else {
                                DialogUtils.showAlert(SaAchievementsSubmitView.this, getString(R.string.please_try_after_some_time));
                            }
                        } else {
                            DialogUtils.showAlert(SaAchievementsSubmitView.this, getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showAlert(SaAchievementsSubmitView.this, getString(R.string.webservice_error_found));
                    }
                },

                error -> {
                    AppUtils.dismissLoadingDialog();
                    DialogUtils.showAlert(SaAchievementsSubmitView.this, getString(R.string.webservice_error_found));
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(_jsonRequest);
    }
    private void requestProof() {
        DialogUtils.showImageChooser(this, this);
    }

    private void showStudentInfo() {
        studentNameView.setText(studentName);
        classNameView.setText(className);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_achievements_submit_view);
        DebugLog.logInfo("Activity", "SaAchievementsSubmitView");

        Bundle _dataOne = getIntent().getExtras();
        if (_dataOne != null) {
            studentName = _dataOne.getString("StudentName");
            className = _dataOne.getString("ClassName");
            organizationCode = _dataOne.getString("OrganizationID");
            studentUniqueCode = _dataOne.getString("StudentUniqueCode");
            classId = _dataOne.getString("ClassID");
            uniqueCode =  _dataOne.getString("UniqueCode");
            roleId = _dataOne.getString("role_id");
        }
        // Must run after the extras are read and before showStudentInfo, which writes to the bound
        // views.
        bindViews();

        String[] _permissionsRequired = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // openCamera and openGallery check permission again when used, and show the permissions
        // dialog if it is still missing.
        requestPermissionsIfNeeded(_permissionsRequired, R.string.runtime_permissions_txt, 100);
        showStudentInfo();
    }

    @Override
    protected void onDestroy() {
        AppUtils.onUriReceived(this, photoUri);
        super.onDestroy();
    }
}
