/*
 * Registers a new organization from the login screen and collects the registration fee before the
 * record is posted. On creation it asks for camera, storage and location permissions and fetches
 * the state list; each state choice then refetches the district list for the second spinner. The
 * photo comes from the camera through a crop dialog, and the signature comes from a signature pad;
 * both arrive in onResult or onBitmapLoaded as byte arrays, which validation later requires. The
 * pay button validates the form, asks a Retrofit endpoint for an order ID and opens Razorpay
 * Checkout with it; on payment success the form, coordinates, state, district and Base64 images
 * are posted with Volley. Fields such as orderId, amount, photoBytes, signatureBytes, stateName
 * and districtName carry state between these asynchronous steps, so the order of callbacks
 * matters.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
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

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.callbacks.RazorpayApi;
import com.britera.sucworld.models.StateInfo;
import com.britera.sucworld.models.District2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.network2.RetrofitClient;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.UpdatedPaymentOrdersService;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.views.customui.adapters.SpinnerTextAdapter2;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.britera.sucworld.views.customui.dialogs.RejectCommentsDialog;
import com.britera.sucworld.views.customui.dialogs.AppointmentDialog;
import com.britera.sucworld.views.customui.BaseLocationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that serves as the click listener for its own views, the Razorpay payment listener, the
 * image callback for its dialogs and the OK-dialog listener.
 */
public class RegisterNewSchoolFromLoginView extends BaseLocationActivity implements View.OnClickListener, PaymentResultListener, BitmapCallback, LoadListener {

    /**
     * Created in initViews. fetchCurrentLocation starts it and reads coordinates from it,
     * onActivityResult forwards request 199 to it, and onDestroy disconnects it.
     */
    private LocationHelper locationTracker;
    /**
     * Coordinates stay zero until a location is read; submitRegistration sends them as Lat and
     * Longt.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    private ImageView profileImage, signatureImage;
    /**
     * Camera output file URI created in initViews. The capture intent writes to it, the crop
     * dialog opens it, and onDestroy hands it to AppUtils.onUriReceived.
     */
    private Uri photoUri;
    private EditText organizationNameField, authorizedPersonField, contactNumberField, emailField, addressField, designationField, pincodeField, studentCountField;
    private TextView locationText;
    private Button payButton;
    private EditText paymentIdField;
    private EditText executiveCodeField;
    /**
     * JPEG bytes of the scaled profile photo. They stay null until a photo is captured, and
     * validateAndPay refuses to continue while they are null.
     */
    private byte[] photoBytes = null;
    /**
     * Signature image bytes. They stay null until a signature result arrives and are also required
     * by validateAndPay.
     */
    private byte[] signatureBytes = null;

    /**
     * States parsed from the states response. Positions match the state spinner adapter, so the
     * selection listener indexes straight into this list.
     */
    private List<StateInfo> states;
    /**
     * Holds District2 objects typed as Object so the same list can back TextArrayAdapter. It is
     * cleared before each district fetch.
     */
    private List<Object> districts;
    private Spinner stateSpinner, districtSpinner;
    private StateInfo selectedState;
    /**
     * Names of the chosen state and district that go into the registration payload. districtName
     * is reset to empty whenever a new district list is requested or bound.
     */
    private String stateName, districtName;

    private ApiEndpoints appConfig;
    /**
     * Reused for the states, districts and registration URLs; each request overwrites it before
     * use.
     */
    private String serviceUrl;
    private Dialog progressDialog;
    /**
     * Order ID returned by the order endpoint. It is set before Checkout opens and is reported
     * with the payment outcome.
     */
    private String orderId = null;

    /**
     * Position in the product spinner; validateAndPay maps positions 0 and 1 to fees.
     */
    private int selectedProductIndex;
    /**
     * Fee in paise, the smallest INR unit that Razorpay expects; for example, 202000 means INR
     * 2020.
     */
    private int amount;

