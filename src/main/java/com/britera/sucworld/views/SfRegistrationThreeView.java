/*
 * Collects a franchise registration form, checks it, and posts it as JSON. The form holds personal
 * details, a state and district picked from server lists, an ID number, two images and a drawn
 * signature. onCreate binds the views, reads the mobile number passed in, installs listeners and
 * downloads the state list. Choosing a state clears and refetches the districts, and choosing a
 * district sets districtName, which submitForm treats as proof that a district was picked. An
 * image tap records the active image slot in imageTarget; the camera or gallery result then goes
 * through a crop dialog into onBitmapLoaded, while the signature pad sends bytes to onResult.
 * After a successful post the success dialog's success_message result leads home with the task
 * cleared.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.ItemTitleComparator;
import com.britera.sucworld.comparators.RecordLabelComparator;
import com.britera.sucworld.models.District;
import com.britera.sucworld.models.StateInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerTextAdapter;
import com.britera.sucworld.views.customui.adapters.SpinnerTextAdapter2;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity serves as its own click listener, dialog listener and bitmap callback, so every
 * dialog and chooser it opens reports back through onResult, onOkClicked or onBitmapLoaded on this
 * same instance.
 */
public class SfRegistrationThreeView extends Activity implements View.OnClickListener, LoadListener, BitmapCallback {

    /**
     * Request code for the gallery pick. onActivityResult uses it to tell a gallery result apart
     * from REQUEST_CAMERA (0) and ignores any other code.
     */
    private static final int SELECT_PICTURE = 1;

    private static final int REQUEST_CAMERA = 0;

    /**
     * Values for imageTarget. The signature has no value here because it arrives as bytes through
     * onResult, not through onBitmapLoaded.
     */
    private static final int AADHAR_IMAGE_TARGET = 0;

    private static final int PHOTO_IMAGE_TARGET = 1;

    /**
     * Read from the MobileNumber extra that SfRegistrationTwoView sets. It stays null if the
     * activity was started without extras, and it is sent to the server unchanged.
     */
    private String mobileNumber;

    private List<StateInfo> states;

    private List<District> districts;

    /**
     * Set by the spinner listeners. submitForm reads only their ids.
     */
    private StateInfo selectedState;

    private District selectedDistrict;

    /**
     * The two photo arrays hold JPEG bytes of the scaled images, and the signature array holds the
     * signature pad's bytes. Each stays null until provided, and submitForm refuses to send while
     * any of them is null.
     */
    private byte[] aadharBytes;

    private byte[] photoBytes;

    private byte[] signatureBytes;

    /**
     * The image to crop: the camera's output file, or, after a gallery pick, the returned content
     * URI.
     */
    private Uri imageUri;

    /**
     * -1 matches neither target constant, so onBitmapLoaded drops a bitmap that arrives before any
     * image has been tapped.
     */
    private int imageTarget = -1;

    private ApiEndpoints apiConfig;

    /**
     * An empty string means no district is chosen. It is reset whenever the district list is
     * reloaded or refilled, and only the district spinner listener sets it.
     */
    private String districtName;

    /**
     * These fields are filled by the generated view binder during ButterKnife.bind in onCreate.
     * They are package-visible because that binder assigns them directly.
     */
    @BindView(R.id.name_field)

    EditText mNameField;

    @BindView(R.id.email_id_field)

    EditText mEmailIdField;

    @BindView(R.id.franchise_location_field)

    EditText mFranchiseLocationField;

    @BindView(R.id.address_field)

    EditText mAddressField;

    @BindView(R.id.pin_code_field)

    EditText mPinCodeField;

    @BindView(R.id.state_spinner_field)

    Spinner mStateSpinnerField;

    @BindView(R.id.district_spinner_field)

    Spinner mDistrictSpinnerField;

    @BindView(R.id.highest_qualification_field)

    EditText mHighestQualificationField;

    @BindView(R.id.aadhaar_number_field)

    EditText mAadharNoField;

    @BindView(R.id.aadhaar_photo_image_field)

    ImageView mAadharImageField;

    @BindView(R.id.photo_image_field)

    ImageView mPhotoImageField;

    @BindView(R.id.signature_image_field)

    ImageView mSignatureImageField;

    @BindView(R.id.submit_btn_field)

    Button mSubmitBtnField;

