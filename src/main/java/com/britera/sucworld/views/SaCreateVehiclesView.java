/*
 * Collects a vehicle registration: driver, route, speed limit, vehicle details, a payment ID, up
 * to three mobile numbers and a photo. Then it posts them as JSON through Volley. The photo path
 * runs from a tap on the image to an instruction dialog, a camera permission check, and the camera
 * writing to imageUri. A crop dialog follows and calls back onBitmapLoaded, which stores JPEG
 * bytes in imageBytes. Submission checks the fields in a fixed order and stops at the first
 * failure, and it requires those bytes. A success reply ends the screen with RESULT_OK.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCreateVehiclesView extends BasePermissionActivity implements BitmapCallback {
    /**
     * These fields are package-private because the binder in the same package assigns them
     * directly.
     */
    @BindView(R.id.vehicle_no_field)
    EditText mVehicleNoField;
    @BindView(R.id.vehicle_brand_company_name_field)
    EditText mVehicleBrandNameField;
    @BindView(R.id.vehicle_seating_capacity_field)
    EditText mSeatingCapacityField;
    @BindView(R.id.vehicle_photo_image_view)
    ImageView mVehicleImageField;
    @BindView(R.id.driver_name_field)
    EditText mDriverNameField;
    @BindView(R.id.driver_mobile_number_field)
    EditText mDriverMobileNoField;
    @BindView(R.id.route_name_field)
    EditText mRouteNameField;
    @BindView(R.id.route_no_field)
    EditText mRouteNoField;
    @BindView(R.id.speed_limit_field)
    EditText mSpeedLimitField;
    @BindView(R.id.payment_details_field)
    EditText mPaymentDetailsField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    @BindView(R.id.mobile_no_one_field)
    EditText mMobileNoOneField;
    @BindView(R.id.mobile_no_two_field)
    EditText mMobileNoTwoField;
    @BindView(R.id.mobile_no_three_field)
    EditText mMobileNoThreeField;

    /**
     * The camera writes to this location and the crop dialog reads from it. It is set once in
     * setupListeners, so every capture reuses this same URI.
     */
    private Uri imageUri;
    /**
     * Holds the JPEG of the scaled, cropped photo. It is null until the first crop finishes, and
     * while it is null, submission is blocked. A cancelled later capture leaves the previous bytes
     * in place.
     */
    private byte[] imageBytes;
    private ApiEndpoints serverConfig;
    /**
     * Read from the OrganizationCode extra, and null without extras. JSONObject.put with a null
     * value removes the key, so OCODE is then absent from the body.
     */
    private String organizationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_create_vehicles_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaCreateVehiclesView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

        String[] permissions = new
                String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Asks for camera and storage through the base class with code 150.
        // onRequestPermissionsResult below only launches the camera for code 3, so granting these
        // does not open it.
        requestPermissionsIfNeeded(permissions, R.string.runtime_permissions_txt, 150);

        setupListeners();
    }

    private void setupListeners() {
        mVehicleImageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoInstructionDialog();
            }
        });

        mSubmitBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVehicleForm();
            }
        });

        // Both are filled inside onCreate, so they are ready before any click can be handled.
        serverConfig = ApiEndpoints.getInstance(this);
        imageUri = AppUtils.getPhotoFileUri(this);
    }

    /**
     * Returns at the first failed check, so only one error is shown at a time. An empty required
     * text field gets an inline setError. Range, format, duplicate and photo problems go to an
     * alert dialog. The body is built only after every check and the network check pass.
     */
    private void submitVehicleForm() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);

        String driverName = mDriverNameField.getText().toString().trim();
        if (TextUtils.isEmpty(driverName)) {
            mDriverNameField.setError("Driver Name Cannot be Empty");
            return;
        }
        String driverMobileNo = mDriverMobileNoField.getText().toString().trim();
        if (TextUtils.isEmpty(driverMobileNo)) {
            mDriverMobileNoField.setError("Driver No Cannot be Empty");
            return;
        }
        String routeName = mRouteNameField.getText().toString().trim();
        if (TextUtils.isEmpty(routeName)) {
            mRouteNameField.setError("Route Name Cannot be Empty");
            return;
        }
        String routeNo = mRouteNoField.getText().toString().trim();
        if (TextUtils.isEmpty(routeNo)) {
            mRouteNoField.setError("Route Number Cannot be Empty");
            return;
        }
        String speedLimit = mSpeedLimitField.getText().toString().trim();
        if (TextUtils.isEmpty(speedLimit)) {
            mSpeedLimitField.setError("Speed Limit Cannot be Empty");
            return;
        }
        String vehicleNo = mVehicleNoField.getText().toString().trim();
        if (TextUtils.isEmpty(vehicleNo)) {
            mVehicleNoField.setError("Vehicle Number Cannot be Empty");
            return;
        }
        String vehicleBrandName = mVehicleBrandNameField.getText().toString().trim();
        if (TextUtils.isEmpty(vehicleBrandName)) {
            mVehicleBrandNameField.setError("Vehicle Brand Cannot be Empty");
            return;
        }
        String seatingCapacityStr = mSeatingCapacityField.getText().toString().trim();
        if (TextUtils.isEmpty(seatingCapacityStr)) {
            mSeatingCapacityField.setError("Seating Capacity Cannot be Empty");
            return;
        }
        // Example: "4" parses to 4 and is refused with a dialog, while "12" passes and is sent as
        // the int 12.
        int seatingCapacity = CommonUtils.parseIntOrZero(seatingCapacityStr);
        if (seatingCapacity < 5) {
            showErrorMessage("Please enter valid Vehicle Seating Capacity");
            return;
        }

        String paymentId = mPaymentDetailsField.getText().toString().trim();
        if (TextUtils.isEmpty(paymentId)) {
            mPaymentDetailsField.setError("Payment ID cannot be Empty.");
            return;
        }
        // Passes only with a MOJO prefix in any case and a length of at least 20. "mojo123" fails
        // the length test, "ABCD" followed by 16 more characters fails the prefix test, and
        // anything shorter than 4 goes to the else branch.
        if (paymentId.length() >= 4) {
            String mojoStr = paymentId.substring(0, 4);
            if (!mojoStr.equalsIgnoreCase("MOJO")) {
                showErrorMessage("Please enter the valid Payment ID value");
                return;
            }

            if (paymentId.length() < 20) {
                showErrorMessage("Please enter the valid Payment ID value");
                return;
            }
        } else {
            showErrorMessage("Please enter the valid Payment ID value");
            return;
        }

        // The first number is required and needs at least 10 characters after trimming. For
        // example, "98765" is refused.
        String mobileNoOne = mMobileNoOneField.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNoOne)) {
            mMobileNoOneField.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        }
        if (mobileNoOne.length() < 10) {
            showErrorMessage(getString(R.string.enter_valid_mobile_no));
            return;
        }
        // The second and third numbers are optional. Empty passes, otherwise the same 10-character
        // minimum applies.
        String mobileNoTwo = mMobileNoTwoField.getText().toString().trim();
        if (!TextUtils.isEmpty(mobileNoTwo) && mobileNoTwo.length() < 10) {
            showErrorMessage(getString(R.string.enter_valid_mobile_no));
            return;
        }
        String mobileNoThree = mMobileNoThreeField.getText().toString().trim();
        if (!TextUtils.isEmpty(mobileNoThree) && mobileNoThree.length() < 10) {
            showErrorMessage(getString(R.string.enter_valid_mobile_no));
            return;
        }

        // Blocks submission if any two of the three numbers are equal, ignoring case. This check
        // runs when either optional number is filled in; an empty one equals no filled-in number.
        if (!TextUtils.isEmpty(mobileNoTwo) || !TextUtils.isEmpty(mobileNoThree)) {
            if (mobileNoOne.equalsIgnoreCase(mobileNoTwo) || mobileNoThree.equalsIgnoreCase
                    (mobileNoTwo) || mobileNoOne.equalsIgnoreCase(mobileNoThree)) {
                showErrorMessage("All Mobile numbers are equal. Please enter the different " +
                        "mobile" + " numbers");
                return;
            }
        }

        // Only onBitmapLoaded fills imageBytes, so a photo must have been taken and cropped on
        // this screen.
        if (imageBytes == null) {
            showErrorMessage("Please take Vehicle Photo with Registration Number");
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestBodyObj = new JSONObject();
            JSONArray requestArray = new JSONArray();
            try {
                // These are the keys and types the server receives. Seating goes as a number and
                // the speed limit as trimmed text. The coordinates are the fixed strings "0.0",
                // and the driver birth date and driver photo are empty strings.
                requestBodyObj.put("Mode", 5);
                requestBodyObj.put("OCODE", organizationCode);
                requestBodyObj.put("VEHICLESEATING", seatingCapacity);
                requestBodyObj.put("SPEEDLIMIT", speedLimit);
                requestBodyObj.put("LAT", "0.0");
                requestBodyObj.put("LONG", "0.0");
                requestBodyObj.put("DRIVERNAME", driverName);
                requestBodyObj.put("DRIVERDATEOFBIRTH", "");
                requestBodyObj.put("DRIVERCONTACTNUMBER", driverMobileNo);
                requestBodyObj.put("ROUTENUMBER", routeNo);
                requestBodyObj.put("LOCATION", routeName);
                requestBodyObj.put("VEHICLENUMBER", vehicleNo);
                requestBodyObj.put("VEHICLEBRAND", vehicleBrandName);
                requestBodyObj.put("PAYMENTID", paymentId);
                requestBodyObj.put("MobileNumber1", mobileNoOne);
                requestBodyObj.put("MobileNumber2", mobileNoTwo);
                requestBodyObj.put("MobileNumber3", mobileNoThree);
                requestBodyObj.put("DRIVERPHOTO", "");
                // The photo travels inline as Base64 text of the JPEG bytes.
                requestBodyObj.put("VEHICLEPHOTO", CommonUtils.encodeBytesBase64(imageBytes));
                // The single vehicle object is wrapped in a one-element array.
                requestArray.put(requestBodyObj);

                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("VehicleTrackingSystem", requestArray.toString());
                // Parses the map's toString form, {VehicleTrackingSystem=[...]}. org.json accepts
                // '=' between key and value, so the body becomes {"VehicleTrackingSystem":[{...}]}
                // with the array nested as JSON rather than as a string.
                JSONObject requestJSON = new JSONObject(requestMap.toString());
                sendCreateVehicleRequest(requestJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the body to serverConfig.vehicleTrackingUrl through the app-wide Volley queue. Both
     * the success and error listeners dismiss the loading dialog first, so every outcome clears
     * it.
     */
    private void sendCreateVehicleRequest(JSONObject requestJSON) {
        DebugLog.logInfo("create vehicle request : ", requestJSON.toString());
        DebugLog.logInfo("create vehicle request URL: ", serverConfig.vehicleTrackingUrl);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serverConfig
                .vehicleTrackingUrl, requestJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("create vehicle response", response.toString());
                    // The result field holds a string that parseStatusResponse turns into a
                    // NamedValue whose key is the status. A missing field throws, and the catch
                    // below shows the exception message.
                    String vehicleTrackResult = response.getString("VehicleTrackingSystemResult");
                    NamedValue vehicleTrackNV = CommonUtils
                            .parseStatusResponse(SaCreateVehiclesView.this, vehicleTrackResult);
                    String status = vehicleTrackNV.getKey();
                    // Only a status equal to "success", in any case, counts as registered. Any
                    // other status shows the failure dialog and leaves the form filled in for
                    // another try.
                    if (status.equalsIgnoreCase("success")) {
                        showSuccessDialog("Vehicle Registered Successfully");
                    } else {
                        showErrorMessage("Vehicle Registered Failed");
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("create vehicle response exception ", e.getMessage());
                    showErrorMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("create vehicle response error", "" + error);
                AppUtils.dismissLoadingDialog();
                showErrorMessage(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Not cancelable, so back and outside taps cannot close it. The only way out is OK, which ends
     * this screen with RESULT_OK.
     */
    private void showSuccessDialog(String successMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(successMsg);
        builder.setCancelable(false);
        builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishWithResult();
            }
        });
        builder.show();
    }

    private void showMessage(String msg) {
        DialogUtils.showAlert(this, msg);
    }

    private void showErrorMessage(String errorMsg) {
        DialogUtils.showAlert(this, errorMsg);
    }

    /**
     * A caller that used startActivityForResult sees RESULT_OK. The Intent carries no extras.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * First step of the photo path: the camera is reached only through OK. The builder is left
     * cancelable, so back dismisses the dialog without opening the camera.
     */
    private void showPhotoInstructionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Please make sure that Photo should be taken with clearly visible " +
                "of Registration Number");
        builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                proceedAfterInstruction();
            }
        });
        builder.show();
    }

    /**
     * Runtime permission checks apply only from API 23 (M). Older versions go straight to the
     * camera.
     */
    private void proceedAfterInstruction() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkCameraPermission();
        } else {
            launchCameraIntent();
        }
    }

    private void checkCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            launchCameraIntent();
        }
    }

    /**
     * Uses request code 3, and onRequestPermissionsResult launches the camera when that code comes
     * back granted.
     */
    private void requestCameraPermission() {
        final String permission = android.Manifest.permission.CAMERA;
        final String[] permissions = new String[]{permission};
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        if (showRationale) {
            ActivityCompat.requestPermissions(this, permissions, 3);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 3);
        }
    }

    private void launchCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full photo to imageUri, which is why onActivityResult never
        // reads the returned Intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // Ensure that there's a Camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Request code 0 is the one onActivityResult sends on to the crop step.
            startActivityForResult(takePictureIntent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures return here and keep any earlier photo and bytes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                openCropDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the crop dialog on the captured file and registers this activity as its
     * BitmapCallback, so the cropped result comes back through onBitmapLoaded.
     */
    private void openCropDialog() {
        // Covers getPhotoFileUri having returned null, in which case there is nothing to crop.
        if (imageUri == null) {
            showMessage(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog cropDialog = CropImageDialog.newInstance(imageUri.toString());
        cropDialog.setCropListener(this);
        cropDialog.show(ft, "Crop Image");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap is ignored, keeping the previous preview and bytes.
        if (bitmap != null) {
            // The same scaled bitmap feeds both the uploaded JPEG bytes and the preview, so the
            // preview matches what is sent.
            Bitmap resizedBitmap = AppUtils.scaleBitmap(bitmap);
            imageBytes = CommonUtils.bitmapToJpegBytes(resizedBitmap);
            mVehicleImageField.setImageBitmap(resizedBitmap);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // do nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on code 3. A denial, an empty result array or any other code does nothing, so
        // the user has to tap the image again.
        if (requestCode == 3 && grantResults
                .length > 0 && grantResults[0] == PackageManager
                .PERMISSION_GRANTED) {
            launchCameraIntent();
        }
    }
}