    /**
     * Binds the layout, requests runtime permissions with code 100 and builds the views. It then
     * loads states only if a network is present; otherwise it shows an OK dialog that leads back
     * to login.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_new_organization_from_login_view);
        DebugLog.logInfo("Activity", "RegisterNewSchoolFromLoginView");
        super.requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, R.string.runtime_permissions_txt, 100);
        initViews();
        if (NetworkUtils.isNetworkAvailable(RegisterNewSchoolFromLoginView.this)) {
            // serviceUrl was set to the states URL inside initViews, so initViews must run before
            // this call.
            loadStates(serviceUrl);
        } else {
            showMessageDialog(getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the camera file URI to AppUtils.onUriReceived as the activity ends, then stops
        // location updates if the helper exists.
        AppUtils.onUriReceived(RegisterNewSchoolFromLoginView.this, photoUri);
        if (locationTracker != null) {
            locationTracker.disconnect();
        }
    }

    /**
     * Nothing extra happens once permissions are granted; openCamera checks the camera permission
     * again on each tap.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    /**
     * Location callback from the base activity. It stores the coordinates and shows them as "lat ,
     * lng"; for example, 12.97 and 77.59 become "12.97 , 77.59". A null location leaves the
     * previous values.
     */
    @Override
    public void onLocationAvailable(Location mLocation) {
        if (mLocation != null) {
            latitude = mLocation.getLatitude();
            longitude = mLocation.getLongitude();
            DebugLog.logInfo("Current Location Latitude : ", latitude + " Longitude : " + longitude);
            String locationStr = latitude + " , " + longitude;
            locationText.setText(locationStr);
        }
    }

    /**
     * OK handler for dialogs that showOkDialog opens with this activity as listener. Both the
     * information dialog and the success dialog therefore return the user to login.
     */
    @Override
    public void onOkClicked() {
        navigateToLogin();
    }

    /**
     * Dispatches on the result's runtime type; a null result is ignored.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }

        Bitmap signatureBitmap;

        if (result instanceof byte[]) {

            // The bytes are stored before decoding. If decoding fails, the signature still counts
            // as present for validation, but the preview is not updated.
            signatureBytes = (byte[]) result;

            signatureBitmap = CommonUtils.decodeBitmapBytes(signatureBytes);

            if (signatureBitmap == null) {
                return;
            }

            signatureImage.setImageBitmap(signatureBitmap);
        } else if (result instanceof Bitmap) {

            // A bitmap result is scaled, compressed to JPEG bytes for upload and shown as the
            // profile preview.
            Bitmap photoBitmap = AppUtils.scaleBitmap((Bitmap) result);

            photoBytes = CommonUtils.bitmapToJpegBytes(photoBitmap);

            profileImage.setImageBitmap(photoBitmap);
        } else if (result instanceof String) {

            String action = String.valueOf(result);

            // Only the word app_settings, in any letter case, opens the system app settings; any
            // other string does nothing.
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("app_settings")) {
                AppUtils.openAppSettingsFromContext(RegisterNewSchoolFromLoginView.this);
            }
        }
    }

    /**
     * Handles the photo the same way as the Bitmap branch of onResult: scale it, store JPEG bytes,
     * show the preview.
     */
    @Override
    public void onBitmapLoaded(Bitmap mBitmap) {
        Bitmap photoBitmap = AppUtils.scaleBitmap(mBitmap);
        photoBytes = CommonUtils.bitmapToJpegBytes(photoBitmap);
        profileImage.setImageBitmap(photoBitmap);
    }

    /**
     * Only successful results are handled, so cancelled camera or location-settings screens do
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 0 is the camera capture started by openCamera. The photo was written to
        // photoUri, so the crop dialog opens on that file.
        if (requestCode == 0) {
            openCropDialog();
        } else if (requestCode == 199) {
            // Request 199 goes to the location helper first, then a fresh location read is
            // started.
            locationTracker.handleActivityResult(requestCode, resultCode, intent);
            fetchCurrentLocation();
        }
    }

    /**
     * Creates the shared progress dialog, looks up the views, wires the listeners, starts location
     * and prepares the camera URI and the states URL, then fills the product spinner. onCreate
     * relies on serviceUrl being set here.
     */
    private void initViews() {
        // Preloads Razorpay Checkout resources so the payment screen opens faster later.
        Checkout.preload(getApplicationContext());

        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);

