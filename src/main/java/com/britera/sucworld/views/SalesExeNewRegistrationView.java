/*
 * Collects a new organization's registration details from a form, along with a GPS reading, a
 * camera photo that is cropped in a dialog, and a drawn signature, then posts them as JSON to a
 * registration endpoint. onCreate binds the views, reads an executive ID and an optional target
 * record from the intent extras, and requests the state list. Choosing a state starts a district
 * request whose results fill the second spinner. Spinner listeners, image callbacks and the
 * delayed location read write into shared fields, which submitRegistration later validates and
 * packs into one request. The revisit and reject buttons open dialogs instead of posting.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolInfo3;
import com.britera.sucworld.models.StateInfo;
import com.britera.sucworld.models.District;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.views.customui.adapters.SpinnerTextAdapter;
import com.britera.sucworld.views.customui.adapters.SpinnerTextAdapter2;
import com.britera.sucworld.views.customui.dialogs.SelectProductDialogFragment;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.RejectCommentsDialog;
import com.britera.sucworld.views.customui.dialogs.AppointmentDialog;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Activity is used for registration of a new organization.
 */
public class SalesExeNewRegistrationView extends BasePermissionActivity implements View.OnClickListener, BitmapCallback, LoadListener {
    /**
     * Shows the coordinates as "lat , lng" once fetchCurrentLocation has read them.
     */
    private TextView locationText;

    private EditText addressField;
    private EditText emailField;
    private EditText contactField;
    private EditText personField;
    private EditText organizationField;
    private EditText designationField;
    private EditText paymentIdField;
    private EditText studentCountField;
    private EditText pincodeField;

    /**
     * Both stay 0.0 until the delayed read in fetchCurrentLocation writes them. submitRegistration
     * treats both being exactly 0.0 as having no location and refuses to submit.
     */
    private double latitude = 0.0;
    private double longitude= 0.0;

    private Spinner stateSpinner;
    private Spinner districtSpinner;

    /**
     * signatureBytes is set by onResult from the signature pad, and photoBytes by onBitmapLoaded
     * as JPEG bytes. Both must be non-null before a registration is posted, and both are
     * Base64-encoded into the payload.
     */
    private byte[] signatureBytes;
    private byte[] photoBytes;

    private ImageView profileImage;
    private ImageView signatureImage;
    /**
     * Comes from AppUtils.getPhotoFileUri in bindViews. It is passed to the camera as EXTRA_OUTPUT
     * and later to the crop dialog, so the captured image is read from this URI rather than from
     * the result intent.
     */
    private Uri imageUri;
    private Button registerButton;

    /**
     * Spinner positions index these lists directly, because each adapter is built from the same
     * list instance. districts is emptied on every state change.
     */
    private List<StateInfo> states;
    private List<District> districts;
    /**
     * Loaded once in bindViews and handed to the product picker dialog.
     */
    private ArrayList<Object> products;
    private ApiEndpoints config;

    /**
     * Written by the spinner listeners and copied into SchoolState and SchoolDistrict at submit
     * time.
     */
    private String stateName;
    private String districtName;
    /**
     * Holds the last endpoint used: the states URL after bindViews, a district URL after a state
     * change, and the registration URL after a post.
     */
    private String url;
    /**
     * Read from the "ExecutiveID" extra and sent as ExecutiveCode. It stays null when the intent
     * carries no extras.
     */
    private String executiveId;
    /**
     * Optional, and used only to prefill the organization name.
     */
    private SchoolInfo3 targetInfo;
    /**
     * Set by the state spinner listener. Its id is sent as StateID, so it is null until a state
     * has been selected.
     */
    private StateInfo selectedState;
    /**
     * Created in bindViews and disconnected in onDestroy.
     */
    private LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, which looks up every control by id.
        setContentView(R.layout.dsr_new_registration_view);

        DebugLog.logInfo("Activity", "SalesExeNewRegistrationView");

        // bindViews also creates the state and district lists and sets url to the states endpoint,
        // so it has to run before fetchStates(url) below.
        bindViews();