    private void openPhotoChooser () {
        // Set before the chooser opens so that the bitmap returned later is stored as the photo
        // and not as the ID image.
        imageTarget = PHOTO_IMAGE_TARGET;
        DialogUtils.showImageChooser(this, this);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh output URI is created for each capture and kept in the field. The camera result
        // carries no data, so onActivityResult crops from imageUri.
        imageUri = AppUtils.getPhotoFileUri(this);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The capture starts only when some app can handle the intent; otherwise the tap does
        // nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent,"Complete action using"), SELECT_PICTURE);
        } catch (ActivityNotFoundException ex) {
            //if device has no gallery app
        }
    }

    /**
     * onOkClicked closes this screen.
     */
    @Override
    public void onOkClicked() {
        finishActivity();
    }

    @Override
    public void onResult(Object result) {
        if(result == null)
            return;
        // Results from several dialogs arrive here and are told apart by type. Bytes come from the
        // signature pad; strings name a chooser action or acknowledge the success dialog. Strings
        // are matched ignoring case, and an empty or unknown string is ignored.
        if(result instanceof byte[]) {
            signatureBytes = (byte[]) result;
            // The signature is kept at its original size, unlike the two photos.
            Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            mSignatureImageField.setImageBitmap(bitmap);
        }
        else if(result instanceof String) {
            String action = (String) result;
            if(!TextUtils.isEmpty(action)) {
                if(action.equalsIgnoreCase("camera")) {
                    openCamera();
                }
                else if(action.equalsIgnoreCase("gallery")) {
                    openGallery();
                }
                else if(action.equalsIgnoreCase("success_message")) {
                    goToHome();
                }
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if(bitmap != null) {
            // The stored JPEG comes from the scaled copy, while the ImageView shows the full
            // bitmap. The upload size therefore depends on AppUtils.scaleBitmap, not on what is
            // displayed.
            Bitmap scaledBitmap = AppUtils.scaleBitmap(bitmap);
            if(imageTarget == PHOTO_IMAGE_TARGET) {
                photoBytes = CommonUtils.bitmapToJpegBytes(scaledBitmap);
                mPhotoImageField.setImageBitmap(bitmap);
            }
            else if(imageTarget == AADHAR_IMAGE_TARGET) {
                aadharBytes = CommonUtils.bitmapToJpegBytes(scaledBitmap);
                mAadharImageField.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. A camera result reads nothing from data, since the
        // picture was written to imageUri; a gallery result replaces imageUri with the picked URI.
        // Both then open the crop dialog, and unknown request codes return before it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    break;
                case SELECT_PICTURE:
                    Uri selectedImageUri = data.getData();
                    imageUri = selectedImageUri;
                    break;
                default:
                    return;
            }
            showCropDialog();
        }
    }

    private void finishActivity () {
        this.finish();
    }

    private void clearDistricts() {
        // Emptying the list and removing the adapter keeps the spinner positions in step with the
        // list, so no stale district can be selected.
        districts.clear();
        mDistrictSpinnerField.setAdapter(null);
        showErrorMessage(getString(R.string.no_information_available));
    }

    private void populateDistrictSpinner () {
        if(districts != null && districts.size() > 0) {
            // The list is sorted in place before the adapter is built from it. The position passed
            // to the district listener therefore indexes the sorted list correctly.
            Collections.sort(districts, new ItemTitleComparator());
            SpinnerTextAdapter spinnerAdapter = new SpinnerTextAdapter (this, districts);
            mDistrictSpinnerField.setAdapter(spinnerAdapter);
            // Reset so that the form can't be submitted until the spinner reports a district
            // selection from this new list.
            districtName = "";
        } else {
            clearDistricts();
        }
    }

    private void fetchDistricts (String url) {
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("district response : ",  response.toString());
                            // The district array arrives as a JSON string inside
                            // GetDistrictResult, so Gson parses it a second time. An empty string
                            // still reaches populateDistrictSpinner, which clears the spinner and
                            // shows the no-information message.
                            String responseString = response.getString("GetDistrictResult");
                            if(!TextUtils.isEmpty(responseString)) {
                                Gson jsonParser = new Gson();
                                District[] list = jsonParser.fromJson(responseString, District[].class);
                                if(list != null && list.length > 0) {
                                    for(int i = 0; i < list.length; i++) {
                                        // This local name shadows the field, hence the qualified
                                        // SfRegistrationThreeView.this.districts. Items are
                                        // appended, which relies on loadDistricts having cleared
                                        // the list first.
                                        District districts = list[i];
                                        SfRegistrationThreeView.this.districts.add(districts);
                                    }
                                }
                            }
                            populateDistrictSpinner();
                        }
                        catch (Exception e) {
                            // A missing GetDistrictResult key or unparsable JSON ends up here, and
                            // the spinner keeps no adapter because loadDistricts removed it.
                            DebugLog.logInfo("district response exception : ", e.getMessage());
                            e.printStackTrace();
                            showErrorMessage(e.getMessage());
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("district response error : ", error.getMessage());
                        AppUtils.dismissLoadingDialog();
                        clearDistricts();
                        String errorMessage = ErrorMessages.getErrorMessage(error, SfRegistrationThreeView.this);
                        showErrorMessage(errorMessage);
                    }
                });
        // Volley runs the request asynchronously and calls the listeners above later on the main
        // thread.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void loadDistricts(int stateId) {
        // The state id is appended directly to the base URL; for example, id 7 gives districtUrl
        // followed by 7.
        String url = apiConfig.districtUrl + stateId;
        DebugLog.logInfo("get districts url : ", url);
        // Old districts are removed before the request. A failed or offline load therefore leaves
        // no district to select and districtName empty, which blocks submitting.
        mDistrictSpinnerField.setAdapter(null);
        districtName = "";
        districts.clear();
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchDistricts(url);
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void populateStateSpinner () {
        if(states != null && states.size() > 0) {
            // Sorted in place before the adapter is built, so the position in the state listener
            // maps onto the same order.
            Collections.sort(states, new RecordLabelComparator());
            SpinnerTextAdapter2 spinnerAdapter = new SpinnerTextAdapter2(this, states);
            mStateSpinnerField.setAdapter(spinnerAdapter);
        } else {
            // Info messages use the OK dialog with this activity as listener, and onOkClicked
            // finishes the screen, so an empty state list closes it.
            showInfoMessage(getString(R.string.no_states_available));
        }
    }

    private void setupListeners () {
        mAadharImageField.setOnClickListener(this);
        mSignatureImageField.setOnClickListener(this);
        mPhotoImageField.setOnClickListener(this);
        mSubmitBtnField.setOnClickListener(this);
        // Gives imageUri a starting value; openCamera replaces it for each capture.
        imageUri = AppUtils.getPhotoFileUri(this);
        apiConfig = ApiEndpoints.getInstance(this);

        // The lists are created here, before onCreate calls fetchStates, because the fetch
        // callbacks and the spinner listeners add to and read from them.
        states = new ArrayList<>();
        districts = new ArrayList<>();

        mStateSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any state selection, including one reported after the adapter is set, starts a
                // new district fetch.
                selectedState = states.get(position);
                loadDistricts(selectedState.getId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        mDistrictSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the sorted districts list, which is the same list the
                // adapter was built from.
                selectedDistrict = districts.get(position);
                districtName = selectedDistrict.getDistrict();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    private void goToHome() {
        // LogoutCalled is passed as true to the home screen. The two flags start it in a fresh
        // task and remove the existing stack, including these registration screens.
        Intent homeIntent = new Intent(this, HomeScreenView.class);
        homeIntent.putExtra("LogoutCalled", true);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aadhaar_photo_image_field:
                openAadharChooser();
                break;
            case R.id.photo_image_field:
                openPhotoChooser();
                break;
            case R.id.signature_image_field:
                openSignatureChooser();
                break;
            case R.id.submit_btn_field:
                submitForm();
                break;
            default:
                break;
        }
    }

    private void showErrorMessage (String message) {
        // Skips the alert while the activity is finishing, so no dialog is shown over a closing
        // screen.
        if(!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    private void showInfoMessage (String message) {
        if(!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    private void showSuccessMessage(String message) {
        DialogUtils.showSuccessDialog(this, message, this);
    }

    /**
     * Checking stops at the first failure. An empty text field gets an inline error; a bad email,
     * a missing district, a wrong ID length or a missing image gets an alert. Values are trimmed,
     * so input made only of spaces counts as empty.
     */
    private void submitForm() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        String name = mNameField.getText().toString().trim();
        if(TextUtils.isEmpty(name)) {
            mNameField.setError(getString(R.string.name_cannot_be_empty));
            return;
        }
        String email = mEmailIdField.getText().toString().trim();
        if(TextUtils.isEmpty(email)) {
            mEmailIdField.setError(getString(R.string.email_id_cannot_be_empty));
            return;
        }
        if (!CommonUtils.isValidEmail(email)) {
            showErrorMessage(getString(R.string.enter_valid_email_id));
            return;
        }
        String franchiseLocation = mFranchiseLocationField.getText().toString().trim();
        if(TextUtils.isEmpty(franchiseLocation)) {
            mFranchiseLocationField.setError(getString(R.string.franchise_location_cannot_be_empty));
            return;
        }
        String address = mAddressField.getText().toString().trim();
        if(TextUtils.isEmpty(address)) {
            mAddressField.setError(getString(R.string.address_cannot_be_empty));
            return;
        }
        String pinCode = mPinCodeField.getText().toString().trim();
        if(TextUtils.isEmpty(pinCode)) {
            mPinCodeField.setError(getString(R.string.pincode_cannot_be_empty));
            return;
        }
        // districtName serves as the district check. It is non-empty only after the district
        // listener has also set selectedDistrict, which the request below dereferences.
        if(TextUtils.isEmpty(districtName)) {
            showErrorMessage(getString(R.string.district_cannot_be_empty));
            return;
        }
        String qualification = mHighestQualificationField.getText().toString().trim();
        if(TextUtils.isEmpty(qualification)) {
            mHighestQualificationField.setError(getString(R.string.highest_qualification_cannot_be_empty));
            return;
        }
        String aadharNo = mAadharNoField.getText().toString().trim();
        if(TextUtils.isEmpty(aadharNo)) {
            mAadharNoField.setError(getString(R.string.aadhar_no_cannot_be_empty));
            return;
        }
        // Only the length is checked here. Exactly 12 characters pass; for example, an entry of 11
        // or 13 characters is rejected.
        if(aadharNo.length() != 12) {
            showErrorMessage(getString(R.string.please_enter_valid_aadhaar_no));
            return;
        }
        //now see if aadhar card, photo and signature are captured or imported
        if(aadharBytes == null) {
            showErrorMessage(getString(R.string.please_upload_aadhar));
            return;
        }
        if(photoBytes == null) {
            showErrorMessage(getString(R.string.please_upload_profile_image));
            return;
        }
        if(signatureBytes == null) {
            showErrorMessage(getString(R.string.signature_error));
            return;
        }
        //now as all data in place, send request to server
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The server receives ids for the district and state rather than their names, and
                // the three images as Base64 text.
                jsonRequest.put("Mode", 1);
                jsonRequest.put("OrgaizationCode", "");
                jsonRequest.put("FranchiserName", name);
                jsonRequest.put("FranchiserAddress", address);
                jsonRequest.put("FranchiserEmail", email);
                jsonRequest.put("FranchiserLocationName", franchiseLocation);
                jsonRequest.put("FranchiserPincode", pinCode);
                jsonRequest.put("FranchiserDistrict", selectedDistrict.getId());
                jsonRequest.put("FranchiserState", selectedState.getId());
                jsonRequest.put("FranchiserMobileNo", mobileNumber);
                jsonRequest.put("FranchiserQualification", qualification);
                jsonRequest.put("FranchiserAdharNumber", aadharNo);
                jsonRequest.put("ReferedByName", "");
                jsonRequest.put("ReferedByCode", "");
                jsonRequest.put("CreatedBy", "");
                jsonRequest.put("ModifiedBy", "");
                jsonRequest.put("FranchiserSignaturePhoto", CommonUtils.encodeBytesBase64(signatureBytes));
                jsonRequest.put("FranchiserAdharCardPhoto", CommonUtils.encodeBytesBase64(aadharBytes));
                jsonRequest.put("FranchiserPhoto", CommonUtils.encodeBytesBase64(photoBytes));
                // The single object is wrapped in an array and placed under the Franchise key to
                // build the body passed to postSubmission.
                jsonArray.put(jsonRequest);
                Map<String, String> map = new HashMap<>();
                map.put("Franchise", jsonArray.toString());
                JSONObject req = new JSONObject(map.toString());
                postSubmission(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    private void postSubmission(JSONObject jsonRequest) {
        DebugLog.logInfo("submit sales franchise URL ",  apiConfig.franchiseUrl);
        DebugLog.logInfo("submit sales franchise request ",  jsonRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest submitRequest = new JsonObjectRequest
                (Request.Method.POST, apiConfig.franchiseUrl, jsonRequest,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Both listeners dismiss the loading dialog before doing anything
                                // else, so it closes whether the call succeeds, fails or throws
                                // while parsing.
                                AppUtils.dismissLoadingDialog();
                                try {
                                    DebugLog.logInfo("submit sales franchise Response ",  response.toString());
                                    // FranchiseResult holds status text that
                                    // CommonUtils.parseStatusResponse turns into a key/value pair.
                                    // Only a key equal to success, ignoring case, counts as
                                    // accepted; any other key gets the try-again message.
                                    String responseString = response.getString("FranchiseResult");
                                    String status = CommonUtils.parseStatusResponse(SfRegistrationThreeView.this, responseString).getKey();
                                    if(status.equalsIgnoreCase("success")) {
                                        // The success dialog is given this activity as listener,
                                        // and onResult turns its success_message result into the
                                        // trip home.
                                        showSuccessMessage(SfRegistrationThreeView.this.getString(R.string.sales_franchise_success_message));
                                    }
                                    else {
                                        showErrorMessage(SfRegistrationThreeView.this.getString(R.string.please_try_after_some_time));
                                    }
                                } catch (Exception e) {
                                    DebugLog.logInfo("submit sales franchise Response exception ",  response.toString());
                                    showErrorMessage(e.getMessage());
                                }
                            }
                        }
                        , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("submit sales franchise Response error",  ""+error);
                        AppUtils.dismissLoadingDialog();
                        String errorMessage = ErrorMessages.getErrorMessage(error, SfRegistrationThreeView.this);
                        showErrorMessage(errorMessage);
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(submitRequest);
    }

    private void fetchStates() {
        DebugLog.logInfo("get states url : ", apiConfig.statesAltUrl);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, apiConfig.statesAltUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("states response : ", response.toString());
                            // As with districts, the states arrive as a JSON string inside
                            // GetStatesResult and are parsed again with Gson. They are appended to
                            // states, which is empty here because fetchStates runs only from
                            // onCreate.
                            String responseString = response.getString("GetStatesResult");
                            if(!TextUtils.isEmpty(responseString)) {
                                Gson jsonParser = new Gson();
                                StateInfo[] list = jsonParser.fromJson(responseString, StateInfo[].class);
                                if(list != null && list.length > 0) {
                                    for(int i = 0; i < list.length; i++) {
                                        StateInfo stateInfo = list[i];
                                        states.add(stateInfo);
                                    }
                                }
                            }
                            populateStateSpinner();
                        }
                        catch (Exception e) {
                            DebugLog.logInfo("states response exception : ", e.getMessage());
                            // Failures use the info dialog, whose OK closes this screen; without
                            // states, no district can be picked.
                            showInfoMessage(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("states response error : ", error.getMessage());
                        AppUtils.dismissLoadingDialog();
                        String errorMessage = ErrorMessages.getErrorMessage(error, SfRegistrationThreeView.this);
                        showInfoMessage(errorMessage);
                    }
                });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void openSignatureChooser () {
        // The signature pad replies with bytes through onResult. imageTarget is left unchanged
        // because signatures don't pass through onBitmapLoaded.
        DialogUtils.showSignaturePad(this, false, this);
    }

    private void openAadharChooser () {
        imageTarget = AADHAR_IMAGE_TARGET;
        DialogUtils.showImageChooser(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_registration_three_view);
        // Binding must come before setupListeners, which attaches listeners to the bound views.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SfRegistrationThreeView");
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Read for the submit request; a missing extra leaves mobileNumber null.
            mobileNumber = bundle.getString("MobileNumber");
        }
        setupListeners();
        // When offline, the info dialog is shown, and its OK closes the screen.
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchStates();
        } else {
            showInfoMessage(getString(R.string.internet_fail));
        }
    }

    private void showCropDialog() {
        // imageUri is null when a gallery result came back without a URI. In that case an error is
        // shown instead of the crop dialog.
        if (imageUri != null) {
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            CropImageDialog cropImageDialog = CropImageDialog.newInstance(imageUri.toString());
            // This activity is passed as the crop listener, and its onBitmapLoaded stores the
            // bitmap under the current imageTarget.
            cropImageDialog.setCropListener(this);
            cropImageDialog.show(fragmentTransaction, "Crop Image");
        } else {
            showErrorMessage(getString(R.string.please_try_after_some_time));
        }
    }
}
