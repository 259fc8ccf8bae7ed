/*
 * Records a payment that an executive collected for an organization. The user types an
 * organization code, which is checked against a web service while typing, chooses the payment
 * purpose and mode, fills in the transaction and contact fields, and attaches a payment-proof
 * photo plus the contact person's and executive's signatures. Images come back through callbacks:
 * the signature pad and image chooser report to onResult, camera and gallery results go through
 * onActivityResult to a crop dialog, and cropped bitmaps arrive in onBitmapLoaded. submitPayment
 * validates the fields in order and packs them, with the device position read from LocationHelper,
 * into a JSON request that it posts. A success reply shows an OK dialog that closes the screen.
 */
package com.britera.sucworld.views;

import android.Manifest.permission;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganisationResponse;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExePaymentsUpdateView extends BasePermissionActivity implements View.OnClickListener, BitmapCallback, LoadListener {

    private EditText mOrganizationCode, mContactPersonName, mContactNo, mAmount, mTransactionId;
    /**
     * Also serves as the validation state: it is cleared on every code edit and filled only by a
     * successful lookup, and submitPayment refuses to send while it is empty.
     */
    private TextView mOrganizationName;
    private ImageView mSignatureImage, mExeSignatureImage, mPaymentImage;
    private Button mSubmitBtn;

    private ApiEndpoints mApiEndpoints;
    /**
     * paymentFor and paymentMode are set by the spinners' selection callbacks and stay null until
     * a spinner reports a selection; executiveId comes from the ExecutiveID extra.
     */
    private String executiveId, paymentFor, paymentMode;
    /**
     * Each array is filled by its own picker, and all three must be non-null before submitPayment
     * sends anything; they are Base64-encoded only when the request is built.
     */
    private byte[] mImageBytes = null, mSignatureImageBytes = null, mExeSignatureImageBytes = null;
    /**
     * Holds whichever came last, the camera photo target or the Uri of a picked gallery image;
     * showCropDialog crops from it and onDestroy hands it to AppUtils.
     */
    private Uri fileUri;
    /**
     * Both stay 0.0 until the delayed read in getLocationDetails has run, and they are sent with
     * whatever values they hold at submit time.
     */
    private double latitude, longitude;
    private LocationHelper locationTracker;
    /**
     * Set in onClick just before the signature pad opens, so onResult knows which signature field
     * the returned bytes belong to.
     */
    private boolean isExecutiveSignature = false;

    private void bindViews() {

        mOrganizationCode = (EditText) findViewById(R.id.organization_code_field);
        mOrganizationName = (TextView) findViewById(R.id.organization_name_field);

        Spinner paymentForSpinner = (Spinner) findViewById(R.id.payment_for_spinner_field);
        Spinner paymentModeSpinner = (Spinner) findViewById(R.id.payment_mode_spinner_field);

        mContactPersonName = (EditText) findViewById(R.id.contact_person_name_field);
        mAmount = (EditText) findViewById(R.id.transaction_payment_amount_field);
        mContactNo = (EditText) findViewById(R.id.contact_no_field);
        mTransactionId = (EditText) findViewById(R.id.payment_mode_transaction_id);
        mSignatureImage = (ImageView) findViewById(R.id.signature_image_field);
        mExeSignatureImage = (ImageView) findViewById(R.id.executive_signature_image_field);
        mPaymentImage = (ImageView) findViewById(R.id.payment_proof_image_field);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn_field);

        mSignatureImage.setOnClickListener(this);
        mExeSignatureImage.setOnClickListener(this);
        mPaymentImage.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        mApiEndpoints = ApiEndpoints.getInstance(this);

        mOrganizationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the shown name, so changing the code voids the previous
                // lookup. A lookup is sent only once the trimmed code has at least 6 characters,
                // and again on each further edit.
                mOrganizationName.setText("");
                mOrganizationName.setVisibility(View.GONE);
                if (s.toString().trim().length() >= 6) {
                    validateOrganization(s.toString().trim());
                }
            }
        });

        String[] paymentArray = getResources().getStringArray(R.array.payment_items);
        ArrayList<String> paymentForList = new ArrayList<String>();
        Collections.addAll(paymentForList, paymentArray);

        // The adapter and listener are installed only when the resource array has items; with an
        // empty array the spinner stays empty and paymentFor stays null.
        if (paymentArray.length > 0) {
            TextArrayAdapter arrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, (java.util.List) paymentForList);
            paymentForSpinner.setAdapter(arrayAdapter);
            paymentForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    paymentFor = parent.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        String[] paymentModeArray = getResources().getStringArray(R.array.payment_mode_items);
        if (paymentModeArray.length > 0) {
            ArrayList<String> paymentModeList = new ArrayList<String>(paymentModeArray.length);
            Collections.addAll(paymentModeList, paymentModeArray);
            TextArrayAdapter arrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, (java.util.List) paymentModeList);
            paymentModeSpinner.setAdapter(arrayAdapter);
            paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    paymentMode = parent.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Gives fileUri an initial value; launchCamera replaces it with a fresh Uri before each
        // capture.
        fileUri = AppUtils.getPhotoFileUri(this);
    }

    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = AppUtils.getPhotoFileUri(this);
        // With EXTRA_OUTPUT the camera app writes the photo to fileUri, which is why
        // onActivityResult reads nothing from the result Intent for request code 0.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // resolveActivity returns null when no app can take the picture, and then nothing is
        // launched.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 0);
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // Request code 1 marks a gallery pick in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * The permission is checked at the moment of use, because the grant callback for request code
     * 100 does not launch the camera.
     */
    private void checkCameraPermission() {
        if (AndroidUtils.INSTANCE.hasCameraPermission(this))
            launchCamera();
        else
            showError(getString(R.string.camera_run_time_permission_not_granted));
    }

    private void showError(String message) {
        // The isFinishing check keeps dialogs from being attached to an activity that is closing,
        // for example after the success dialog's OK.
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    private void showSuccess(String message) {
        // The OK dialog reports back through onOkClicked, which closes the screen.
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * The reply is a JSON array in text form, and only the first element's STATUS is read. For
     * example, [{"STATUS":"Success","VALUE":"Saved"}] shows "Saved" in the OK dialog because the
     * comparison ignores case. Any other status, a blank status or an empty array shows the retry
     * message, and a parse exception shows its own message.
     */
    private void parsePaymentResponse(String response) {
        try {
            JSONArray array = new JSONArray(response);
            if (array.length() > 0) {
                JSONObject object = array.getJSONObject(0);
                String status = object.getString("STATUS");
                if (!TextUtils.isEmpty(status)) {
                    if (status.equalsIgnoreCase("success"))
                        showSuccess(object.getString("VALUE"));
                    else
                        showError(getString(R.string.please_try_after_some_time));
                } else
                    showError(getString(R.string.please_try_after_some_time));
            } else
                showError(getString(R.string.please_try_after_some_time));

        } catch (Exception ex) {
            showError(ex.getMessage());
        }
    }

    private void showCropDialog() {

        // No crop can start without a source Uri, for instance when a gallery result carried no
        // data Uri.
        if (fileUri == null) {
            showError(getString(R.string.please_try_after_some_time));
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        CropImageDialog cropImageDialog = CropImageDialog.newInstance(fileUri.toString());
        // Registers this activity as the crop dialog's listener.
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(ft, "Crop Image");
    }

    /**
     * Starts the location services and reads the position once after one second.
     */
    private void getLocationDetails() {
        locationTracker.initServices();
        final Handler handler = new Handler();
        // A position that becomes available later is picked up only if this method runs again,
        // which onPermissionsGranted does for request code 100.
        handler.postDelayed(() -> {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
        }, 1000);
    }

    private void validateOrganization(String ocode) {
        // The trimmed code is appended to the endpoint base without encoding; the response handler
        // compares against this exact URL string.
        String requestUrl = mApiEndpoints.mOrganisationByIdWebServiceUrl + ocode;
        if (NetworkUtils.isNetworkAvailable(this))
            getOrganisation(requestUrl);
        else
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
    }

    private void getOrganisation(String requestUrl) {
        DebugLog.logInfo("Get Organization Details Request URL ", requestUrl);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest sRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                response -> {
                    // Example: typing ABC1234 sends lookups for ABC123 and then ABC1234. If the
                    // ABC123 reply arrives last, its URL no longer matches the field, so after the
                    // loading dialog is dismissed that reply is ignored.
                    AppUtils.dismissLoadingDialog();
                    // An answer for a code that has since been edited is dropped.
                    if (!requestUrl.equals(mApiEndpoints.mOrganisationByIdWebServiceUrl + mOrganizationCode.getText().toString().trim())) {
                        return;
                    }
                    DebugLog.logInfo("Get Organization Details Response ", response.toString());
                    Gson parser = new Gson();
                    // The reply is parsed twice: first into OrganisationResponse, whose
                    // OrganisationByIdResult holds JSON text, and then that text into a
                    // SchoolProfile2 array, of which only the first entry is shown.
                    OrganisationResponse pResponse = parser.fromJson(response.toString(),
                            OrganisationResponse.class);
                    if (pResponse != null) {
                        SchoolProfile2[] profiles = parser.fromJson(pResponse.getOrganisationByIdResult(),
                                SchoolProfile2[].class);
                        if (profiles != null && profiles.length > 0) {
                            showOrganizationName(profiles[0]);
                            return;
                        }
                    }
                    // Reached when the reply yields no profiles; clearing the name keeps
                    // submitPayment blocked.
                    DialogUtils.showAlert(this, getString(R.string.organization_code_error));
                    mOrganizationName.setText("");
                    mOrganizationName.setVisibility(View.GONE);
                },
                error -> {
                    AppUtils.dismissLoadingDialog();
                    // A network failure also clears the name, so the code has to be edited again
                    // to retry the lookup.
                    mOrganizationName.setText("");
                    mOrganizationName.setVisibility(View.GONE);
                    DialogUtils.showAlert(this, getString(R.string.webservice_error_found));
                }
        );
        SucApplicationController.getInstance().addToRequestQueue(sRequest);
    }

    private void showOrganizationName(SchoolProfile2 profile) {
        mOrganizationName.setVisibility(View.VISIBLE);
        mOrganizationName.setText(profile.getOrganizationName());
    }

    private void submitPayment() {
        // The checks stop at the first failing field, in screen order, so the user sees one error
        // at a time. Text problems are flagged on the field itself, and a missing image raises an
        // alert.
        AppUtils.hideKeyboard(ExePaymentsUpdateView.this, mSubmitBtn);

        if (TextUtils.isEmpty(mOrganizationName.getText().toString())) {
            mOrganizationCode.setError("Please enter valid Organization Code");
            return;
        }

        String transactionId = mTransactionId.getText().toString().trim();
        if (TextUtils.isEmpty(transactionId)) {
            mTransactionId.setError("Transaction ID cannot be empty");
            return;
        }

        String amount = mAmount.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            mAmount.setError("Transaction Amount cannot be empty");
            return;
        }

        String contactName = mContactPersonName.getText().toString().trim();
        if (TextUtils.isEmpty(contactName)) {
            mContactPersonName.setError("Contact Name cannot be empty");
            return;
        }

        String contactNo = mContactNo.getText().toString().trim();
        if (TextUtils.isEmpty(contactNo)) {
            mContactNo.setError("Contact Number cannot be empty");
            return;
        } else if (!CommonUtils.isPhoneNumber(contactNo)) {
            showError("Please enter valid Contact Number");
            return;
        }

        if (mImageBytes == null) {
            showError("Please enter payment proof");
            return;
        }

        if (mSignatureImageBytes == null) {
            showError("Please upload Contact Person Signature");
            return;
        }

        if (mExeSignatureImageBytes == null) {
            showError("Please upload the Executive Signature");
            return;
        }

        String message = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Convert To Request Format
            JSONArray requestArray = new JSONArray();
            JSONObject requestObject = new JSONObject();
            Calendar calendar = Calendar.getInstance();
            // The timestamp is taken from the device clock at the moment of submission.
            String dateTime = CommonUtils.formatDateTimeYmdHms(calendar);

            try {
                requestObject.put("OCODE", mOrganizationCode.getText().toString().trim());
                requestObject.put("EXECUTIVEID", executiveId);
                requestObject.put("PAYMENTBYNAME", contactName);
                requestObject.put("PAYMENTFOR", paymentFor);
                requestObject.put("PAYMENTMODE", paymentMode);
                requestObject.put("TRANSACTIONID", transactionId);
                requestObject.put("CONTACTNO", contactNo);
                // COLLECTEDFROM repeats the executive id.
                requestObject.put("COLLECTEDFROM", executiveId);
                // Coordinates are sent as strings: a latitude of 12.97 becomes "12.97", and a
                // position that was never read is sent as "0.0".
                requestObject.put("LATITUDE", latitude + "");
                requestObject.put("LONGITUDE", longitude + "");
                requestObject.put("DATETIME", dateTime);
                requestObject.put("AMOUNT", amount);
                requestObject.put("RECIEPTNO", "");
                requestObject.put("SIGNATURE", Base64.encodeToString(mSignatureImageBytes, Base64.DEFAULT));
                requestObject.put("TAKEPHOTO", Base64.encodeToString(mImageBytes, Base64.DEFAULT));
                requestObject.put("SIGNATUREEXECUTIVE", Base64.encodeToString(mExeSignatureImageBytes, Base64.DEFAULT));
                requestArray.put(requestObject);

                // The serialized array is placed under PAYMENTDETAILS, and the map's text form is
                // then parsed into the JSONObject that postPaymentDetails sends.
                Map<String, Object> requestMap = new HashMap<String, Object>();
                requestMap.put("PAYMENTDETAILS", requestArray.toString());
                requestObject = new JSONObject(requestMap.toString());
                postPaymentDetails(requestObject);
                // Returning here skips the error dialog at the end, which is reached only with an
                // exception message or the offline message.
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else
            message = getString(R.string.internet_fail);
        showError(message);
    }

    private void postPaymentDetails(JSONObject requestObject) {
        DebugLog.logInfo("payment updates url : ",mApiEndpoints.mPaymentDetailsAlternate);
        DebugLog.logInfo("payment updates request",requestObject.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest sRequest = new JsonObjectRequest(Request.Method.POST, mApiEndpoints.mPaymentDetailsAlternate, requestObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("payment updates Response", response.toString());
                        // The payload under PAYMENTDETAILSResult is JSON text handed to
                        // parsePaymentResponse; if the key is missing, getString throws and its
                        // message is shown.
                        if (!TextUtils.isEmpty(response.toString())) {
                            parsePaymentResponse(response.getString("PAYMENTDETAILSResult"));
                        } else
                            showError(getString(R.string.please_try_after_some_time));
                    } catch (Exception ex) {
                        showError(ex.getMessage());
                    }
                },
                error -> {
                    AppUtils.dismissLoadingDialog();
                    showError(getString(R.string.webservice_error_found));
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(sRequest);
    }

    private void closeScreen() {
        finish();
    }

    private void pickPaymentProof() {
        DialogUtils.showImageChooser(this, this);
    }

    private void pickContactSignature() {
        DialogUtils.showSignaturePad(this, true, this);
    }

    private void pickExecutiveSignature() {
        DialogUtils.showSignaturePad(this, false, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Request code 100 is the one onCreate uses. The tracker check skips a grant that is
        // reported before onCreate has created the tracker.
        if (requestCode == 100 && locationTracker != null)
            getLocationDetails();
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object) {
        // Two kinds of result arrive here: byte arrays from the signature pad and the strings
        // "camera" or "gallery" from the image chooser; anything else is ignored.
        if (object == null)
            return;
        if (object instanceof byte[]) {
            Bitmap signatureBitmap;
            if (isExecutiveSignature) {
                // The bytes are stored before they are decoded, so if decoding returns null they
                // stay set and only the preview is left unchanged.
                mExeSignatureImageBytes = (byte[]) object;
                signatureBitmap = CommonUtils.decodeBitmapBytes(mExeSignatureImageBytes);
                if (signatureBitmap == null)
                    return;
                mExeSignatureImage.setImageBitmap(signatureBitmap);
            } else {
                mSignatureImageBytes = (byte[]) object;
                signatureBitmap = CommonUtils.decodeBitmapBytes(mSignatureImageBytes);
                if (signatureBitmap == null)
                    return;
                mSignatureImage.setImageBitmap(signatureBitmap);
            }
        } else if (object instanceof String) {
            String result = (String) object;
            if (result.equalsIgnoreCase("camera"))
                checkCameraPermission();
            else if (result.equalsIgnoreCase("gallery"))
                openGallery();
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The cropped image is scaled first, and the JPEG bytes of the scaled bitmap are what
        // submitPayment Base64-encodes as TAKEPHOTO.
        bitmap = AppUtils.scaleBitmap(bitmap);
        mImageBytes = CommonUtils.bitmapToJpegBytes(bitmap);
        mPaymentImage.setImageBitmap(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera or gallery results are ignored, leaving any earlier proof image in
        // place.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // For a gallery pick, the chosen image's Uri replaces fileUri so that the crop
                // dialog reads it instead of the camera file.
                fileUri = data.getData();
                // falls through: the picked image is cropped like a camera photo
            case 0:
                showCropDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signature_image_field:
                isExecutiveSignature = false;
                pickContactSignature();
                break;
            case R.id.executive_signature_image_field:
                isExecutiveSignature = true;
                pickExecutiveSignature();
                break;
            case R.id.payment_proof_image_field:
                pickPaymentProof();
                break;
            case R.id.submit_btn_field:
                submitPayment();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_payment_updates_view);
        DebugLog.logInfo("Activity", "ExePaymentsUpdateView");

        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }

        // Request code 100; onPermissionsGranted only restarts the location services, so the camera
        // permission is checked again when the camera is chosen.
        requestPermissionsIfNeeded(new String[]{permission.CAMERA, permission.READ_EXTERNAL_STORAGE,
                        permission.ACCESS_FINE_LOCATION},
                R.string.runtime_permissions_txt,
                100);
        // The tracker is created after the permission request, and getLocationDetails starts it at
        // once, whatever the outcome of that request.
        locationTracker = LocationHelper.Companion.create(this);
        getLocationDetails();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the last camera or gallery Uri to AppUtils when the screen is destroyed.
        AppUtils.onUriReceived(ExePaymentsUpdateView.this, fileUri);
        if (locationTracker != null)
            locationTracker.disconnect();
    }
}
