/*
 * Records one travel-allowance entry for a sales executive and posts it as JSON. The entry holds
 * the current date, time and GPS position, a travel mode with either kilometres or a fare, a trip
 * status and a cropped photo. initViews wires the spinners, the location helper and the photo Uri.
 * Tapping the image runs the permission check, the camera, the crop dialog and onBitmapLoaded in
 * that order to fill photoBytes. validateAndSubmit lets submitTravelAllowance run only with a
 * location, the field for the chosen mode, a photo and a network. A successful reply shows an OK
 * dialog that finishes the activity; failures show alerts and leave the form open for another try.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ColoredTextAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeTAReportsView extends Activity implements View.OnClickListener, BitmapCallback, LoadListener {

    /**
     * tripStatus holds the label of the selected trip status item and is sent as-is.
     */
    private String executiveId, tripStatus;
    private ApiEndpoints config;

    private Calendar calendar;
    private Spinner travelModeSpinner, tripStatusSpinner;
    private Button submitButton;
    private ImageView proofImage;
    private LocationHelper locationTracker;
    private LinearLayout kmsLayout, busLayout;
    private TextView dateField, timeField, locationField;
    private EditText kmsField, fareField;

    /**
     * File Uri from AppUtils.getPhotoFileUri. The camera writes its image there and the crop
     * dialog reads it back.
     */
    private Uri photoUri;
    /**
     * Null until onBitmapLoaded receives a non-null bitmap; validateAndSubmit refuses to send
     * without it.
     */
    private byte[] photoBytes = null;
    /**
     * Stays -1 until the travel mode spinner reports a selection, then becomes 0, 1 or 2.
     * validateAndSubmit checks the fare only for 2. submitTravelAllowance writes CAR for 0, BIKE
     * for 1 and BUS for anything else.
     */
    private int travelMode = -1;
    /**
     * The 0,0 defaults double as "no position read": validateAndSubmit blocks when both are still
     * zero.
     */
    private double latitude = 0, longitude = 0;

    /**
     * With CAMERA already granted the camera opens at once. Otherwise the runtime request is made,
     * and onRequestPermissionsResult opens the camera if it is granted.
     */
    private void checkCameraPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            requestCameraPermission();
        }
    }

    private void showCropDialog() {

        // photoUri is set in initViews. If it came back null there is no file to crop, so only the
        // retry message is shown.
        if (photoUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The dialog gets the Uri as a string and this activity as its listener, so the cropped
        // bitmap comes back through onBitmapLoaded.
        CropImageDialog newCropImageFragment = CropImageDialog.newInstance(photoUri.toString());
        newCropImageFragment.setCropListener(this);
        newCropImageFragment.show(ft, "Crop Image");
    }

    private void close() {
        finish();
    }

    /**
     * Starts the location services, then reads the coordinates one second later through a Handler
     * on the main thread. Whatever the helper holds at that moment is stored and shown; tapping
     * the location row repeats the read.
     */
    private void refreshLocation() {
        locationTracker.initServices();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();
                locationField.setText(latitude + " , " + longitude);
            }
        }, 1000);
    }

    private void initViews() {

        dateField = (TextView) findViewById(R.id.current_date_field);
        timeField = (TextView) findViewById(R.id.current_time_field);
        locationField = (TextView) findViewById(R.id.current_location_field);

        travelModeSpinner = (Spinner) findViewById(R.id.mode_of_travel_spinner);
        tripStatusSpinner = (Spinner) findViewById(R.id.trip_status_spinner);

        kmsField = (EditText) findViewById(R.id.bike_or_car_mode_of_travel_kms_field);
        fareField = (EditText) findViewById(R.id.bus_mode_of_travel_fare);

        kmsLayout = (LinearLayout) findViewById(R.id.bike_or_car_mode_of_travel_layout);
        busLayout = (LinearLayout) findViewById(R.id.bus_mode_of_travel_layout);

        proofImage = (ImageView) findViewById(R.id.image_proof_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);

        locationTracker = LocationHelper.Companion.create(this);
        config = ApiEndpoints.getInstance(this);

        // The first location read starts while the screen is being built, before the user does
        // anything.
        refreshLocation();

        findViewById(R.id.current_location_gps_select_layout_field).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        proofImage.setOnClickListener(this);

        final String[] modes = getResources().getStringArray(R.array.mode_of_travel);

        List<Object> modeList = new ArrayList<>(modes.length);
        for (int i = 0; i < modes.length; i++) {
            modeList.add(modes[i]);
        }

        ColoredTextAdapter modeOfTravelsAdapter = new ColoredTextAdapter(this, modeList);
        travelModeSpinner.setAdapter(modeOfTravelsAdapter);
        // Android also calls onItemSelected for the spinner's initial selection, so travelMode and
        // the visible input block are set when the spinner first lays out.
        travelModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Matching ignores case. For example, an item labelled Car matches neither "bus"
                // nor "bike", falls to the last branch, shows the kilometres field and sets
                // travelMode to 0.
                String selected = modes[position];
                if (selected.equalsIgnoreCase("bus")) {
                    kmsLayout.setVisibility(View.GONE);
                    busLayout.setVisibility(View.VISIBLE);
                    travelMode = 2;
                } else if (selected.equalsIgnoreCase("bike")) {
                    kmsLayout.setVisibility(View.VISIBLE);
                    busLayout.setVisibility(View.GONE);
                    travelMode = 1;
                } else {
                    kmsLayout.setVisibility(View.VISIBLE);
                    busLayout.setVisibility(View.GONE);
                    travelMode = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final String[] stringArray = getResources().getStringArray(R.array.trip_status_items);

        List<Object> tripStatusItems = new ArrayList<>(stringArray.length);
        for (int i = 0; i < stringArray.length; i++) {
            tripStatusItems.add(stringArray[i]);
        }

        ColoredTextAdapter tripStatusAdapter = new ColoredTextAdapter(this, tripStatusItems);
        tripStatusSpinner.setAdapter(tripStatusAdapter);
        tripStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label, not the index, so the request carries the item text.
                tripStatus = stringArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Computed once per screen, so every capture reuses the same Uri and the same file.
        photoUri = AppUtils.getPhotoFileUri(this);
    }

    private void handleSubmitResult(String status) {
        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
            showDialog("Reports submitted successfully");
        } else {
            DialogUtils.showAlert(this, getString(R.string.please_try_after_some_time));
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Request code 0 is the one onActivityResult checks before opening the crop dialog.
            startActivityForResult(intent, 0);
        }
    }

    private void requestCameraPermission() {

        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA);

        // Request code 3 is the one onRequestPermissionsResult matches.
        String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(this, permissions,
                    3);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 3);
        }
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void showDialog(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: location, then the input for the
     * current mode, then the photo, then connectivity. Each failure shows one message and nothing
     * is sent.
     */
    private void validateAndSubmit() {

        AppUtils.hideKeyboard(this, submitButton);

        if (latitude == 0 && longitude == 0) {
            DialogUtils.showAlert(this, "Please enable the GPS Location from the Device Settings");
            return;
        }

        // Only bus needs a fare; car, bike and the unset -1 all require kilometres. Text that is
        // empty after trim counts as missing, so a field holding only spaces fails too.
        if (travelMode == 2) {
            String fare = fareField.getText().toString().trim();
            if (TextUtils.isEmpty(fare)) {
                fareField.setError("Fare cannot be empty");
                return;
            }

        } else {
            String kms = kmsField.getText().toString().trim();
            if (TextUtils.isEmpty(kms)) {
                kmsField.setError("Kilometers cannot be empty");
                return;
            }
        }

        // A photo counts only after the crop step has produced JPEG bytes; taking a picture alone
        // is not enough.
        if (photoBytes == null) {
            DialogUtils.showAlert(this, "Please upload image");
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            submitTravelAllowance();
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    /**
     * Builds a one-element array under TRAVELLINGALLOWANCE, posts it to travellingAllowanceAltUrl
     * and reads TRAVELLINGALLOWANCEResult from the reply. Both listeners dismiss the loading
     * dialog shown here.
     */
    private void submitTravelAllowance() {

        AppUtils.showLoadingDialog(this);

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        // The timestamp is taken at submit time, not from the date and time fields filled in
        // onCreate.
        String currentDate = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());

        JSONObject request = null;

        try {

            jsonObject.put("EXECUTIVEID", executiveId);
            // Coordinates are sent as strings, so a latitude of 12.5 becomes "12.5".
            jsonObject.put("LAT", "" + latitude);
            jsonObject.put("LONGT", "" + longitude);
            jsonObject.put("CREATEDTADE", currentDate);

            // Only the value for the chosen mode is sent: KMS for car and bike, FAIR for bus.
            if (travelMode == 0) {
                jsonObject.put("MODEOFTRAVEL", "CAR");
                String s = kmsField.getText().toString().trim();
                jsonObject.put("KMS", s);
            } else if (travelMode == 1) {
                jsonObject.put("MODEOFTRAVEL", "BIKE");
                String s = kmsField.getText().toString().trim();
                jsonObject.put("KMS", s);
            } else {
                jsonObject.put("MODEOFTRAVEL", "BUS");
                jsonObject.put("FAIR", fareField.getText().toString().trim());
            }

            // Base64.DEFAULT wraps its output with line breaks; the JPEG bytes from onBitmapLoaded
            // are encoded whole.
            String base64Image = Base64.encodeToString(photoBytes, Base64.DEFAULT);
            jsonObject.put("PHOTO", base64Image);
            jsonObject.put("TRIPSTATUS", tripStatus);

            jsonArray.put(jsonObject);

            Map<String, String> map = new HashMap<>();
            map.put("TRAVELLINGALLOWANCE", jsonArray.toString());

            // The map's text form, {TRAVELLINGALLOWANCE=[...]}, is parsed by org.json's lenient
            // tokenizer into the POST body.
            request = new JSONObject(map.toString());

            DebugLog.logInfo("executive travel allowance request", request.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logInfo("executive travel allowance url : ", config.travellingAllowanceAltUrl);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, config.travellingAllowanceAltUrl, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                try {

                    DebugLog.logInfo("get school id by student id Response", response.toString());
                    if (!TextUtils.isEmpty(response.toString())) {

                        // getString throws when the key is absent, and the catch turns that into
                        // the web-service error alert.
                        String status = response.getString("TRAVELLINGALLOWANCEResult");
                        // handleSubmitResult decides between the closing OK dialog and the retry
                        // alert.
                        handleSubmitResult(status);
                    } else {
                        DialogUtils.showAlert(SalesExeTAReportsView.this, getString(R.string.please_try_after_some_time));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(SalesExeTAReportsView.this, getString(R.string.webservice_error_found));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                AppUtils.dismissLoadingDialog();

                String errorMessage;
                NetworkResponse networkResponse = error.networkResponse;
                // When the server answered, only its HTTP status code is shown. Otherwise the
                // retry message is shown.
                if (networkResponse != null && networkResponse.data != null) {
                    errorMessage = "errorMessage : " + networkResponse.statusCode;
                } else {
                    errorMessage = getString(R.string.please_try_after_some_time);
                }

                DialogUtils.showAlert(SalesExeTAReportsView.this, errorMessage);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

        if (bitmap != null) {

            Bitmap scaledBitmap = AppUtils.scaleBitmap(bitmap);
            photoBytes = CommonUtils.bitmapToJpegBytes(scaledBitmap);
            proofImage.setImageBitmap(scaledBitmap);
        }
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    public void onClick(View v) {

        // Three views share this listener and the view id picks the action; any other id does
        // nothing.
        int id = v.getId();

        if (id == R.id.current_location_gps_select_layout_field) {
            refreshLocation();
        } else if (id == R.id.image_proof_field) {
            AppUtils.hideKeyboard(this, submitButton);
            // Below Build.VERSION_CODES.M the camera permission is granted at install, so the
            // camera opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkCameraPermission();
            } else {
                launchCamera();
            }
        } else if (id == R.id.submit_btn_field) {
            validateAndSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_ta_reports_view);

        DebugLog.logInfo("Activity", "SalesExeTAReportsView");

        // Runs before the extras are read; it also starts the first location read.
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }

        // The date and time fields show the moment the screen opened and are not refreshed
        // afterwards.
        calendar = Calendar.getInstance();
        String currentDate = CommonUtils.formatDateDmyDash(calendar);
        dateField.setText(currentDate);

        String currentTime = CommonUtils.formatTimeOfDay(calendar);
        timeField.setText(currentTime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed capture is ignored, leaving any earlier photo.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request code 0 comes from launchCamera. The picture is already in the photoUri file, so
        // the crop dialog opens on it.
        if (requestCode == 0) {
            showCropDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppUtils.onUriReceived(this, photoUri);

        // The location helper is disconnected when the screen goes away.
        if (locationTracker != null) {
            locationTracker.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted; the length check sends that
        // case to the refusal branch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is refused, only a message is shown; the next tap asks again.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else if (requestCode == 3) {
            showAlert(getString(R.string.please_try_after_some_time));
        }
    }
}
