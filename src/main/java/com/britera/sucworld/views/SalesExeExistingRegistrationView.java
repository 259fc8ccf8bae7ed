/*
 * Lets a sales executive record a visit to an existing organization: the screen captures a GPS
 * position, looks up the organization's name from a typed code, takes a cropped photo and a
 * signature, validates the form and posts it to the server. onCreate reads the executive id, binds
 * the views, stamps the date and time, and starts the first location read. A code of six or more
 * characters triggers a lookup, and a successful lookup reveals the name. Submission requires that
 * name to be non-empty. The latitude, longitude, photoBytes and signatureBytes fields are filled
 * by separate callbacks and are read together in validateAndSubmit. Both server requests send
 * their payload as a JSON array wrapped under a single key.
 */
package com.britera.sucworld.views;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeExistingRegistrationView extends BasePermissionActivity implements View.OnClickListener, BitmapCallback, LoadListener {

    private TextView locationText, dateText, timeText, organizationNameText;
    private ImageView profileImage, signatureImage;
    private EditText organizationCodeInput, detailsInput, servedToNameInput, contactNoInput;
    private Button submitButton;
    private String executiveId;
    /**
     * Both stay 0.0 until the delayed read in fetchLocation runs; validateAndSubmit treats both
     * being exactly 0.0 as having no position.
     */
    private double latitude, longitude;
    /**
     * Each is null until its capture arrives, and a null value blocks submission; a newer capture
     * replaces the older bytes.
     */
    private byte[] signatureBytes = null, photoBytes = null;
    /**
     * Set in bindViews; the camera writes its picture here through EXTRA_OUTPUT, the crop dialog
     * receives it as a string, and onDestroy hands it to AppUtils.onUriReceived.
     */
    private Uri photoUri;
    private ApiEndpoints serverConfig;
    private LocationHelper locationTracker;

    /**
     * Nothing is resumed here, so after granting permission the user has to tap the photo again to
     * start the camera.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    // Displays the Dialog to Crop the Image
    private void openCropDialog() {
        // photoUri comes from AppUtils.getPhotoFileUri in bindViews; without it there is nothing
        // to crop, so only a retry message is shown.
        if (photoUri == null) {
            showError(getString(R.string.please_try_after_some_time));
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog dialog = CropImageDialog.newInstance(photoUri.toString());
        // The activity is passed to the dialog as its listener; onBitmapLoaded below is the
        // BitmapCallback method that stores the scaled photo.
        dialog.setCropListener(this);
        dialog.show(ft, "Crop Image");
    }

    /**
     * showSuccess passes this activity as the OK dialog's listener, so confirming a successful
     * submission closes the screen.
     */
    @Override
    public void onOkClicked() {
        closeActivity();
    }

    // Closes the Activity
    private void closeActivity() {
        finish();
    }

    /**
     * The coordinates are read once, a fixed 1000 ms after the services start, and are not updated
     * afterwards. Tapping the GPS layout repeats this read. Example: latitude 12.5 and longitude
     * 77.25 display as "12.5 , 77.25".
     */
    private void fetchLocation() {
        locationTracker.initServices();
        new Handler().postDelayed(() -> {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
            locationText.setText(String.format("%s , %s", latitude, longitude));
        }, 1000);
    }

    private void fetchOrganizationDetails(String orgCode) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsObject = new JSONObject();
            JSONArray jsArray = new JSONArray();
            try {
                jsObject.put("SCHOOLCode", orgCode);
                jsArray.put(jsObject);

                // HashMap.toString produces {SUCCODESenapathi=[{"SCHOOLCode":"ABC123"}]}.
                // Android's lenient org.json parser accepts the unquoted key and the '='
                // separator, so jObject holds the array itself as the value, not its text.
                Map<String, String> topMap = new HashMap();
                topMap.put("SUCCODESenapathi", jsArray.toString());

                JSONObject jObject = new JSONObject(topMap.toString());

                requestOrganizationDetails(jObject);

            } catch (Exception e) {
                // Failures while building the payload are only printed; no dialog is shown, and no
                // loading dialog is open yet.
                e.printStackTrace();
            }

        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    /**
     * The response's GetSnamebycodeResult is JSON array text whose first item carries STATUS and
     * VALUE. On success, VALUE is itself array text whose first item holds OrganizationName. Any
     * other non-empty status shows VALUE as the message, and every path except success ends in
     * showError.
     */
    private void requestOrganizationDetails(JSONObject object) {

        DebugLog.logInfo("Get Organization Details request ", object.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                serverConfig.schoolNameByCodeUrl, object,
                response -> {
                    // The loading dialog is dismissed before parsing, so the spinner is gone on
                    // the success path and on every error path alike.
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization Details Response ", response.toString());

                        String getDetailsResult = response.getString("GetSnamebycodeResult");

                        JSONArray totalArray = new JSONArray(getDetailsResult);

                        String message;
                        if (totalArray.length() > 0) {
                            JSONObject totalObject = totalArray.getJSONObject(0);
                            String statusCheck = totalObject.getString("STATUS");
                            if (!TextUtils.isEmpty(statusCheck)) {
                                if (statusCheck.equalsIgnoreCase("success")) {
                                    String valueData = totalObject.getString("VALUE");
                                    JSONArray valueArray = new JSONArray(valueData);
                                    if (valueArray.length() > 0) {
                                        JSONObject parentObject = valueArray.getJSONObject(0);
                                        String orgName = parentObject.getString("OrganizationName");
                                        showOrganizationName(orgName);
                                        // Returning here skips the shared showError call below,
                                        // which every failure branch reaches.
                                        return;
                                    } else {
                                        message = getString(R.string.please_try_after_some_time);
                                    }
                                } else {
                                    message = totalObject.getString("VALUE");
                                }
                            } else {
                                message = getString(R.string.please_try_after_some_time);
                            }
                        } else {
                            message = getString(R.string.please_try_after_some_time);
                        }
                        showError(message);
                    } catch (Exception e) {
                        String message = e.getMessage();
                        showError(message);
                    }
                },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Get Organization Details error", errorMessage);
                    // The error branch also dismisses the loading dialog before showing the
                    // message.
                    AppUtils.dismissLoadingDialog();
                    showError(errorMessage);
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Requests go through the application-wide Volley queue, which delivers its callbacks on
        // the main thread.
        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    // Binds the Views
    private void bindViews() {
        locationText = (TextView) findViewById(R.id.current_location_field);
        organizationNameText = (TextView) findViewById(R.id.organization_name_field);
        dateText = (TextView) findViewById(R.id.current_date_field);
        timeText = (TextView) findViewById(R.id.current_time_field);
        organizationCodeInput = (EditText) findViewById(R.id.organization_code_field);
        detailsInput = (EditText) findViewById(R.id.details_field);
        servedToNameInput = (EditText) findViewById(R.id.served_to_name_field);
        contactNoInput = (EditText) findViewById(R.id.contact_no_field);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        profileImage = (ImageView) findViewById(R.id.profile_image_field);

        submitButton.setOnClickListener(this);
        signatureImage.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        findViewById(R.id.current_location_gps_select_layout_field).setOnClickListener(this);

        // fetchLocation depends on this helper, so it must run after bindViews; onCreate keeps
        // that order.
        locationTracker = LocationHelper.Companion.create(this);

        organizationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing and hiding the name on every edit means the name, which gates
                // submission, must be fetched again after any change. Codes shorter than six
                // characters leave it empty.
                String orgCode = editable.toString().trim();
                organizationNameText.setText("");
                organizationNameText.setVisibility(View.GONE);
                if (orgCode.length() >= 6) {
                    fetchOrganizationDetails(orgCode);
                }
            }
        });

        // serverConfig is read by both requests. It is assigned before the screen can receive any
        // typing.
        serverConfig = ApiEndpoints.getInstance(this);
        photoUri = AppUtils.getPhotoFileUri(this);
    }

    // Displays the Dialog to Capture the Photo
    private void capturePhoto() {
        // The camera permission and the storage permission are both required; otherwise only the
        // permissions dialog is shown.
        if (AppUtils.hasCameraPermission(this) && AppUtils.hasStoragePermission(this)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // If no activity can handle the capture intent, the tap does nothing.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Request code 0 is the value that onActivityResult checks before opening the crop
                // dialog.
                startActivityForResult(takePictureIntent, 0);
            }
        } else {
            DialogUtils.showPermissionsDialog(this);
        }
    }

    // Displays the Error Message
    private void showError(String message) {
        // The alert is skipped once the activity is finishing, for example when a response arrives
        // after the user has left.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    // Submit Form Success
    private void showSuccess() {
        DialogUtils.showOkDialog(this, "Report submitted successfully", this);
    }

    // Displays the Signature Pad
    private void showSignaturePad() {
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * The response's OanizationRegSenapathiResult is JSON array text. Only a first item whose
     * STATUS is "success" (case ignored) shows the success dialog. An empty array, an empty status
     * or any other status gets the generic retry message; unlike the lookup, the server's VALUE is
     * not shown.
     */
    private void submitRegistration(JSONObject object) {
        AppUtils.showLoadingDialog(this);

        String url = serverConfig.organisationRegUrl;

        DebugLog.logInfo("Existing School Registration Request", object.toString());

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                url, object,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("School Registration Response", response.toString());

                        String regResult = response.getString("OanizationRegSenapathiResult");

                        JSONArray totalArray = new JSONArray(regResult);

                        if (totalArray.length() > 0) {
                            JSONObject totalObject = totalArray.getJSONObject(0);
                            String statusCheck = totalObject.getString("STATUS");
                            if (!TextUtils.isEmpty(statusCheck)) {
                                if (statusCheck.equalsIgnoreCase("success")) {
                                    showSuccess();
                                    return;
                                }
                            }
                        }
                        String message = getString(R.string.please_try_after_some_time);
                        showError(message);
                    } catch (Exception e) {
                        String message = e.getMessage();
                        showError(message);
                    }
                },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Existing School Registration error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    showError(errorMessage);
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: location, organization name,
     * details, served-to name, contact number, photo, then signature.
     */
    private void validateAndSubmit() {
        AppUtils.hideKeyboard(this, submitButton);

        // A position is rejected only when both coordinates are exactly 0.0; a single zero
        // coordinate passes.
        if (latitude == 0.0 && longitude == 0.0) {
            DialogUtils.showAlert(this, "Please enable the GPS Location from the Device Settings");
            return;
        }

        String orgName = organizationNameText.getText().toString().trim();
        if (TextUtils.isEmpty(orgName)) {
            // The name is a TextView, so the error is placed on the code input that the user has
            // to correct.
            organizationCodeInput.setError("Organization Name cannot be Empty.");
            return;
        }

        String details = detailsInput.getText().toString().trim();
        if (TextUtils.isEmpty(details)) {
            detailsInput.setError("Details cannot be Empty.");
            return;
        }

        String servedName = servedToNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(servedName)) {
            servedToNameInput.setError("Served Name cannot be empty");
            return;
        }

        String contactNo = contactNoInput.getText().toString().trim();
        if (TextUtils.isEmpty(contactNo)) {
            contactNoInput.setError("Contact Number cannot be Empty.");
            return;
        } else if (!CommonUtils.isPhoneNumber(contactNo)) {
            DialogUtils.showAlert(this, "Please enter valid Contact Number.");
            return;
        }

        if (photoBytes == null) {
            DialogUtils.showAlert(this, "Please upload your photo");
            return;
        }

        if (signatureBytes == null) {
            DialogUtils.showAlert(this, "Please upload your signature");
            return;
        }

        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();

        Calendar calendar = Calendar.getInstance();
        // The date sent to the server uses a different formatter from the one used for the
        // on-screen date in onCreate.
        String date = CommonUtils.formatDateYmdWithDashes(calendar);

        try {
            obj.put("Organizationname", orgName);
            obj.put("OrganizationCode", organizationCodeInput.getText().toString().trim());
            obj.put("PrincipleName", servedToNameInput.getText().toString().trim());
            obj.put("PrincipleEmail", "");
            obj.put("PrincipleAddress", "");
            // Base64.DEFAULT inserts line breaks into long output. The photo and the signature are
            // each encoded twice, also under SchoolPhoto and Signature below.
            obj.put("PrinciplePhoto", Base64.encodeToString(photoBytes, Base64.DEFAULT));
            obj.put("PrincipleSignature", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
            obj.put("OrganizationEmal", "");
            obj.put("OrganizationAddress", "");
            obj.put("OrganizationPhoto", "");
            obj.put("AuthorisedPersonSignature", "");
            obj.put("AuthorisedPersonContactNo", contactNo);
            obj.put("AuthorisedPeronName", "");
            obj.put("ContactPersonName", "");
            obj.put("Lat", latitude);
            obj.put("Longt", longitude);
            obj.put("ExecutiveCode", executiveId);
            obj.put("SchoolPhoto", Base64.encodeToString(photoBytes, Base64.DEFAULT));
            obj.put("Signature", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
            obj.put("Reason", details);
            obj.put("Visit", "Existing");
            obj.put("Status", "");
            // The same date is sent as CreateDate, PostedDate and RevisitDate, and the served-to
            // name is sent both as PrincipleName and as AuthorisedPersonDesignation.
            obj.put("CreateDate", date);
            obj.put("PostedDate", date);
            obj.put("StudentCount", "");
            obj.put("P1", "");
            obj.put("P2", "");
            obj.put("P3", "");
            obj.put("P4", "");
            obj.put("Password", "");
            obj.put("RevisitDate", date);
            obj.put("AuthorisedPersonDesignation", servedName);
            array.put(obj);

            // Uses the same HashMap.toString wrapping as the lookup, so the array becomes the
            // object value under EXECUTIVEORGREGSANAPATHI.
            Map<String, String> topMap = new HashMap();
            topMap.put("EXECUTIVEORGREGSANAPATHI", array.toString());

            JSONObject jObject = new JSONObject(topMap.toString());
            submitRegistration(jObject);
        } catch (Exception e) {
            // A failure while building the payload is only printed; the user sees no message and
            // no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Only a successful lookup calls this, and that is the only way the name field becomes
     * non-empty.
     */
    private void showOrganizationName(String orgName) {
        organizationNameText.setVisibility(View.VISIBLE);
        organizationNameText.setText(orgName);
    }

    @Override
    public void onResult(Object object) {
        // A null result leaves any earlier signature in place.
        if (object == null) {
            return;
        }

        // Only byte arrays are taken as a signature; results of any other type are ignored.
        if (object instanceof byte[]) {
            signatureBytes = (byte[]) object;

            Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            // If decoding fails, the preview keeps its previous image.
            if (bitmap == null) {
                //Error Bitmap Signature
                return;
            }
            signatureImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap loadedImage) {
        // The scaled bitmap is used both for the preview and for the JPEG bytes that are uploaded,
        // replacing any earlier photo.
        Bitmap bitmap = AppUtils.scaleBitmap(loadedImage);
        photoBytes = CommonUtils.bitmapToJpegBytes(bitmap);
        profileImage.setImageBitmap(bitmap);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // A cancelled or failed capture leaves the current photo unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Code 0 comes from capturePhoto; by this point the camera has written to photoUri, which
        // the crop dialog reads.
        if (requestCode == 0) {
            openCropDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn_field:
                validateAndSubmit();
                break;

            case R.id.signature_image_field:
                showSignaturePad();
                break;

            case R.id.profile_image_field:
                AppUtils.hideKeyboard(this, submitButton);
                capturePhoto();
                break;

            case R.id.current_location_gps_select_layout_field:
                fetchLocation();
                break;
        }
    }

    @Override
    // Life Cycle Methods
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_existing_status_reports_view);
        DebugLog.logInfo("Activity", "SalesExeExistingRegistrationView");

        // If no extras are passed, executiveId stays null and is sent as ExecutiveCode.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }

        // Binds the Views
        bindViews();
        // One Calendar instance supplies both the date and the time, so they reflect the same
        // moment.
        Calendar calendar = Calendar.getInstance();
        String date = CommonUtils.formatDateDmyDash(calendar);
        dateText.setText(date);

        String time = CommonUtils.formatTimeOfDay(calendar);
        timeText.setText(time);

        // This is the initial location read; afterwards only the GPS layout tap reads the position
        // again.
        fetchLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.onUriReceived(this, photoUri);

        // The null check covers the case where bindViews never created the helper.
        if (locationTracker != null) {
            locationTracker.disconnect();
        }
    }
}