        organizationNameField = findViewById(R.id.organization_name_field);
        authorizedPersonField = findViewById(R.id.authorized_person_name_field);
        contactNumberField = findViewById(R.id.contact_number_field);
        emailField = findViewById(R.id.email_id_field);
        addressField = findViewById(R.id.address_field);
        stateSpinner = findViewById(R.id.state_spinner_field);
        locationText = findViewById(R.id.current_location_field);
        profileImage = findViewById(R.id.profile_image_field);
        signatureImage = findViewById(R.id.signature_image_field);
        payButton = findViewById(R.id.pay_btn_field);
        designationField = findViewById(R.id.designation_field);
        districtSpinner = findViewById(R.id.district_field);
        pincodeField = findViewById(R.id.pincode_field);
        studentCountField = findViewById(R.id.student_count_field);
        paymentIdField = findViewById(R.id.payment_id_field);
        executiveCodeField = findViewById(R.id.executive_code_field);

        payButton.setOnClickListener(this);
        signatureImage.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        // The GPS row and the revisit and reject buttons are not kept in fields; onClick matches
        // their IDs.
        findViewById(R.id.current_location_gps_layout_field).setOnClickListener(this);
        findViewById(R.id.revisit_btn_field).setOnClickListener(this);
        findViewById(R.id.reject_btn_field).setOnClickListener(this);

        locationTracker = LocationHelper.Companion.create(this);
        // Starts a first location read as soon as the helper exists.
        fetchCurrentLocation();

        appConfig = ApiEndpoints.getInstance(this);

        photoUri = AppUtils.getPhotoFileUri(RegisterNewSchoolFromLoginView.this);

        serviceUrl = appConfig.statesAltUrl;

        states = new ArrayList<>();

        districts = new ArrayList<>();

        DebugLog.logInfo("get states url : ", serviceUrl);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // Choosing a state records the state and its name, then fetches that state's
                // districts using the state's ID.
                selectedState = states.get(index);
                stateName = selectedState.getStateName();
                loadDistrictsForState(selectedState.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {

                // Casts back to District2, because the list is typed as Object for the adapter.
                District2 district = (District2) districts.get(index);
                districtName = district.getDistrict();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        appConfig = ApiEndpoints.getInstance(this);

        // Products come from a string array resource; only positions 0 and 1 get a fee in
        // validateAndPay.
        Spinner typeSpinner = findViewById(R.id.select_product_spinner_field);
        String[] types = getResources().getStringArray(R.array.products_list);
        List<Object> typesList = new ArrayList<>(types.length);
        typesList.addAll(Arrays.asList(types));
        typeSpinner.setAdapter(new TextArrayAdapter(this, R.layout.custom_spinner_view, typesList));

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                selectedProductIndex = index;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Routes each click to its action by view ID.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_btn_field:
                validateAndPay();
                break;
            case R.id.signature_image_field:
                showSignatureOptions();
                break;
            case R.id.profile_image_field:
                // Hides the keyboard before the camera starts.
                AppUtils.hideKeyboard(this, payButton);
                openCamera();
                break;
            case R.id.current_location_gps_layout_field:
                fetchCurrentLocation();
                break;
            case R.id.revisit_btn_field:
                handleRevisit();
                break;
            case R.id.reject_btn_field:
                showRejectedDialog();
                break;
        }
    }