        // When there are no extras, executiveId and targetInfo stay null.
        Bundle in = getIntent().getExtras();
        if (in != null) {
            executiveId = in.getString("ExecutiveID");
            targetInfo = (SchoolInfo3) in.getSerializable("SelectedExecutiveTargetInfo");
        }

        // Load states from server
        if (NetworkUtils.isNetworkAvailable(this)) {
            // With no network an OK dialog is shown with this activity as its listener.
            // onOkClicked is empty, so nothing is retried.
            fetchStates(url);
        }else {
            showRetryMessage(getString(R.string.internet_fail));
        }

        if (targetInfo != null)
            fillOrganizationName();

        // Asks for camera and storage access with request code 100. captureProfileImage checks
        // both permissions again before opening the camera.
        requestPermissionsIfNeeded(new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"},
                R.string.runtime_permissions_txt, 100);
    }

    /**
     * Nothing is done on grant; the camera path rechecks permissions each time it runs.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location services started by fetchCurrentLocation.
        if (locationHelper != null)
            locationHelper.disconnect();
    }

    /**
     * Start the location services and read the current gps location
     */
    private void fetchCurrentLocation() {

        // initServices starts location updates. The coordinates are read once, 1000 ms later, as
        // whatever the helper reports at that moment. This runs from bindViews, onRestart and the
        // two location views.
        locationHelper.initServices();

        // Read the location after a short delay
        new Handler().postDelayed(() -> {
            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();
            DebugLog.logInfo("Current Location Latitude : ", latitude + " Longitude : " + longitude);

            // For example, 12.5 and 77.25 are shown as "12.5 , 77.25".
            String latLng = String.format("%s , %s", latitude, longitude);
            locationText.setText(latLng);
        }, 1000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the location each time the user comes back to this screen.
        fetchCurrentLocation();
    }

    /**
     * Fetch the states using API and update ui
     * @param url for fetching states
     */
    private void fetchStates(String url) {
        // GetStatesResult is a string holding a JSON array. It is reparsed and mapped by Gson to
        // StateInfo[], and the results are appended to states. updateStateAdapter runs even when
        // nothing was added, which shows the no-states dialog. Any parse exception goes to the
        // retry dialog. The loading dialog is dismissed on both the success and the error path.
        DebugLog.logInfo("get states url : ", this.url);

        AppUtils.showLoadingDialog(SalesExeNewRegistrationView.this);

        // A GET Request, will return the result as JSONObject
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {

                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("states response : ", response.toString());

                        // getString throws when the key is missing, which lands in the catch
                        // below.
                        String value = response.getString("GetStatesResult");
                        if (!TextUtils.isEmpty(value)) {
                            JSONArray statesArray = new JSONArray(value);
                            if(statesArray.length() > 0) {
                                Gson gson = new Gson();
                                StateInfo[] stateArr = gson.fromJson(statesArray.toString(), StateInfo[].class);
                                if (stateArr != null && stateArr.length > 0) {
                                    // Appends rather than replaces; this request is issued only
                                    // from onCreate.
                                    states.addAll(Arrays.asList(stateArr));
                                }
                            }
                        }
                        updateStateAdapter();
                    } catch (Exception e) {
                        DebugLog.logInfo("states response exception : ", e.getMessage());
                        showRetryMessage(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("states response error : ", error.getMessage());
            AppUtils.dismissLoadingDialog();
            showRetryMessage(ErrorMessages.getErrorMessage(error,  SalesExeNewRegistrationView.this));
        });

        // Queued on the application-wide Volley queue. Volley delivers both callbacks on the main
        // thread, so they may touch views directly.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Fetch the districts using API and update ui
     * @param url for fetching districts
     */
    private void fetchDistricts(String url) {
        // GetDistrictResult is parsed directly by Gson into District[]. On a parse exception or a
        // network error, the list and spinner are cleared so districts from a previous state
        // cannot remain selectable.
        AppUtils.showLoadingDialog(SalesExeNewRegistrationView.this);

        // A GET Request, will return the result as JSONObject
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {

                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("district response : ", response.toString());

                        String value = response.getString("GetDistrictResult");
                        if (!TextUtils.isEmpty(value)) {
                            Gson gson = new Gson();
                            District[] arr = gson.fromJson(value, District[].class);
                            if(arr != null && arr.length > 0) {
                                // Appends to the list that loadDistrictsForState has already
                                // cleared for this state.
                                districts.addAll(Arrays.asList(arr));
                            }
                        }
                        updateDistrictAdapter();
                    } catch (Exception e) {
                        clearDistricts();
                        DebugLog.logInfo("district response exception : ", e.getMessage());
                        showMessage(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("district response error : ", error.getMessage());
            AppUtils.dismissLoadingDialog();
            clearDistricts();
            showMessage(ErrorMessages.getErrorMessage(error,  SalesExeNewRegistrationView.this));
        });

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * To clear district list and reset state from the controls
     */
    private void clearDistricts() {
        // Does not reset districtName; callers that need that do it themselves.
        districts.clear();
        districtSpinner.setAdapter(null);
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Empty fields get an inline
     * setError, while format problems are shown in an alert dialog. The request is built only
     * after every check passes.
     */
    private void submitRegistration() {
        AppUtils.hideKeyboard(this, registerButton);

        final String enableGpsMessage = "Please enable the GPS Location from the Device Settings";

        // Both values being exactly zero means the delayed location read has not produced anything
        // yet.
        if (latitude == 0.0 && longitude == 0.0) {
            showMessage(enableGpsMessage);
            return;
        }

        String orgName = organizationField.getText().toString().trim();

        if (TextUtils.isEmpty(orgName)) {
            organizationField.setError("Organization Name cannot be Empty.");
            return;
        }

        // Removes every apostrophe, so "St. Mary's" becomes "St. Marys". This happens after the
        // emptiness check.
        orgName = orgName.replaceAll("[']", "");

        String authPerson = personField.getText().toString().trim();
        if (TextUtils.isEmpty(authPerson)) {
            personField.setError("Authorized Person Name cannot be Empty.");
            return;
        }

        String contactNumber = contactField.getText().toString().trim();
        if (TextUtils.isEmpty(contactNumber)) {
            contactField.setError("Contact Number cannot be Empty.");
            return;
        }

        if (TextUtils.isEmpty(contactNumber)) {
            contactField.setError("Contact Number cannot be Empty.");
            return;
        }

        if (!CommonUtils.isPhoneNumber(contactNumber)) {
            showMessage("Please enter valid Contact Number.");
            return;
        }

        String designation = designationField.getText().toString().trim();
        if (TextUtils.isEmpty(designation)) {
            designationField.setError("Designation cannot be empty");
            return;
        }

        String emailId = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(emailId)) {
            emailField.setError("Email ID cannot be Empty.");
            return;
        }

        if (!CommonUtils.isValidEmail(emailId)) {
            showMessage("Please enter valid Email ID.");
            return;
        }

        // Unlike the other fields, the address is not trimmed, so a value of only spaces counts as
        // non-empty.
        String address = addressField.getText().toString();
        if (TextUtils.isEmpty(address)) {
            addressField.setError("Address cannot be Empty.");
            return;
        }

        String pincode = pincodeField.getText().toString().trim();
        if (TextUtils.isEmpty(pincode)) {
            pincodeField.setError("Pincode cannot be Empty.");
            return;
        }

        String students = studentCountField.getText().toString().trim();
        if (TextUtils.isEmpty(students)) {
            studentCountField.setError("Student count cannot be Empty.");
            return;
        }

        // Both images must have been captured or drawn before the payment ID is checked.
        if (photoBytes == null) {
            showMessage("Please upload your photo");
            return;
        }

        if (signatureBytes == null) {
            showMessage("Please upload your Signature");
            return;
        }

        String paymentId = paymentIdField.getText().toString().trim();
        if (TextUtils.isEmpty(paymentId)) {
            paymentIdField.setError("Payment ID cannot be Empty.");
            return;
        }
        // The length check comes first, so substring cannot go out of bounds. For example,
        // "mojo42" passes because the match ignores case, "MOJ" fails on length, and "PAY1234"
        // fails on its prefix.
        if (paymentId.length() < 4 || !paymentId.substring(0, 4).equalsIgnoreCase("MOJO")) {
            showMessage("Please enter the valid Payment ID value");
            return;
        }

            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject header = new JSONObject();

                JSONArray jsonData = new JSONArray();

                // The same current date is used for CreateDate, PostedDate and RevisitDate.
                String liveDate = CommonUtils.formatDateYmdWithDashes(Calendar.getInstance());

                try {
                    header.put("Organizationname", orgName);
                    header.put("OrganizationCode", "");
                    header.put("PrincipleName", authPerson);
                    header.put("PrincipleEmail", emailId);
                    header.put("PrincipleAddress", address);
                    header.put("PrinciplePhoto", Base64.encodeToString(photoBytes, Base64.DEFAULT));
                    header.put("PrincipleSignature", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
                    // JSONObject.put replaces the earlier value for the same key. PrinciplePhoto
                    // and PrincipleSignature therefore end up as empty strings, and the image data
                    // travels only in SchoolPhoto and Signature.
                    header.put("PrinciplePhoto", "");
                    header.put("PrincipleSignature", "");
                    header.put("OrganizationEmal", emailId);
                    header.put("OrganizationAddress", address);
                    header.put("OrganizationPhoto", "");
                    header.put("AuthorisedPersonSignature", "");
                    header.put("AuthorisedPersonContactNo", contactNumber);
                    header.put("AuthorisedPeronName", authPerson);
                    header.put("ContactPersonName", authPerson);
                    header.put("Lat", latitude);
                    header.put("Longt", longitude);
                    header.put("ExecutiveCode", executiveId);
                    header.put("Reason", "");
                    header.put("Visit", "Registration");
                    header.put("Status", "");
                    header.put("CreateDate", liveDate);
                    header.put("PostedDate", liveDate);
                    header.put("StudentCount", students);
                    header.put("P1", 1);// 1
                    header.put("P2", 1);// 1
                    header.put("P3", 0);// 0
                    header.put("P4", 0);// 0
                    header.put("Password", "");
                    header.put("RevisitDate", liveDate);
                    header.put("SchoolPinCode", pincode);
                    header.put("SchoolDistrict", districtName);
                    header.put("SchoolState", stateName);
                    header.put("AuthorisedPersonDesignation", designation);
                    header.put("PaymentBillNo", paymentId);
                    header.put("PaymentStatus", "Pending");
                    header.put("PaymentStatus2", "Pending");
                    // If no state has been selected, selectedState is null and this line throws.
                    // The catch below then reports the exception message.
                    header.put("StateID", selectedState.getId());
                    header.put("SchoolPhoto", Base64.encodeToString(photoBytes, Base64.DEFAULT));
                    header.put("Signature", Base64.encodeToString(signatureBytes, Base64.DEFAULT));

                    // The payload is a one-element array holding this object.
                    jsonData.put(header);

                    HashMap<String, String> map = new HashMap<>();
                    // The array is placed under a single key. The request body is then produced by
                    // parsing map.toString() back into a JSONObject.
                    map.put("EXECUTIVEORGREGSANAPATHI", jsonData.toString());

                    JSONObject obj = new JSONObject(map.toString());
                    postRegistration(obj);

                } catch (Exception e) {
                    // Covers JSONException and any runtime exception raised while building the
                    // payload.
                    showMessage(e.getMessage());
                }

            } else
                showMessage(this.getString(R.string.internet_fail));

    }

    /**
     * To Show Rejection dialogFragment
     */
    private void showRejectedDialog() {
        // Opens the rejection comments dialog with an empty argument, tagged "RejectedView".
        RejectCommentsDialog dialog = RejectCommentsDialog.newInstance("");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        dialog.show(ft, "RejectedView");
    }

    /**
     * A Intent has called to open default camera
     */
    private void captureProfileImage() {
        // Both camera and storage permissions are required; otherwise a permissions dialog is
        // shown instead. Request code 0 is what onActivityResult checks. If no camera app resolves
        // the intent, nothing happens.
        if (!AppUtils.hasCameraPermission(this)||(!AppUtils.hasStoragePermission(this))) {
            DialogUtils.showPermissionsDialog(this);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Applies lighter validation than registration. Email is optional but checked when present, a
     * bad contact number is flagged on the field itself, and designation, pincode, images and
     * payment are not required. Nothing is posted here: a toast is shown and the appointment
     * dialog opens.
     */
    private void submitRevisit() {
        final String spName = organizationField.getText().toString().trim();
        final String authPerson = personField.getText().toString().trim();
        final String contactNumber = contactField.getText().toString().trim();
        final String emailId = emailField.getText().toString().trim();
        final String address = addressField.getText().toString();

        if (TextUtils.isEmpty(spName)) {
            organizationField.setError("Organization Name cannot be Empty.");
            return;
        }

        if (TextUtils.isEmpty(authPerson)) {
            personField.setError("Authorized Person Name cannot be Empty.");
            return;
        }

        if (TextUtils.isEmpty(contactNumber)) {
            contactField.setError("Contact Number cannot be Empty.");
            return;
        }

        if (!CommonUtils.isPhoneNumber(contactNumber)) {
            contactField.setError("Please enter valid Contact Number.");
            return;
        }

        if (emailId.length() > 0 && !CommonUtils.isValidEmail(emailId)) {
            emailField.setError("Please enter valid Email ID.");
            return;
        }

        if (TextUtils.isEmpty(address)) {
            addressField.setError("Address cannot be Empty.");
            return;
        }

        Toast.makeText(SalesExeNewRegistrationView.this, "Revisit Selected", Toast.LENGTH_SHORT).show();

        AppointmentDialog dialog = AppointmentDialog.newInstance("");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        dialog.show(ft, "RevisitView");
    }

    /**
     * Create New Registration
     */
    private void postRegistration(JSONObject params) {
        // Overwrites the shared url with the registration endpoint. The result counts as success
        // only when the first array element's STATUS equals "success", ignoring case. In that case
        // its VALUE is shown as the organization ID; any other outcome shows the generic try-later
        // message.
        AppUtils.showLoadingDialog(this);

        url = config.organisationRegOlUrl;

        DebugLog.logInfo("School Registration Request URL", url);
        DebugLog.logInfo("School Registration Request", "" + params.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> {

                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("School Registration Response", response.toString());

                        // This field is also a string containing a JSON array, so it is parsed a
                        // second time.
                        String resp = response.getString("OanizationRegSenapathiOLResult");

                        JSONArray arr = new JSONArray(resp);
                        if (arr.length() > 0) {
                            JSONObject obj = arr.getJSONObject(0);

                            String status = obj.getString("STATUS");
                            if(!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                                String msg = "Organization registered successfully and Organization ID is " + obj.getString("VALUE");
                                showSuccessDialog(msg);
                                // Returns early so the fallback message below is not shown on top
                                // of the success dialog.
                                return;
                            }
                        }
                        showMessage(getString(R.string.please_try_after_some_time));
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("School Registration error",  "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(ErrorMessages.getErrorMessage(error,  SalesExeNewRegistrationView.this));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // This local params shadows the method parameter; it only sets the JSON content
                // type header.
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Show product list to choose from
     */
    private void showProductPicker() {
        // The dialog reports back to this activity through setListener.
        SelectProductDialogFragment dialog = SelectProductDialogFragment.newInstance(products);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        dialog.setListener(this);
        dialog.show(ft, "Products");
    }

    /**
     * Update district controls after fetching districts data
     */
    private void updateDistrictAdapter() {
        // districtName is reset to empty when a new adapter is set and is filled in again by the
        // district spinner listener. An empty list clears the spinner and shows a no-information
        // message.
        if(districts != null && districts.size() > 0) {
            SpinnerTextAdapter adapter = new SpinnerTextAdapter(SalesExeNewRegistrationView.this, districts);
            districtSpinner.setAdapter(adapter);
            districtName = "";
        }else {
            clearDistricts();
            showMessage(getString(R.string.no_information_available));
        }
    }

    /**
     * Update state controls after fetching states data
     */
    private void updateStateAdapter() {
        // An empty state list leaves the spinner unset and shows the OK dialog.
        if(states != null && states.size() > 0) {

            SpinnerTextAdapter2 adapter = new SpinnerTextAdapter2(SalesExeNewRegistrationView.this, states);
            stateSpinner.setAdapter(adapter);
        } else {
            showRetryMessage(getString(R.string.no_states_available));
        }
    }

    /**
     * Show information message to user
     * @param messageTxt to show the information
     */
    private void showRetryMessage(String messageTxt) {
        // Skips the dialog while the activity is finishing, since showing a dialog on a closing
        // window is not allowed.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, messageTxt, this);
        }
    }

    /**
     * Show information message to user
     * @param messageTxt to show the information
     */
    private void showMessage(String messageTxt) {
        // Uses the same finishing guard as showRetryMessage, but shows a plain alert with no
        // callback.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, messageTxt);
        }
    }

    /**
     * Not cancelable, so only the OK button closes it, and that button also finishes the activity.
     */
    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setNeutralButton(getString(R.string.dialog_ok),
                (dialog, which) -> {
                    dialog.dismiss();
                    closeView();
                });

        builder.show();
    }

    private void closeView() {
        finish();
    }

    /**
     * The drawn signature arrives later through onResult.
     */
    private void pickSignature() {
        DialogUtils.showSignaturePad(this, true, this);
    }

    //------------- [START] OVERRIDE METHODS FROM LISTENERS ----------------------//

    @Override
    public void onOkClicked() {

    }

    /**
     * The two location views do the same thing and both refresh the coordinates.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_location_gps_layout_field:
            case R.id.current_location_gps_select_layout_field:
                fetchCurrentLocation();
                break;

            case R.id.signature_image_field:
                pickSignature();
                break;

            case R.id.profile_image_field:
                AppUtils.hideKeyboard(SalesExeNewRegistrationView.this, registerButton);
                captureProfileImage();
                break;

            case R.id.registration_btn_field:
                submitRegistration();
                break;

            case R.id.select_product_field:
                showProductPicker();
                break;

            case R.id.revisit_btn_field:
                submitRevisit();
                break;

            case R.id.reject_btn_field:
                showRejectedDialog();
                break;

        }
    }

    /**
     * Here we have the signature image bytes
     */
    @Override
    public void onResult(Object data) {
        // Only byte arrays are accepted. signatureBytes is stored before decoding, so bytes that
        // fail to decode still satisfy the signature check even though the preview is not updated.
        if(data == null)
            return;

        if (data instanceof byte[]) {
            signatureBytes = (byte[]) data;
            Bitmap signatureBitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            if (signatureBitmap == null)
                return;
            signatureImage.setImageBitmap(signatureBitmap);
        }
    }

    /**
     * Here we have the profile image bitmap
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The bitmap is scaled first, so both the preview and the uploaded JPEG use the scaled
        // image.
        bitmap = AppUtils.scaleBitmap(bitmap);
        photoBytes = CommonUtils.bitmapToJpegBytes(bitmap);
        profileImage.setImageBitmap(bitmap);
    }

    /**
     * Request code 0 comes from captureProfileImage. The result intent is not read, because the
     * photo was written to imageUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Ignore if the action is cancelled
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Open Image Crop dialog
        if (requestCode == 0) {
            openCropDialog();
        }
    }

    /**
     * Open the image crop fragment dialog
     */
    private void openCropDialog() {
        // Without a file URI there is no image to crop, so a generic message is shown instead.
        if (imageUri == null) {
            showMessage(getString(R.string.please_try_after_some_time));
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog dialog = CropImageDialog.newInstance(imageUri.toString());
        dialog.setCropListener(this);
        dialog.show(ft, "Crop Image");
    }

    private void fillOrganizationName() {
        // targetInfo must be non-null here; onCreate calls this only in that case.
        organizationField.setText(targetInfo.getSchoolName());
    }

    /**
     * Create all controls
     */
    private void bindViews() {
        // Looks up the controls, wires the click and selection listeners, and prepares shared
        // state: products, the location helper, both lists, config, the states url and imageUri.
        organizationField = (EditText) findViewById(R.id.organization_name_field);
        personField = (EditText) findViewById(R.id.authorized_person_name_field);
        contactField = (EditText) findViewById(R.id.contact_number_field);
        emailField = (EditText) findViewById(R.id.email_id_field);
        addressField = (EditText) findViewById(R.id.address_field);
        stateSpinner = (Spinner) findViewById(R.id.state_spinner_field);

        locationText = (TextView) findViewById(R.id.current_location_field);

        profileImage = (ImageView) findViewById(R.id.profile_image_field);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        registerButton = (Button) findViewById(R.id.registration_btn_field);

        designationField = (EditText) findViewById(R.id.designation_field);
        districtSpinner = (Spinner) findViewById(R.id.district_field);
        pincodeField = (EditText) findViewById(R.id.pincode_field);
        studentCountField = (EditText) findViewById(R.id.student_count_field);
        paymentIdField = (EditText) findViewById(R.id.payment_id_field);

        registerButton.setOnClickListener(this);
        signatureImage.setOnClickListener(this);
        profileImage.setOnClickListener(SalesExeNewRegistrationView.this);

        findViewById(R.id.current_location_gps_layout_field).setOnClickListener(this);
        findViewById(R.id.revisit_btn_field).setOnClickListener(this);
        findViewById(R.id.reject_btn_field).setOnClickListener(this);

        TextView tvProduct = (TextView) findViewById(R.id.select_product_field);
        findViewById(R.id.current_location_gps_select_layout_field).setOnClickListener(this);

        // Loaded here so the product picker has data as soon as it is opened.
        products = AppUtils.getProductList(this);

        // This class provides location functionality
        locationHelper = LocationHelper.Companion.create(this);

        // Starts the first location read right after the helper is created, so the coordinates are
        // usually filled in before the user submits.
        fetchCurrentLocation();

        // Created before any adapter is set, so the spinner listeners and fetch callbacks always
        // have a list to use.
        states = new ArrayList<>();
        districts = new ArrayList<>();

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes states because the adapter is built from that list. Android
                // also fires this listener when the adapter is first set, so the first state's
                // districts load automatically.
                selectedState = states.get(position);
                stateName = selectedState.getStateName();
                loadDistrictsForState(selectedState.getId());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int arg2, long arg3) {
                // arg2 is the spinner position, which maps directly into districts.
                District selectedDistrict = districts.get(arg2);
                districtName = selectedDistrict.getDistrict();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvProduct.setText(getString(R.string.mobile_application));

        // Must be set before url is derived from it on the next line and before any district or
        // registration request.
        config = ApiEndpoints.getInstance(this);

        // onCreate passes this url to fetchStates.
        url = config.statesAltUrl;

        // The same URI is reused for every capture, so a new photo overwrites the previous file.
        imageUri = AppUtils.getPhotoFileUri(this);
    }

    /**
     * The state id is appended directly to the district endpoint; for example, id 7 gives
     * districtUrl followed by "7". The spinner, districtName and list are reset before fetching,
     * so a failed request leaves no stale district.
     */
    private void loadDistrictsForState(int id) {
        // Load districts onto the list
        url = config.districtUrl + id;
        DebugLog.logInfo("get districts url : ", url);
        districtSpinner.setAdapter(null);
        districtName = "";
        districts.clear();

        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchDistricts(url);
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

}
