/*
 * Shows one organization's profile and lets the user edit it and send it back. onCreate wraps the
 * organization code from the launching intent into a JSON payload and posts it with Volley. The
 * reply is parsed with Gson into organizationDetails, and populateFields copies it into paired
 * read-only text views and edit fields and downloads the photo into photoBytes. The edit button
 * first switches the screen to edit mode; its next press validates the fields and opens an OTP
 * dialog. That dialog, the image chooser and the crop dialog are each handed this activity as
 * listener. An "update" result from the OTP dialog builds the update payload from the edit fields
 * and photoBytes and posts it.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.OtpDialogFragment;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaUpdateOrganizationDetailsView extends BasePermissionActivity implements LoadListener, BitmapCallback {

    /**
     * Stays null until a fetch succeeds with a non-empty array; populateFields and the photo tap
     * both check for null before using it.
     */
    private SchoolProfile2 organizationDetails = null;
    /**
     * Read from the "OrganizationCode" intent extra, and null if the intent has no extras; sent in
     * both the fetch and update payloads and passed to the OTP dialog.
     */
    private String organizationCode;
    private ImageView photoImage;
    /**
     * JPEG bytes of the current photo, taken either from the downloaded server photo or from a
     * cropped pick; validateInputs refuses to go on while this is null, and submitUpdate
     * base64-encodes it into SchoolPhoto.
     */
    private byte[] photoBytes;
    private ImageView callIcon;
    private TextView organizationNameText;
    private TextView contactNumberText;
    private TextView emailText;
    private TextView addressText;
    private TextView authorizedPersonText;
    private EditText organizationNameEdit;
    private EditText contactNumberEdit;
    private EditText emailEdit;
    private EditText addressEdit;
    private EditText authorizedPersonEdit;
    private Button editOrUpdateButton;
    /**
     * Set by toggleEditMode and cleared by onBackPressed; it decides what the button, the photo
     * tap and the back key do.
     */
    private boolean isEditing = false;
    private ApiEndpoints urls;
    /**
     * Starts as the photo file URI from initViews and is refreshed by openCamera before each
     * capture; onActivityResult replaces it with the picked content URI for gallery picks, and
     * showCropDialog reads it.
     */
    private Uri imageUri;

    /**
     * Crops whatever imageUri points at, the camera output or the gallery pick; the crop dialog
     * gets this activity as its crop listener.
     */
    private void showCropDialog() {
        if (imageUri == null) {
            showErrorMessage(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog fragment = CropImageDialog.newInstance(imageUri.toString());
        fragment.setCropListener(this);
        fragment.show(ft, "Crop Image");
    }

    /**
     * Leaving edit mode is handled only by onBackPressed, not here. The edit fields were already
     * filled by populateFields, so they open holding the current values.
     */
    private void toggleEditMode() {
        if (!isEditing) {
            isEditing = true;
            editOrUpdateButton.setText(getString(R.string.update));
            organizationNameText.setVisibility(View.GONE);
            contactNumberText.setVisibility(View.GONE);
            emailText.setVisibility(View.GONE);
            addressText.setVisibility(View.GONE);
            authorizedPersonText.setVisibility(View.GONE);
            callIcon.setVisibility(View.GONE);

            organizationNameEdit.setVisibility(View.VISIBLE);
            contactNumberEdit.setVisibility(View.VISIBLE);
            emailEdit.setVisibility(View.VISIBLE);
            addressEdit.setVisibility(View.VISIBLE);
            authorizedPersonEdit.setVisibility(View.VISIBLE);
        } else {
            // Update details
            validateInputs();
        }
    }

    private void showPermissionDialog() {
        if (isFinishing()) {
            return;
        }
        DialogUtils.showPermissionsDialog(this);
    }

    private void closeScreen() {
        finish();
    }

    /**
     * The response field schoolDetailsResult is a string that CommonUtils.parseStatusResponse
     * splits into a status key and a value. On "success" the value is a JSON array whose first
     * element becomes the SchoolProfile2; otherwise the value is shown as the error text.
     */
    private void fetchOrganizationDetails(JSONObject jsonObject) {
        DebugLog.logInfo("Get Organization Details request url ", urls.schoolDetailsByScode2Url);
        DebugLog.logInfo("Get Organization Details request ", jsonObject.toString());

        // Dismissed in both the response and the error listener, so the dialog closes whichever
        // way the request ends.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urls.schoolDetailsByScode2Url, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization Details Response ", response.toString());

                        String json = response.getString(SoapResultNames.schoolDetailsResult);
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, json);

                        String status = namedValue.getKey();
                        json = (String) namedValue.getValue();

                        if (status.equalsIgnoreCase("success")) {
                            JSONArray array = new JSONArray(json);
                            if (array.length() > 0) {
                                JSONObject object = array.getJSONObject(0);
                                organizationDetails = new Gson().fromJson(object.toString(), SchoolProfile2.class);
                            }
                            // Also runs when the array is empty, leaving organizationDetails as it
                            // was; on the first load that means null, so populateFields reports
                            // that no information is available.
                            populateFields();
                        } else {
                            showErrorMessage(json);
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Get Organization Details Response exception ", e.getMessage());
                        showErrorMessage(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("Get Organization Details error", String.valueOf(error));
            AppUtils.dismissLoadingDialog();

            showErrorMessage(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Queued asynchronously; onCreate returns before either listener runs.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void initViews() {
        callIcon = findViewById(R.id.call_icon_field);
        organizationNameText = findViewById(R.id.organization_name_field);
        contactNumberText = findViewById(R.id.contact_number_field);
        emailText = findViewById(R.id.email_id_field);
        addressText = findViewById(R.id.address_field);
        authorizedPersonText = findViewById(R.id.authorized_person_name_field);

        organizationNameEdit = findViewById(R.id.organization_name_edit_field);
        contactNumberEdit = findViewById(R.id.contact_number_edit_field);
        emailEdit = findViewById(R.id.email_id_edit_field);
        addressEdit = findViewById(R.id.address_edit_field);
        authorizedPersonEdit = findViewById(R.id.authorized_person_name_edit_field);

        editOrUpdateButton = findViewById(R.id.edit_or_update_info_btn_field);
        editOrUpdateButton.setOnClickListener((view) -> toggleEditMode());

        photoImage = findViewById(R.id.photo_image_field);

        urls = ApiEndpoints.getInstance(this);
        imageUri = AppUtils.getPhotoFileUri(this);

        // In edit mode a tap picks a new photo. Outside it, a tap previews the server photo URL,
        // but only once details have loaded; before that, the tap does nothing.
        photoImage.setOnClickListener(view -> {
            if (isEditing) {
                showImageSourceDialog();
            } else if (organizationDetails != null) {
                android.support.v4.app.DialogFragment image = ImageViewerDialog.FACTORY.newInstance(organizationDetails.getOrganizationPhoto());
                if (!isFinishing()) {
                    image.show(getSupportFragmentManager(), "Image Preview");
                }
            }
        });

        // Dials whatever the read-only contact view shows, which is the loaded number and not any
        // unsaved edit.
        callIcon.setOnClickListener(view -> AppUtils.dialPhone(this, contactNumberText.getText().toString()));
    }

    private void showImageSourceDialog() {
        DialogUtils.showImageChooser(this, this);
    }

    /**
     * Needs both camera and storage permission. A fresh file URI is passed as EXTRA_OUTPUT so the
     * camera writes the picture there, and onActivityResult then crops from imageUri under request
     * code 0. If no camera app resolves the intent, nothing happens.
     */
    private void openCamera() {
        if (AppUtils.hasCameraPermission(this) && AppUtils.hasStoragePermission(this)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = AppUtils.getPhotoFileUri(SaUpdateOrganizationDetailsView.this);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, 0);
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Request code 1 tells onActivityResult to take the URI from the returned data. If no app can
     * handle the chooser, the exception is swallowed and nothing happens.
     */
    private void openGallery() {
        if (AppUtils.hasStoragePermission(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            try {
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Mode 0 and the organization code go to the OTP dialog. Its result comes back to onResult,
     * which submits only on a NamedValue keyed "update".
     */
    private void showAuthenticationDialog() {
        OtpDialogFragment otpDialogFragment = OtpDialogFragment.newInstance(0, organizationCode);
        otpDialogFragment.setListener(this);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        otpDialogFragment.show(ft, "Authentication Dialog");
    }

    /**
     * Because the OK press calls onOkClicked, which finishes the activity, this dialog is used for
     * messages after which the screen should close: a successful update and a failed first load.
     */
    private void showSuccessMessage(String message) {
        if (isFinishing()) {
            return;
        }
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showErrorMessage(String message) {
        if (isFinishing()) {
            return;
        }
        DialogUtils.showAlert(this, message);
    }

    /**
     * The checks run in a fixed order: name, authorized person, contact number, email, address,
     * then photo. Each one returns at the first failure, so only one error shows at a time; with
     * an empty name and a bad email, only the name field is flagged. Passing every check opens the
     * OTP dialog, and the actual submit waits for its result.
     */
    private void validateInputs() {
        AppUtils.hideKeyboard(this, editOrUpdateButton);

        String text;
        text = organizationNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            organizationNameEdit.setError(getString(R.string.organization_name_cannot_be_empty));
            return;
        }

        text = authorizedPersonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            authorizedPersonEdit.setError(getString(R.string.authorized_person_name_cannot_be_empty));
            return;
        }

        String mobile = contactNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            contactNumberEdit.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        } else if (!CommonUtils.isPhoneNumber(mobile)) {
            contactNumberEdit.setError(getString(R.string.enter_valid_mobile_no));
            return;
        }

        text = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            emailEdit.setError(getString(R.string.email_id_cannot_be_empty));
            return;
        } else if (!CommonUtils.isValidEmail(text)) {
            emailEdit.setError(getString(R.string.enter_valid_email_id));
            return;
        }

        text = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            addressEdit.setError(getString(R.string.address_cannot_be_empty));
            return;
        }

        // Null when the server sent no photo or the download failed and the user has not cropped a
        // new one.
        if (photoBytes == null) {
            showErrorMessage(getString(R.string.photo_cannot_be_empty));
            return;
        }

        if (!isFinishing()) {
            showAuthenticationDialog();
        }
    }

    /**
     * Uses the same status envelope as the fetch. On "success" with a non-empty array, it shows
     * the first element's OutPut, or the default updated message if that is empty, through the
     * closing OK dialog. On "success" with an empty array, it shows "no information available".
     * Any other status shows the returned value as an error.
     */
    private void updateOrganizationDetails(JSONObject jsonObject) {
        DebugLog.logInfo("update organization details url", urls.organizationUpdateUrl);
        DebugLog.logInfo("update organization details request", jsonObject.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urls.organizationUpdateUrl, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();

            DebugLog.logInfo("update organization details response", response.toString());
            try {
                String xml = response.getString(SoapResultNames.organizationUpdateResult);
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, xml);

                String status = namedValue.getKey();
                xml = (String) namedValue.getValue();

                if (status.equalsIgnoreCase("success")) {
                    JSONArray array = new JSONArray(xml);
                    if (array.length() > 0) {
                        xml = array.getJSONObject(0).getString("OutPut");

                        if (TextUtils.isEmpty(xml)) {
                            xml = SoapResultNames.organizationUpdatedMessage;
                        }
                        showSuccessMessage(xml);
                        return;
                    } else {
                        xml = getString(R.string.no_information_available);
                    }
                }
                // Reached both for a non-success status, where xml is the server's text, and for
                // an empty success array.
                showErrorMessage(xml);
            } catch (Exception e) {
                DebugLog.logInfo("update organization details response exception ", e.getMessage());
                showErrorMessage(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            DebugLog.logInfo("update organization details error", "" + error.getMessage());

            showErrorMessage(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Sends a one-element array holding one object. The same email, address and person-name fields
     * each fill several keys, and StudentCount is always sent empty. A JSON build failure and a
     * missing network both end in a plain alert.
     */
    private void submitUpdate() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                object.put("OrganizationCode", organizationCode);
                object.put("Organizationname", organizationNameEdit.getText().toString().trim());
                object.put("PrincipalName", authorizedPersonEdit.getText().toString().trim());
                object.put("PrincipleEmail", emailEdit.getText().toString().trim());
                object.put("PrincipleAddress", addressEdit.getText().toString().trim());
                object.put("OrganizationEmal", emailEdit.getText().toString().trim());
                object.put("AuthorisedPeronName", authorizedPersonEdit.getText().toString().trim());
                object.put("ContactPersonName", authorizedPersonEdit.getText().toString().trim());
                object.put("StudentCount", "");
                object.put("OrganizationAddress", addressEdit.getText().toString().trim());
                object.put("AuthorisedPersonContactNo", contactNumberEdit.getText().toString().trim());
                String base64 = CommonUtils.encodeBytesBase64(photoBytes);
                object.put("SchoolPhoto", base64);
                array.put(object);

                // HashMap.toString renders the single entry as {Organization=[...]}. Android's
                // org.json parser accepts '=' as a key separator, so the body carries Organization
                // as a nested array rather than a string.
                Map<String, String> jsonMap = new HashMap<>();
                jsonMap.put("Organization", array.toString());

                // Returning here skips the error alert below, which is reached only on an
                // exception or when there is no network.
                updateOrganizationDetails(new JSONObject(jsonMap.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showErrorMessage(message);
    }

    /**
     * The name is copied unconditionally. The other four fields are overwritten only when
     * non-empty, so an empty server value leaves the layout's default text. Each value is written
     * to both the text view and its edit field, so edit mode starts from the loaded data.
     */
    private void populateFields() {
        if (organizationDetails == null) {
            showErrorMessage(getString(R.string.no_information_available));
            return;
        }
        organizationNameText.setText(String.valueOf(organizationDetails.getOrganizationName()));
        organizationNameEdit.setText(String.valueOf(organizationDetails.getOrganizationName()));

        if (!TextUtils.isEmpty(organizationDetails.getPrincipalEmail())) {
            emailText.setText(String.valueOf(organizationDetails.getPrincipalEmail()));
            emailEdit.setText(String.valueOf(organizationDetails.getPrincipalEmail()));
        }
        if (!TextUtils.isEmpty(organizationDetails.getAuthorisedPersonContactNo())) {
            contactNumberText.setText(String.valueOf(organizationDetails.getAuthorisedPersonContactNo()));
            contactNumberEdit.setText(String.valueOf(organizationDetails.getAuthorisedPersonContactNo()));
        }
        if (!TextUtils.isEmpty(organizationDetails.getPrincipalAddress())) {
            addressText.setText(String.valueOf(organizationDetails.getPrincipalAddress()));
            addressEdit.setText(String.valueOf(organizationDetails.getPrincipalAddress()));
        }
        if (!TextUtils.isEmpty(organizationDetails.getAuthorisedPersonName())) {
            authorizedPersonText.setText(String.valueOf(organizationDetails.getAuthorisedPersonName()));
            authorizedPersonEdit.setText(String.valueOf(organizationDetails.getAuthorisedPersonName()));
        }

        String photoUrl = organizationDetails.getOrganizationPhoto();
        if (!TextUtils.isEmpty(photoUrl)) {
            // Both cache policies are turned off, so a photo changed on the server is downloaded
            // again instead of being served from Picasso's disk or memory cache.
            RequestCreator requestCreator = Picasso.get().load(photoUrl);
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            requestCreator.placeholder(R.mipmap.ic_launcher);
            requestCreator.into(new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Encoding the downloaded photo lets an unchanged photo be submitted again;
                    // without it, validateInputs would block every update until a new photo was
                    // picked.
                    photoBytes = AppUtils.toJpegBytes(bitmap);
                    photoImage.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * Takes results from two dialogs: a NamedValue keyed "update" from the OTP dialog, and the
     * strings "camera" or "gallery" from the image chooser, both compared ignoring case. Any other
     * value is ignored.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }

        if (result instanceof NamedValue) {
            if (((NamedValue) result).getKey().equalsIgnoreCase("update")) {
                submitUpdate();
            }
        } else if (result instanceof String) {
            String s = (String) result;
            if (!TextUtils.isEmpty(s)) {
                if (s.equalsIgnoreCase("camera")) {
                    openCamera();
                } else if (s.equalsIgnoreCase("gallery")) {
                    openGallery();
                }
            }
        }
    }

    /**
     * The scaled copy is what gets encoded for upload, while the unscaled bitmap is what the user
     * sees.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        Bitmap out = AppUtils.scaleBitmap(bitmap);
        photoBytes = CommonUtils.bitmapToJpegBytes(out);
        photoImage.setImageBitmap(bitmap);
    }

    /**
     * Cancelled or failed results are ignored. Code 0 is the camera, whose image is already at
     * imageUri; code 1 is the gallery, whose URI comes from the returned data. Both then go to the
     * crop dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
            case 1:
                if (requestCode == 1) {
                    imageUri = data.getData();
                }
                showCropDialog();
                break;
        }
    }

    /**
     * Leaving edit mode does not revert the fields, so typed text stays there for the next edit.
     * Only a back press outside edit mode closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isEditing) {
            isEditing = false;
            editOrUpdateButton.setText(getString(R.string.edit));
            organizationNameText.setVisibility(View.VISIBLE);
            contactNumberText.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.VISIBLE);
            addressText.setVisibility(View.VISIBLE);
            authorizedPersonText.setVisibility(View.VISIBLE);
            callIcon.setVisibility(View.VISIBLE);

            organizationNameEdit.setVisibility(View.GONE);
            contactNumberEdit.setVisibility(View.GONE);
            emailEdit.setVisibility(View.GONE);
            addressEdit.setVisibility(View.GONE);
            authorizedPersonEdit.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * initViews must run before the fetch, because populateFields uses the views and
     * fetchOrganizationDetails uses urls. The labelled block lets a queued request skip the
     * failure dialog. The payload becomes {SUCCODESenapathi: [{SCHOOLCode: code}]} through the
     * same map-string parsing that submitUpdate uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_organization_details_view);
        DebugLog.logInfo("Activity", "SaUpdateOrganizationDetailsView");

        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }
        loadDetails:
        {
            String message;
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                try {
                    jsonObject.put("SCHOOLCode", organizationCode);
                    array.put(jsonObject);

                    Map<String, String> map = new HashMap<>();
                    map.put("SUCCODESenapathi", array.toString());
                    JSONObject object = new JSONObject(map.toString());

                    fetchOrganizationDetails(object);
                    break loadDetails;
                } catch (Exception e) {
                    message = e.getMessage();
                }
            } else {
                message = getString(R.string.internet_fail);
            }
            // Load failures go through the OK dialog, which is handed this activity as listener
            // (see onOkClicked). showErrorMessage uses a plain alert instead.
            showSuccessMessage(message);
        }

        // Request code 150. onPermissionsGranted does nothing, so a grant starts nothing by
        // itself; openCamera checks the permissions again on each use.
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        requestPermissionsIfNeeded(permissions, R.string.runtime_permissions_txt, 150);
    }
}