    /**
     * Sends a GET for the state list while the progress dialog is shown; the response handler
     * binds the result to the state spinner.
     */
    private void loadStates(String url) {
        progressDialog.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    progressDialog.dismiss();
                    try {
                        DebugLog.logInfo("states response : ", response.toString());

                        // The result field holds a JSON array serialized as a string, so it is
                        // parsed again before Gson maps it to StateInfo objects.
                        String jsonValueParent = response.getString("GetStatesResult");

                        if (!TextUtils.isEmpty(jsonValueParent)) {
                            JSONArray jsonArray = new JSONArray(jsonValueParent);
                            if (jsonArray.length() > 0) {
                                Gson jsonParser = new Gson();
                                StateInfo[] items = jsonParser.fromJson(jsonArray.toString(), StateInfo[].class);
                                if (items != null && items.length > 0) {
                                    states.addAll(Arrays.asList(items));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged. setStateAdapter still runs and shows a
                        // no-information dialog if nothing was added.
                        DebugLog.logInfo("states response exception : ", e.getMessage());
                    }

                    setStateAdapter();
                },
                error -> {
                    // On a network failure an OK dialog is shown, and its OK leads to login.
                    DebugLog.logInfo("states response error : ", error.getMessage());
                    progressDialog.dismiss();
                    showMessageDialog(getString(R.string.webservice_error_found));
                });

        SucApplicationController sucApplicationController = SucApplicationController.getInstance();
        sucApplicationController.addToRequestQueue(jsonRequest);
    }

    /**
     * Resets the district spinner, name and list before fetching, so a district from the previous
     * state cannot be submitted. For example, state ID 7 gives districtUrl followed by 7.
     */
    private void loadDistrictsForState(int stateId) {
        serviceUrl = appConfig.districtUrl + stateId;

        DebugLog.logInfo("get districts url : ", serviceUrl);

        districtSpinner.setAdapter(null);

        districtName = "";

        districts.clear();

        if (NetworkUtils.isNetworkAvailable(RegisterNewSchoolFromLoginView.this)) {
            loadDistricts(serviceUrl);
        } else {
            // Without a network, an alert is shown and the district spinner stays empty.
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Empties the district list and detaches the spinner adapter; it runs on errors and on empty
     * results.
     */
    private void clearDistricts() {
        districts.clear();
        districtSpinner.setAdapter(null);
    }

    /**
     * Sends a GET for one state's districts. The response field is again a stringified JSON array,
     * which is parsed into District2 objects.
     */
    private void loadDistricts(String url) {
        progressDialog.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    progressDialog.dismiss();
                    try {
                        DebugLog.logInfo("district response : ", response.toString());

                        String jsonValueParent = response.getString("GetDistrictResult");

                        if (!TextUtils.isEmpty(jsonValueParent)) {
                            JSONArray jsonArray = new JSONArray(jsonValueParent);
                            if (jsonArray.length() > 0) {
                                Gson jsonParser = new Gson();
                                District2[] items = jsonParser.fromJson(jsonArray.toString(), District2[].class);
                                if (items != null && items.length > 0) {
                                    districts.addAll(Arrays.asList(items));
                                }
                            }
                        }

                        // Binding happens inside the try, so a parse failure skips it and the
                        // catch clears the list instead.
                        setDistrictAdapter();

                    } catch (Exception e) {

                        DebugLog.logInfo("district response exception : ", e.getMessage());

                        clearDistricts();

                        showErrorMessage(getString(R.string.please_try_after_some_time));

                    }

                },
                error -> {
                    // On a transport error the list is cleared too, and an alert is shown instead
                    // of the login-bound dialog.
                    DebugLog.logInfo("district response error : ", error.getMessage());
                    progressDialog.dismiss();
                    clearDistricts();
                    showErrorMessage(getString(R.string.webservice_error_found));
                });

        SucApplicationController sucApplicationController = SucApplicationController.getInstance();
        sucApplicationController.addToRequestQueue(jsonRequest);
    }

    /**
     * Opens Razorpay Checkout for the current orderId and amount; the result arrives through
     * onPaymentSuccess or onPaymentError.
     */
    private void startPayment() {
        final Checkout checkout = new Checkout();

        // The key ID is read from a string resource.
        checkout.setKeyID(getString(R.string.payment_gate_way_live_key));
        checkout.setImage(R.mipmap.ic_launcher);

        try {
            JSONObject options = new JSONObject();
            // orderId already holds the value from fetchOrderId, because startPayment is called
            // only after that field is assigned.
            options.put("order_id", orderId);
            options.put("name", getString(R.string.app_name));
            options.put("image", AppConstants.attachmentUrl);
            options.put("currency", "INR");
            // The amount is in paise; for example, 504000 stands for INR 5040.
            options.put("amount", amount);

            checkout.open(RegisterNewSchoolFromLoginView.this, options);

        } catch (Exception e) {
            // Errors from building the options or opening checkout are shown as alerts.
            showErrorMessage(e.getMessage());
        }
    }

    /**
     * With camera permission, launches the camera with output to photoUri under request code 0,
     * but only if some app can handle the intent. Without permission it shows a permissions dialog
     * unless the activity is finishing.
     */
    private void openCamera() {
        if (AndroidUtils.INSTANCE.hasCameraPermission(RegisterNewSchoolFromLoginView.this)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, 0);
            }
        } else if (!isFinishing()) {
            DialogUtils.showPermissionsDialog(RegisterNewSchoolFromLoginView.this);
        }
    }

    /**
     * Opens the crop dialog on the captured file with this activity as its listener; a null URI
     * shows a try-later message instead.
     */
    private void openCropDialog() {
        if (photoUri == null) {
            showErrorMessage(getString(R.string.please_try_after_some_time));
            return;
        }

        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        CropImageDialog cropFragment = CropImageDialog.newInstance(photoUri.toString());
        cropFragment.setCropListener(this);
        cropFragment.show(ft, "Crop Image");
    }

    /**
     * Shows the signature pad with this activity as its callback.
     */
    private void showSignatureOptions() {
        DialogUtils.showSignaturePad(RegisterNewSchoolFromLoginView.this, true, RegisterNewSchoolFromLoginView.this);
    }

    /**
     * Checks the main contact fields and a payment ID, then opens the appointment dialog. Unlike
     * validateAndPay, an empty email is allowed here and the messages are literal strings.
     */
    private void handleRevisit() {
        String orgName = organizationNameField.getText().toString().trim();
        String authPerson = authorizedPersonField.getText().toString().trim();
        String contactNo = contactNumberField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String address = addressField.getText().toString();

        if (TextUtils.isEmpty(orgName)) {
            organizationNameField.setError("Organization Name cannot be Empty.");
            return;
        }

        if (TextUtils.isEmpty(authPerson)) {
            authorizedPersonField.setError("Authorized Person Name cannot be Empty.");
            return;
        }

        if (TextUtils.isEmpty(contactNo)) {
            contactNumberField.setError("Contact Number cannot be Empty.");
            return;
        }

        if (!CommonUtils.isPhoneNumber(contactNo)) {
            contactNumberField.setError("Please enter valid Contact Number.");
            return;
        }

        // An empty email passes; only a non-empty one is checked for format.
        if (email.length() > 0 && !CommonUtils.isValidEmail(email)) {
            emailField.setError("Please enter valid Email ID.");
            return;
        }

        if (TextUtils.isEmpty(address)) {
            addressField.setError("Address cannot be Empty.");
            return;
        }

        String payId = paymentIdField.getText().toString().trim();

        if (TextUtils.isEmpty(payId)) {
            paymentIdField.setError("Payment ID cannot be Empty.");
            return;
        }
        // The payment ID must have at least four characters and start with MOJO in any letter
        // case. For example, mojo1234 passes, MO fails on length and PAY12345 fails on prefix. The
        // length test comes first so substring cannot throw.
        if (payId.length() < 4 || !payId.substring(0, 4).equalsIgnoreCase("MOJO")) {
            showErrorMessage("Please enter the valid Payment ID value");
            return;
        }

        Toast.makeText(RegisterNewSchoolFromLoginView.this, "Revisit Selected", Toast.LENGTH_SHORT).show();

        // The appointment dialog gets an empty argument, and no form data is passed to it.
        AppointmentDialog newFragment = AppointmentDialog.newInstance("");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        newFragment.show(transaction, "RevisitView");
    }

    /**
     * Opens the rejection comments dialog with an empty argument.
     */
    private void showRejectedDialog() {
        RejectCommentsDialog newFragment = RejectCommentsDialog.newInstance("");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        newFragment.show(transaction, "RejectedView");
    }

    /**
     * Starts location services, then reads the helper's coordinates once after a fixed one-second
     * delay and shows them. This reading does not depend on onLocationAvailable, which may update
     * the values separately.
     */
    private void fetchCurrentLocation() {
        locationTracker.initServices();
        new Handler().postDelayed(() -> {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
            DebugLog.logInfo("Current Location Latitude : ", latitude + " Longitude : " + longitude);
            String locationStr = latitude + " , " + longitude;
            locationText.setText(locationStr);
        }, 1000);
    }

    /**
     * Disabled while a registration post is in flight so the form cannot be submitted twice.
     */
    private void disablePayButton() {
        AppUtils.disableView(payButton);
    }

    /**
     * Re-enabled only on the failure paths of postRegistration.
     */
    private void enablePayButton() {
        AppUtils.enableView(payButton);
    }

    /**
     * Sends the fee details to the order endpoint through Retrofit. On a success status it stores
     * orderId and opens checkout; otherwise it shows an alert.
     */
    private void fetchOrderId(JSONObject jsonObject) {

        progressDialog.show();

        DebugLog.logInfo("get order id details", jsonObject);

        Call<String> call = RetrofitClient.factory.create().createRetrofit().create(RazorpayApi.class).getOrderId(jsonObject.toString());

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        DebugLog.logInfo("get order id details response", responseString);
                        if (!TextUtils.isEmpty(responseString)) {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // The key is "STATUS" in lower case, that is, status; a missing key
                            // defaults to fail.
                            String status = jsonObject.optString("STATUS".toLowerCase(), "fail");
                            if (status.equalsIgnoreCase("success")) {
                                // orderId is stored before startPayment runs, because startPayment
                                // reads the field.
                                orderId = jsonObject.optString("orderId", "");
                                startPayment();
                            } else {
                                showErrorMessage(getString(R.string.no_information_available));
                            }
                        } else {
                            showErrorMessage(response.message());
                        }
                    } else {
                        DebugLog.logInfo("get order id details response exception", response.message());
                        showErrorMessage(response.message());
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("get order id details response exception", e.getMessage());
                    showErrorMessage(e.getMessage());
                } finally {
                    // The finally block dismisses the progress dialog on every response path,
                    // including exceptions.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Transport failures also dismiss the dialog and show the throwable's message.
                progressDialog.dismiss();
                DebugLog.logInfo("get order id details response error", throwable.getMessage());
                showErrorMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Validates the fields in order and stops at the first failure, showing either an inline field
     * error or an alert. It then sets the fee from the product index and requests an order ID.
     */
    private void validateAndPay() {

        AppUtils.hideKeyboard(this, payButton);

        String orgName = organizationNameField.getText().toString().trim();
        if (TextUtils.isEmpty(orgName)) {
            organizationNameField.setError(getString(R.string.organization_name_cannot_be_empty));
            return;
        }

        String authPerson = authorizedPersonField.getText().toString().trim();
        if (TextUtils.isEmpty(authPerson)) {
            authorizedPersonField.setError(getString(R.string.authorized_person_name_cannot_be_empty));
            return;
        }

        String contactNo = contactNumberField.getText().toString().trim();
        if (TextUtils.isEmpty(contactNo)) {
            contactNumberField.setError(getString(R.string.mobile_no_empty_error));
            return;
        }

        // An invalid number shows an alert rather than an inline field error.
        if (!CommonUtils.isPhoneNumber(contactNo)) {
            showErrorMessage(getString(R.string.contact_no_cannot_be_empty));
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
        }

        if (!CommonUtils.isValidEmail(email)) {
            showErrorMessage(getString(R.string.enter_valid_email_id));
            return;
        }

        String address = addressField.getText().toString();
        if (TextUtils.isEmpty(address)) {
            addressField.setError(getString(R.string.address_cannot_be_empty));
            return;
        }

        String picode = pincodeField.getText().toString().trim();
        if (TextUtils.isEmpty(picode)) {
            pincodeField.setError(getString(R.string.pincode_cannot_be_empty));
            return;
        }

        String studentCount = studentCountField.getText().toString().trim();
        if (TextUtils.isEmpty(studentCount)) {
            studentCountField.setError("Student count cannot be Empty.");
            return;
        }

        // The photo and the signature must both be captured; these are checked last, after all
        // text fields.
        if (photoBytes == null) {
            showErrorMessage("Please upload your photo");
            return;
        }

        if (signatureBytes == null) {
            showErrorMessage("Please upload your Signature");
            return;
        }

        // Index 0 gives 202000 paise, that is, INR 2020; index 1 gives 504000 paise, that is, INR
        // 5040.
        if (selectedProductIndex == 0) {
            amount = 202000; // INR = 2020
        } else if (selectedProductIndex == 1) {
            amount = 504000;  // INR = 5040
        }

        if (NetworkUtils.isNetworkAvailable(RegisterNewSchoolFromLoginView.this)) {
            try {
                JSONObject o = new JSONObject();
                // The fee is sent as a string here but as a number to Checkout; MerchantId, OCODE
                // and SCODE are sent empty.
                o.put("Amount", String.valueOf(amount));
                o.put("Currency", "INR");
                o.put("TransactionDate", DateUtils.INSTANCE.formatDateMdyUpper(Calendar.getInstance()));
                o.put("MobileNo", contactNo);
                o.put("MerchantId", "");
                o.put("OCODE", "");
                o.put("SCODE", "");
                fetchOrderId(o);
            } catch (Exception e) {
                showErrorMessage(e.getMessage());
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Reports the successful payment to the background orders service, then builds and posts the
     * registration using the payment ID.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        try {
            DebugLog.logInfo("Payment success", razorpayPaymentId);
            UpdatedPaymentOrdersService.companion.start(this, orderId, razorpayPaymentId, "success");
            submitRegistration(razorpayPaymentId);
        } catch (Exception e) {
            DebugLog.logDebug("Payment success exception", e.getMessage());
            showErrorMessage(e.getMessage());
        }
    }

    /**
     * Reports a failed payment to the same service with an empty payment ID, then shows Razorpay's
     * response text.
     */
    @Override
    public void onPaymentError(int errorCode, String response) {
        try {
            UpdatedPaymentOrdersService.companion.start(this, orderId, "", "fail");
            DebugLog.logDebug("Payment Failed", response);
            showErrorMessage(response);
        } catch (Exception e) {
            DebugLog.logDebug("Payment Failed exception", e.getMessage());
            showErrorMessage(e.getMessage());
        }
    }

    /**
     * Reads the form again and builds the registration JSON. The parameter is the Razorpay payment
     * ID from onPaymentSuccess, and it is stored as PaymentBillNo.
     */
    private void submitRegistration(String orderId) {

        // Removes apostrophes from the organization name; for example, "St. Mary's" becomes "St.
        // Marys".
        String orgName = organizationNameField.getText().toString().trim().replaceAll("[']", "");

        String name = authorizedPersonField.getText().toString().trim();

        String contactNo = contactNumberField.getText().toString().trim();

        String designation = designationField.getText().toString().trim();

        String email = emailField.getText().toString().trim();

        String address = addressField.getText().toString();

        String pincode = pincodeField.getText().toString().trim();

        String students = studentCountField.getText().toString().trim();

        String execCode = executiveCodeField.getText().toString().trim();

        // An empty executive code is replaced by 2020.
        if (TextUtils.isEmpty(execCode)) {
            execCode = "2020";
        }

        if (NetworkUtils.isNetworkAvailable(RegisterNewSchoolFromLoginView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // One date string serves as the create, posted and revisit dates.
            String today = CommonUtils.formatDateYmdWithDashes(Calendar.getInstance());
            try {
                jsonObject.put("Organizationname", orgName);
                jsonObject.put("OrganizationCode", "");
                jsonObject.put("PrincipleName", name);
                jsonObject.put("PrincipleEmail", email);
                jsonObject.put("PrincipleAddress", address);
                jsonObject.put("PrinciplePhoto", "");
                jsonObject.put("PrincipleSignature", "");
                // The same email and address fill both the person and organization keys. The
                // images go only into SchoolPhoto and Signature, so the other image keys stay
                // empty.
                jsonObject.put("OrganizationEmal", email);
                jsonObject.put("OrganizationAddress", address);
                jsonObject.put("OrganizationPhoto", "");
                jsonObject.put("AuthorisedPersonSignature", "");
                jsonObject.put("AuthorisedPersonContactNo", contactNo);
                jsonObject.put("AuthorisedPeronName", name);
                jsonObject.put("ContactPersonName", name);
                jsonObject.put("Lat", latitude);
                jsonObject.put("Longt", longitude);
                jsonObject.put("ExecutiveCode", execCode);
                jsonObject.put("Reason", "");
                jsonObject.put("Visit", "Registration");
                jsonObject.put("Status", "");
                jsonObject.put("CreateDate", today);
                jsonObject.put("PostedDate", today);
                jsonObject.put("StudentCount", students);
                jsonObject.put("P1", 1);
                jsonObject.put("P2", 1);
                jsonObject.put("P3", 0);
                jsonObject.put("P4", 0);
                jsonObject.put("Password", "");
                jsonObject.put("RevisitDate", today);
                jsonObject.put("SchoolPinCode", pincode);
                jsonObject.put("SchoolDistrict", districtName);
                jsonObject.put("SchoolState", stateName);
                jsonObject.put("AuthorisedPersonDesignation", designation);
                jsonObject.put("PaymentBillNo", orderId);
                jsonObject.put("PaymentStatus", "Pending");
                jsonObject.put("PaymentStatus2", "Pending");
                jsonObject.put("StateID", selectedState.getId());
                // Uses Base64 with DEFAULT flags, which inserts line breaks; JSON escapes them
                // inside the string.
                jsonObject.put("SchoolPhoto", Base64.encodeToString(photoBytes, Base64.DEFAULT));
                jsonObject.put("Signature", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
                // The single record is wrapped in an array.
                jsonArray.put(jsonObject);

                // Stores the array's text under one key. The map's toString gives {key=[...]}
                // text, which Android's JSONObject parser accepts with = as separator, producing
                // an object that holds the array under that key.
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("EXECUTIVEORGREGSANAPATHI", jsonArray.toString());
                JSONObject params = new JSONObject(stringStringMap.toString());

                postRegistration(params);

            } catch (Exception e) {
                String message = e.getMessage();
                showErrorMessage(message);
            }

        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Disables the pay button, shows the loading dialog and POSTs params as JSON to the
     * registration URL. On success it shows the organization ID; in every other case it re-enables
     * the button and shows an alert.
     */
    private void postRegistration(JSONObject params) {
        disablePayButton();

        AppUtils.showLoadingDialog(RegisterNewSchoolFromLoginView.this);
        serviceUrl = appConfig.organisationRegOlUrl;
        DebugLog.logInfo("School Registration Request URL", serviceUrl);
        DebugLog.logInfo("School Registration Request", params.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serviceUrl, params,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("School Registration Response", response.toString());
                        String jsonValue = response.getString("OanizationRegSenapathiOLResult");
                        NamedValue result = CommonUtils.parseStatusResponse(RegisterNewSchoolFromLoginView.this, jsonValue);
                        String resultValue = (String) result.getValue();
                        // parseStatusResponse returns a key/value pair. A key of success means the
                        // value is the new organization ID; for example, a value of 1042 yields a
                        // message ending "Organization ID is 1042".
                        if (result.getKey().equalsIgnoreCase("success")) {
                            String message = String.format("Organization registered successfully and Organization ID is %s", resultValue);
                            showSuccessMessage(message);
                        } else {
                            // The pay button stays disabled after success, so only the failure
                            // paths re-enable it.
                            enablePayButton();
                            showErrorMessage(resultValue);
                        }
                    } catch (Exception e) {
                        enablePayButton();
                        showErrorMessage(e.getMessage());
                    }
                },
                error -> {
                    // ErrorMessages turns the Volley error into display text, which is logged and
                    // then shown.
                    String errorMessage = ErrorMessages.getErrorMessage(error, RegisterNewSchoolFromLoginView.this);
                    DebugLog.logInfo("School Registration error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    enablePayButton();
                    showErrorMessage(errorMessage);
                }
        ) {
            // Sends the JSON content type header with the request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController sucApplicationController = SucApplicationController.getInstance();
        sucApplicationController.addToRequestQueue(jsonRequest);
    }

    /**
     * Binds the states to the spinner, or shows a no-information OK dialog when the list is empty.
     */
    private void setStateAdapter() {

        if (!states.isEmpty()) {
            SpinnerTextAdapter2 adapter = new SpinnerTextAdapter2(this, states);
            stateSpinner.setAdapter(adapter);
        } else {
            showMessageDialog(getString(R.string.no_information_available));
        }
    }

    /**
     * Binds the districts and resets districtName, which the spinner listener sets on selection;
     * an empty list clears the spinner.
     */
    private void setDistrictAdapter() {
        if (!districts.isEmpty()) {
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, districts);
            districtSpinner.setAdapter(adapter);
            districtName = "";
        } else {
            clearDistricts();
        }
    }

    /**
     * Skips the dialog once the activity is finishing. The dialog uses this activity as its OK
     * listener, so OK leads to login.
     */
    private void showMessageDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(RegisterNewSchoolFromLoginView.this, message, this);
        }
    }

    /**
     * A plain alert with no listener, so closing it leaves the user on the form.
     */
    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(RegisterNewSchoolFromLoginView.this, message);
        }
    }

    /**
     * Uses the same OK dialog as showMessageDialog, so OK after a successful registration returns
     * to login.
     */
    private void showSuccessMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(RegisterNewSchoolFromLoginView.this, message, this);
        }
    }

    /**
     * Returns to the login screen. CLEAR_TOP removes activities above an existing login instance,
     * and REORDER_TO_FRONT brings an existing instance forward.
     */
    private void navigateToLogin() {
        final Intent intent = new Intent(RegisterNewSchoolFromLoginView.this, LoginScreenView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
