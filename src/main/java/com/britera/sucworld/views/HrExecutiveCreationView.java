/*
 * Collects a new executive's details, a profile photo and up to five resume photos, and posts them
 * as a registration request. On start it posts the executive ID from the launching intent to the
 * departments service. On a success status it fills the department spinner with the returned
 * roles, sorted by MultiTypeComparator, and picking an entry stores that role's name and ID for
 * the submit. Tapping an image records which view is waiting, launches the camera into a file URI
 * and passes the photo through the crop dialog, after which onBitmapLoaded stores scaled JPEG
 * bytes for that view. Submit validates the fields in order, Base64-encodes any stored images and
 * shows either the returned code or the service's message in a dialog.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.Role;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HrExecutiveCreationView extends BasePermissionActivity implements View.OnClickListener, BitmapCallback {

    /**
     * Text inputs that submitForm reads and trims; the first empty one stops the submit with an
     * error shown on that field.
     */
    private EditText nameField, contactField, designationField, emailField, addressField,
            cityField, stateField, countryField;
    /**
     * Holds the Role list from fetchDepartments; its selection listener sets departmentCode and
     * roleId.
     */
    private Spinner departmentSpinner;
    /**
     * Tap targets for the camera; each also displays the cropped bitmap that onBitmapLoaded stores
     * for it.
     */
    private ImageView profileImageView, resumePhotoOneView, resumePhotoTwoView, resumePhotoThreeView,
            resumePhotoFourView, resumePhotoFiveView;
    private Button submitButton;

    /**
     * Read from the ExecutiveID intent extra and sent as UCODE in the departments request; null
     * when the activity is started without extras.
     */
    private String executiveId;
    /**
     * roleId and departmentCode are set from the selected Role's ID and name. Both stay null until
     * the spinner reports a selection, and org.json drops a key whose value is null, so submitForm
     * would then send no RoleID or Department.
     */
    private String roleId;
    private String departmentCode;

    /**
     * Set at the end of bindViews, which onCreate runs before fetchDepartments reads
     * departmentsUrl from it.
     */
    private ApiEndpoints apiConfig;

    /**
     * Scaled JPEG bytes for each image slot, set only by onBitmapLoaded; a slot that is still null
     * at submit is sent as an empty string.
     */
    private byte[] profileImageBytes = null;
    private byte[] resumePhotoOneBytes = null;
    private byte[] resumePhotoTwoBytes = null;
    private byte[] resumePhotoThreeBytes = null;
    private byte[] resumePhotoFourBytes = null;
    private byte[] resumePhotoFiveBytes = null;

    /**
     * R.id of the image view whose photo is being taken. onClick sets it before the camera starts
     * and onBitmapLoaded reads it when the cropped bitmap returns, so each capture fills the slot
     * tapped last; -1 matches no view, so a bitmap arriving before any tap is not stored.
     */
    private int pendingImageViewId = -1;
    /**
     * File URI the camera writes into; replaced with a new one for each capture and handed to the
     * crop dialog as a string.
     */
    private Uri cameraImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_executive_creation_view);
        DebugLog.logInfo("Activity", "HrExecutiveCreationView");
        bindViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }
        // Asks for camera and storage access up front with request code 100; launchCamera checks
        // both again at tap time, so nothing waits on onPermissionsGranted, which is empty.
        requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                R.string.runtime_permissions_txt, 100);

        // Without a connection no request is sent and the department spinner stays empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONArray mJsonArray = new JSONArray();
            final JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("UCODE", executiveId);
                mJsonArray.put(mJsonObject);
                final Map<String, String> mParamsMap = new HashMap<>();
                mParamsMap.put("LoginExec", mJsonArray.toString());
                // The map's string form is parsed back into the request object
                fetchDepartments(new JSONObject(mParamsMap.toString()));
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
    }

    @Override
    public void onBitmapLoaded(Bitmap mBitmap) {
        // The bitmap is scaled once, and that same scaled copy is both displayed and encoded, so
        // the preview matches the bytes that get uploaded.
        Bitmap lScaledBitmap = AppUtils.scaleBitmap(mBitmap);
        byte[] lBytes = CommonUtils.bitmapToJpegBytes(lScaledBitmap);
        // Routes the result by pendingImageViewId; an id that matches none of the six views leaves
        // every slot unchanged, and a repeat capture for a slot overwrites its earlier bytes.
        if (pendingImageViewId == R.id.profile_image_field) {
            profileImageView.setImageBitmap(lScaledBitmap);
            profileImageBytes = lBytes;
        } else if (pendingImageViewId == R.id.resume_photo_one) {
            resumePhotoOneView.setImageBitmap(lScaledBitmap);
            resumePhotoOneBytes = lBytes;
        } else if (pendingImageViewId == R.id.resume_photo_two) {
            resumePhotoTwoView.setImageBitmap(lScaledBitmap);
            resumePhotoTwoBytes = lBytes;
        } else if (pendingImageViewId == R.id.resume_photo_three) {
            resumePhotoThreeView.setImageBitmap(lScaledBitmap);
            resumePhotoThreeBytes = lBytes;
        } else if (pendingImageViewId == R.id.resume_photo_four) {
            resumePhotoFourView.setImageBitmap(lScaledBitmap);
            resumePhotoFourBytes = lBytes;
        } else if (pendingImageViewId == R.id.resume_photo_five) {
            resumePhotoFiveView.setImageBitmap(lScaledBitmap);
            resumePhotoFiveBytes = lBytes;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures return here and leave the slot's previous image in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A taken photo goes on to the crop dialog
        if (requestCode == 0) {
            // Request code 0 is the one launchCamera uses; the data intent is not read because
            // EXTRA_OUTPUT makes the camera write the photo to cameraImageUri, which the crop
            // dialog then opens.
            showCropDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // Each image case hides the keyboard, records its own view id and starts the camera; the
        // id has to be stored first because the photo comes back later through onActivityResult
        // and the crop dialog.
        switch (view.getId()) {
            case R.id.submit_btn_field:
                AppUtils.hideKeyboard(this, submitButton);
                submitForm();
                break;

            case R.id.profile_image_field:
                AppUtils.hideKeyboard(this, submitButton);
                pendingImageViewId = R.id.profile_image_field;
                launchCamera();
                break;

            case R.id.resume_photo_one:
                AppUtils.hideKeyboard(this, submitButton);
                pendingImageViewId = R.id.resume_photo_one;
                launchCamera();
                break;

            case R.id.resume_photo_two:
                AppUtils.hideKeyboard(this, submitButton);
                pendingImageViewId = R.id.resume_photo_two;
                launchCamera();
                break;

            case R.id.resume_photo_three:
                AppUtils.hideKeyboard(this, submitButton);
                pendingImageViewId = R.id.resume_photo_three;
                launchCamera();
                break;

            case R.id.resume_photo_four:
                AppUtils.hideKeyboard(this, submitButton);
                pendingImageViewId = R.id.resume_photo_four;
                launchCamera();
                break;

            case R.id.resume_photo_five:
                AppUtils.hideKeyboard(this, submitButton);
                pendingImageViewId = R.id.resume_photo_five;
                launchCamera();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hands the most recent capture URI to AppUtils before the activity is torn down.
        AppUtils.onUriReceived(this, cameraImageUri);
        super.onDestroy();
    }

    private void showCropDialog() {
        // The URI comes from AppUtils.getPhotoFileUri; if that produced null there is no file to
        // crop, so the user is asked to try again.
        if (cameraImageUri == null) {
            showError(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The dialog gets the URI as a string and this activity as its crop listener;
        // onBitmapLoaded is the BitmapCallback method through which a bitmap reaches the form.
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(cameraImageUri.toString());
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(fragmentTransaction, "Crop Image");
    }

    private void fetchDepartments(JSONObject request) {
        // The loading dialog opened here is dismissed first thing in both the success and the
        // error callback.
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Get Departments List url ", apiConfig.departmentsUrl);
        DebugLog.logInfo("Get Departments List request ", request.toString());
        String lDepartmentsUrl = apiConfig.departmentsUrl;
        final JsonObjectRequest httpRequest = new JsonObjectRequest(Request.Method.POST, lDepartmentsUrl, request,
                mResponse -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Departments List Response ", mResponse.toString());

                        // GetDepartmentsResult holds JSON array text, and only its first element
                        // is read, for STATUS and VALUE. Example:
                        // [{"STATUS":"Success","VALUE":"[...]"}] passes the case-insensitive
                        // check, and Gson parses VALUE into Role objects. A missing key makes
                        // getString throw, and the catch turns that into an alert.
                        String lStatus = mResponse.getString("GetDepartmentsResult");
                        DebugLog.logInfo("Get Departments List Response lStatus", lStatus);
                        if (!TextUtils.isEmpty(lStatus)) {
                            JSONArray lJsonArray = new JSONArray(lStatus);

                            // An empty array returns with no message, leaving the spinner empty.
                            if (lJsonArray.length() <= 0) {
                                return;
                            }
                            final JSONObject lJsonObject = lJsonArray.getJSONObject(0);
                            String lMessage;
                            String lStatusMessage = lJsonObject.getString("STATUS");
                            if (!TextUtils.isEmpty(lStatusMessage)) {
                                lMessage = lJsonObject.getString("VALUE");
                                if (!TextUtils.isEmpty(lMessage)) {
                                    if (lStatusMessage.equalsIgnoreCase("success")) {

                                        Role[] roles = new Gson().fromJson(lMessage,
                                                Role[].class);
                                        populateDepartments(roles);
                                    } else {
                                        // For any status other than success, the non-empty VALUE
                                        // is shown as the error text.
                                        showError(lMessage);
                                    }
                                } else {
                                    showError(getString(R.string.no_departments_found));
                                }
                            } else {
                                showError(getString(R.string.no_departments_found));
                            }
                        } else {
                            showError(getString(R.string.no_departments_found));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Get Departments List Response exception", e.getMessage());
                        showError(e.getMessage());
                    }
                }, mError -> {
            // Network and HTTP failures land here; ErrorMessages turns the Volley error into the
            // text for the alert.
            DebugLog.logInfo("Get Departments List Response error", "" + mError);
            AppUtils.dismissLoadingDialog();
            showError(ErrorMessages.getErrorMessage(mError, HrExecutiveCreationView.this));
        }) {
            // The only header added is the JSON content type; the body is the request object
            // passed in.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> mMap = new HashMap<>();
                mMap.put("Content-Type", "application/json; charset=utf-8");
                return mMap;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(httpRequest);
    }

    private void registerExecutive(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Mgr Executive register request ", request.toString());
        String lExecutiveRegUrl = apiConfig.executiveRegUrl;
        final JsonObjectRequest httpRequest = new JsonObjectRequest(Request.Method.POST,
                lExecutiveRegUrl, request, mResponse -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Mgr Executive register Response",
                        mResponse.toString());
                // Parsed like the departments result, except that an empty array here, like an
                // empty STATUS or VALUE, falls through to the generic webservice error. Only a
                // success status with a non-empty VALUE opens the success dialog, which shows
                // VALUE as the new executive code; a failure status with a non-empty VALUE shows
                // VALUE itself as the error.
                String lStatus = mResponse.getString("ExecutiveRegSenapathiResult");
                JSONArray mJsonArray = new JSONArray(lStatus);
                String lMessage;
                if (mJsonArray.length() > 0) {
                    JSONObject lJsonObject = mJsonArray.getJSONObject(0);
                    DebugLog.logInfo("Mgr Executive register lJsonObject", lJsonObject.toString());
                    String mPolicyStatus = lJsonObject.getString("STATUS");
                    if (!TextUtils.isEmpty(mPolicyStatus)) {
                        lMessage = lJsonObject.getString("VALUE");
                        if (!TextUtils.isEmpty(lMessage)) {
                            if (mPolicyStatus.equalsIgnoreCase("success")) {
                                showSuccessDialog(lMessage);
                                return;
                            }
                        } else {
                            lMessage = getString(R.string.webservice_error_found);
                        }
                    } else {
                        lMessage = getString(R.string.webservice_error_found);
                    }
                } else {
                    lMessage = getString(R.string.webservice_error_found);
                }
                showError(lMessage);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, mError -> {
            AppUtils.dismissLoadingDialog();
            String lErrorMessage = ErrorMessages.getErrorMessage(mError,
                    HrExecutiveCreationView.this);
            DebugLog.logInfo("Mgr Executive register error", lErrorMessage);
            showError(lErrorMessage);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> mMap = new HashMap<>();
                mMap.put("Content-Type",
                        "application/json; charset=utf-8");
                return mMap;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(
                httpRequest);
    }

    private void closeActivity() {
        finish();
    }

    private void bindViews() {
        nameField = findViewById(R.id.executive_name_field);
        contactField = findViewById(R.id.contact_number_field);
        designationField = findViewById(R.id.designation_field);
        emailField = findViewById(R.id.email_id_field);
        addressField = findViewById(R.id.address_field);
        cityField = findViewById(R.id.city_or_district_field);
        stateField = findViewById(R.id.state_field);
        countryField = findViewById(R.id.country_field);
        departmentSpinner = findViewById(R.id.department_field);

        profileImageView = findViewById(R.id.profile_image_field);
        resumePhotoOneView = findViewById(R.id.resume_photo_one);
        resumePhotoTwoView = findViewById(R.id.resume_photo_two);
        resumePhotoThreeView = findViewById(R.id.resume_photo_three);
        resumePhotoFourView = findViewById(R.id.resume_photo_four);
        resumePhotoFiveView = findViewById(R.id.resume_photo_five);

        submitButton = findViewById(R.id.submit_btn_field);

        submitButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        resumePhotoOneView.setOnClickListener(this);
        resumePhotoTwoView.setOnClickListener(this);
        resumePhotoThreeView.setOnClickListener(this);
        resumePhotoFourView.setOnClickListener(this);
        resumePhotoFiveView.setOnClickListener(this);

        // Prepares a capture URI up front so cameraImageUri already has a value before the first
        // capture; launchCamera replaces it each time.
        cameraImageUri = AppUtils.getPhotoFileUri(this);

        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items are Role objects because populateDepartments fills the adapter with them;
                // the role's name is kept as the department value.
                Role role = (Role) parent.getItemAtPosition(position);
                departmentCode = role.getRoleName();
                roleId = role.getRoleId();
                // The first child of the spinner is the view shown for the current selection; its
                // text is set to black.
                TextView selectedText = (TextView) parent.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        apiConfig = ApiEndpoints.getInstance(this);
    }

    private void launchCamera() {
        // Camera and storage permission must both be granted; if either is missing, the
        // permissions dialog is shown instead of the camera.
        if (AppUtils.hasCameraPermission(this)) {
            if (AppUtils.hasStoragePermission(this)) {
                Intent captureImageIntent =
                        new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A fresh URI for each capture, stored before launch, so the crop step reads the
                // file this capture writes.
                cameraImageUri = AppUtils.getPhotoFileUri(this);
                captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // If no app can handle the capture intent, nothing happens and no message is
                // shown.
                if (captureImageIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(captureImageIntent, 0);
                }
            } else {
                DialogUtils.showPermissionsDialog(this);
            }
        } else {
            DialogUtils.showPermissionsDialog(this);
        }
    }

    private void populateDepartments(Role[] roles) {
        // A null or empty array leaves the spinner as it was.
        if (roles == null || roles.length <= 0) {
            return;
        }
        List<Role> roleList = new ArrayList<>(roles.length);
        roleList.addAll(Arrays.asList(roles));
        // Sorted before being wrapped, so the spinner's first entry is the first role in
        // MultiTypeComparator order.
        Collections.sort(roleList, new MultiTypeComparator());
        TextArrayAdapter roleAdapter = new TextArrayAdapter(this,
                R.layout.custom_spinner_view, (List) roleList);
        departmentSpinner.setAdapter(roleAdapter);
    }

    private void showError(String message) {
        // No dialog is shown once the activity is finishing, since a dialog needs a live window to
        // attach to.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showSuccessDialog(String executiveCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        // The dialog can't be cancelled, so its OK button is the only way out, and that button
        // also finishes the activity.
        builder.setCancelable(false);
        builder.setMessage("Executive created successfully and executive code is " + executiveCode);
        builder.setNeutralButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            closeActivity();
        });
        builder.show();
    }

    private void submitForm() {
        AppUtils.hideKeyboard(this, submitButton);

        // The network check comes before validation, so when offline the user sees only the
        // connection error.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showError(getString(R.string.internet_fail));
            return;
        }
        // Fields are checked top to bottom and the first failure stops the submit; an empty field
        // gets an inline error, while a malformed phone number or email gets an alert dialog.
        String name = nameField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.name_cannot_be_empty));
            return;
        }
        String contactNo = contactField.getText().toString().trim();
        if (TextUtils.isEmpty(contactNo)) {
            contactField.setError(getString(R.string.contact_no_cannot_be_empty));
            return;
        } else if (!CommonUtils.isPhoneNumber(contactNo)) {
            DialogUtils.showAlert(this, getString(R.string.please_enter_valid_contact_number));
            return;
        }
        String designation = designationField.getText().toString().trim();
        if (TextUtils.isEmpty(designation)) {
            designationField.setError(getString(R.string.designation_cannot_be_empty));
            return;
        }
        String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.email_id_cannot_be_empty));
            return;
        } else if (!CommonUtils.isValidEmail(email)) {
            DialogUtils.showAlert(this, getString(R.string.enter_valid_email_id));
            return;
        }
        String address = this.addressField.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            this.addressField.setError(getString(R.string.address_cannot_be_empty));
            return;
        }
        String city = cityField.getText().toString().trim();
        if (TextUtils.isEmpty(city)) {
            cityField.setError("City/District Cannot be empty");
            return;
        }
        String state = stateField.getText().toString().trim();
        if (TextUtils.isEmpty(state)) {
            stateField.setError("State Cannot be empty");
            return;
        }
        String country = countryField.getText().toString().trim();
        if (TextUtils.isEmpty(country)) {
            countryField.setError("Country Cannot be empty");
            return;
        }

        JSONObject lRequest = new JSONObject();
        // Creation date taken from the device clock and formatted by CommonUtils.
        String createdOn = CommonUtils.formatDateYmdWithDashes(
                Calendar.getInstance());
        try {
            // The name is sent under both UserName and Name, and CreatedBy is sent as an empty
            // string.
            lRequest.put("UserName", name);
            lRequest.put("CreatedBy", "");
            lRequest.put("Name", name);
            lRequest.put("Address", address);
            lRequest.put("Designation", designation);
            lRequest.put("ContactNo", contactNo);
            lRequest.put("City", city);
            lRequest.put("State", state);
            lRequest.put("Country", country);
            lRequest.put("Department", departmentCode);
            lRequest.put("RoleID", roleId);
            // Images are sent as Base64 text with Android's DEFAULT flags, which wrap the output
            // with line breaks; an empty slot is sent as an empty string rather than left out.
            if (profileImageBytes != null) {
                lRequest.put("LogoPath", Base64.encodeToString(profileImageBytes, Base64.DEFAULT));
            } else {
                lRequest.put("LogoPath", "");
            }
            lRequest.put("Email", email);
            lRequest.put("CreatedON", createdOn);

            if (resumePhotoFiveBytes != null) {
                lRequest.put("ResumePhoto5", Base64.encodeToString(resumePhotoFiveBytes, Base64.DEFAULT));
            } else {
                lRequest.put("ResumePhoto5", "");
            }
            if (resumePhotoOneBytes != null) {
                lRequest.put("ResumePhoto1", Base64.encodeToString(resumePhotoOneBytes, Base64.DEFAULT));
            } else {
                lRequest.put("ResumePhoto1", "");
            }
            if (resumePhotoTwoBytes != null) {
                lRequest.put("ResumePhoto2", Base64.encodeToString(resumePhotoTwoBytes, Base64.DEFAULT));
            } else {
                lRequest.put("ResumePhoto2", "");
            }
            if (resumePhotoThreeBytes != null) {
                lRequest.put("ResumePhoto3", Base64.encodeToString(resumePhotoThreeBytes, Base64.DEFAULT));
            } else {
                lRequest.put("ResumePhoto3", "");
            }
            if (resumePhotoFourBytes != null) {
                lRequest.put("ResumePhoto4", Base64.encodeToString(resumePhotoFourBytes, Base64.DEFAULT));
            } else {
                lRequest.put("ResumePhoto4", "");
            }
            // The single object is wrapped in a one-element array and stored as text under
            // EXECUTIVEREGSANAPATHI. With that one entry the map's string form reads
            // {EXECUTIVEREGSANAPATHI=[{...}]}, which org.json parses as an object whose one key
            // holds the array.
            final JSONArray mJsonArray = new JSONArray();
            mJsonArray.put(lRequest);
            final Map<String, String> mParamsMap = new HashMap<>();
            mParamsMap.put("EXECUTIVEREGSANAPATHI", mJsonArray.toString());
            registerExecutive(new JSONObject(mParamsMap.toString()));
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }
}
