/*
 * Collects a travel allowance report for an executive: it shows the current date, time and
 * location, lets the user pick a mode of travel and a trip status, enter kilometres or a fare, and
 * attach a photo as proof, then posts the report. onCreate builds the form, reads the executive id
 * from the launching intent and starts location reading. Tapping the image goes through a camera
 * permission check, the camera, and a crop dialog whose bitmap comes back through onBitmapLoaded.
 * Spinner listeners, the location reader and the bitmap callback fill shared fields (travelMode,
 * tripStatus, latitude, longitude, imageBytes) that submitForm later validates and turns into a
 * JSON body sent with Volley.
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

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.CustomTextAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the BitmapCallback handed to the crop dialog, so the
 * fields below carry form state between these separate callbacks.
 */
public class ExeTAReportsView extends Activity implements View.OnClickListener, BitmapCallback {

    private TextView dateField,timeField,locationField;
    private Spinner modeOfTravelSpinner,tripStatusSpinner;
    private EditText kmsField,fareField;
    private ImageView imageProofView;
    /**
     * Both stay 0.0 until the delayed read in startLocationUpdates runs; submitForm sends whatever
     * values they hold at that moment.
     */
    private double latitude,longitude;
    /**
     * Stays null until a bitmap arrives in onBitmapLoaded; submitForm refuses to submit while it
     * is null.
     */
    private byte[] imageBytes = null;
    private Calendar calendar;
    private LinearLayout bikeOrCarLayout, busLayout;
    private Button submitButton;
    private LocationHelper locationTracker;
    // 0 = car, 1 = bike, 2 = bus
    private int travelMode = -1;
    /**
     * tripStatus is set only by the trip status spinner listener; executiveId stays null when the
     * intent carries no extras.
     */
    private String tripStatus, executiveId;
    /**
     * The file the camera writes into, created once in initViews and reused by the crop dialog and
     * by onDestroy.
     */
    private Uri imageUri;
    private ApiEndpoints urlConfig;

    /**
     * Reached only on API 23 and above; when permission is missing the flow continues in
     * onRequestPermissionsResult instead of opening the camera here.
     */
    private void checkCameraPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            requestCameraPermission();

        } else {

            openCamera();
        }
    }

    /**
     * Runs after the camera returns RESULT_OK; the dialog gets the photo file's uri as a string
     * and this activity as its listener, so the cropped result is expected back in onBitmapLoaded.
     */
    private void openCropDialog() {
        if (imageUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog cropDialog = CropImageDialog.newInstance(imageUri.toString());
        cropDialog.setCropListener(this);
        cropDialog.show(ft, "Crop Image");
    }

    /**
     * Called from both onCreate and onStart, so a first launch runs it twice; each call reads the
     * coordinates once, one second after initialising the tracker, and does not refresh them
     * afterwards.
     */
    private void startLocationUpdates() {
        locationTracker.initServices();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();

                // For example, a latitude of 12.5 and a longitude of 77.25 display as "12.5 ,
                // 77.25".
                locationField.setText("" + latitude + " , " + longitude);
            }
        }, 1000);
    }

    private void initViews() {
        dateField = (TextView) findViewById(R.id.current_date_field);
        timeField = (TextView) findViewById(R.id.current_time_field);
        locationField = (TextView) findViewById(R.id.current_location_field);

        modeOfTravelSpinner = (Spinner) findViewById(R.id.mode_of_travel_spinner);
        tripStatusSpinner = (Spinner) findViewById(R.id.trip_status_spinner);

        kmsField = (EditText) findViewById(R.id.bike_or_car_mode_of_travel_kms_field);
        fareField = (EditText) findViewById(R.id.bus_mode_of_travel_fare);

        bikeOrCarLayout = (LinearLayout) findViewById(R.id.bike_or_car_mode_of_travel_layout);
        busLayout = (LinearLayout) findViewById(R.id.bus_mode_of_travel_layout);

        imageProofView = (ImageView) findViewById(R.id.image_proof_field);

        submitButton = (Button) findViewById(R.id.submit_btn_field);

        urlConfig = ApiEndpoints.getInstance(ExeTAReportsView.this);

        submitButton.setOnClickListener(this);
        imageProofView.setOnClickListener(this);

        // Selection is mapped by the item's text, ignoring case: "bus" sets mode 2 and shows the
        // fare layout, "bike" sets mode 1, and any other text sets mode 0, with the kilometres
        // layout shown for both of those.
        final String[] modeOfTravelItems = getResources().getStringArray(R.array.mode_of_travel);
        List<String> travelItems = new ArrayList<>();
        Collections.addAll(travelItems, modeOfTravelItems);
        CustomTextAdapter travelItemsAdapter = new CustomTextAdapter(ExeTAReportsView.this, (List) travelItems);
        modeOfTravelSpinner.setAdapter(travelItemsAdapter);
        modeOfTravelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the adapter was built from, so the text matches
                // the item shown.
                String itemName = modeOfTravelItems[position];
                if (itemName.equalsIgnoreCase("bus")) {
                    bikeOrCarLayout.setVisibility(View.GONE);
                    busLayout.setVisibility(View.VISIBLE);
                    travelMode = 2;
                } else if (itemName.equalsIgnoreCase("bike")) {
                    bikeOrCarLayout.setVisibility(View.VISIBLE);
                    busLayout.setVisibility(View.GONE);
                    travelMode = 1;
                } else {
                    bikeOrCarLayout.setVisibility(View.VISIBLE);
                    busLayout.setVisibility(View.GONE);
                    travelMode = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The selected item's text itself becomes tripStatus and is sent unchanged as TRIPSTATUS.
        final String[] tripStatusItems = getResources().getStringArray(R.array.trip_status_items);
        final List<String> tripItems = new ArrayList<>();
        Collections.addAll(tripItems, tripStatusItems);
        CustomTextAdapter tripItemsAdapter = new CustomTextAdapter(ExeTAReportsView.this, (List) tripItems);
        tripStatusSpinner.setAdapter(tripItemsAdapter);
        tripStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tripStatus = tripItems.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Created up front so the camera intent and the crop dialog both point at the same file.
        imageUri = AppUtils.getPhotoFileUri(ExeTAReportsView.this);

        urlConfig = ApiEndpoints.getInstance(ExeTAReportsView.this);
    }

    /**
     * Only a response equal to "success", ignoring case, counts as success; null, empty or any
     * other text shows the generic retry message.
     */
    private void showSubmitResult(String response) {
        String message = getString(R.string.please_try_after_some_time);
        if(!TextUtils.isEmpty(response) && response.equalsIgnoreCase("success")) {
            message = "Reports submitted successfully";
        }
        DialogUtils.showAlert(ExeTAReportsView.this, message);
    }

    private void openCamera() {
        // EXTRA_OUTPUT makes the camera write the full image to imageUri rather than return it in
        // the result intent; request code 0 is what onActivityResult checks. If no app can handle
        // the intent, nothing happens.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(captureIntent, 0);
        }
    }

    //Request Camera Permission, used to take the image proof photo
    private void requestCameraPermission() {

        // Request code 3 is the value onRequestPermissionsResult checks to resume the flow.
        final String[] cameraPermissionsrequired = {Manifest.permission.CAMERA};

        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

        if (rationale) {

            ActivityCompat.requestPermissions(this, cameraPermissionsrequired,
                    3);
        } else {

            ActivityCompat.requestPermissions(this, cameraPermissionsrequired,
                    3);
        }
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(ExeTAReportsView.this, message);
    }

    /**
     * Checks run in order, each returning early on failure: the input field for the current mode,
     * then the image, then the network. For example, with mode 2 and an empty fare, only the fare
     * field gets an error and the kilometres field is never checked.
     */
    private void submitForm() {
        AppUtils.hideKeyboard(this, submitButton);
        String kmsOrFare = "";
        if(travelMode == 2) {
            kmsOrFare = fareField.getText().toString().trim();
            if(TextUtils.isEmpty(kmsOrFare)) {
                fareField.setError("Fare cannot be empty");
                return;
            }
        } else {
            kmsOrFare = kmsField.getText().toString().trim();
            if(TextUtils.isEmpty(kmsOrFare)) {
                kmsField.setError("Kilometers cannot be empty");
                return;
            }
        }

        if(imageBytes == null) {
            DialogUtils.showAlert(this, "Please upload image");
            return;
        }

        if(NetworkUtils.isNetworkAvailable(ExeTAReportsView.this)) {
            JSONArray taArray = new JSONArray();
            JSONObject taObject = new JSONObject();

            // The timestamp is taken at submit time, not the date and time displayed since
            // onCreate.
            Calendar cal = Calendar.getInstance();
            String createdDate = CommonUtils.formatDateTimeYmdHms(cal);
            try {
                taObject.put("EXECUTIVEID", executiveId);
                // Coordinates are sent as strings built by concatenation.
                taObject.put("LAT", ""+latitude);
                taObject.put("LONGT", ""+longitude);
                taObject.put("CREATEDTADE", createdDate);
                if(travelMode == 0) {
                    taObject.put("MODEOFTRAVEL", "CAR");
                    taObject.put("KMS", kmsOrFare);
                } else if(travelMode == 1) {
                    taObject.put("MODEOFTRAVEL", "BIKE");
                    taObject.put("KMS", kmsOrFare);
                } else {
                    taObject.put("MODEOFTRAVEL", "BUS");
                    taObject.put("FAIR", fareField.getText().toString().trim());
                }
                // Base64.DEFAULT wraps the encoded text with line breaks.
                taObject.put("PHOTO", Base64.encodeToString(imageBytes, Base64.DEFAULT));
                taObject.put("TRIPSTATUS", tripStatus);

                taArray.put(taObject);

                // The one-element array is placed under TRAVELLINGALLOWANCE, and the map's text
                // form is parsed back into a JSONObject to become the request body.
                Map<String, String> taMap = new HashMap<>();
                taMap.put("TRAVELLINGALLOWANCE", taArray.toString());

                JSONObject taParams = new JSONObject(taMap.toString());
                sendTravelAllowance(taParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(ExeTAReportsView.this, getString(R.string.internet_fail));
        }
    }

    /**
     * The loading dialog shown here is dismissed on both the success and error paths. A response
     * without TRAVELLINGALLOWANCEResult makes getString throw, which lands in the catch and shows
     * the web service error alert.
     */
    private void sendTravelAllowance(JSONObject params) {

        AppUtils.showLoadingDialog(ExeTAReportsView.this);
        DebugLog.logInfo("executive travel allowance request", params.toString());
        DebugLog.logInfo("executive travel allowance url : ",urlConfig.travellingAllowanceAltUrl);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlConfig.travellingAllowanceAltUrl, params,
                new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppUtils.dismissLoadingDialog();
                    try {

                        DebugLog.logInfo("get school id by student id Response", response.toString());
                        // Checks the response's text form, so an empty JSON object still passes
                        // and then fails on the missing key.
                        if (!TextUtils.isEmpty(response.toString())) {
                            String result = response.getString("TRAVELLINGALLOWANCEResult");
                            showSubmitResult(result);
                        } else {
                            DialogUtils.showAlert(ExeTAReportsView.this, getString(R.string.please_try_after_some_time));
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        DialogUtils.showAlert(ExeTAReportsView.this, getString(R.string.webservice_error_found));
                    }
                }
            }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(ExeTAReportsView.this, getString(R.string.webservice_error_found));
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        //Adding the request to the queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if(bitmap != null) {
            Bitmap resizedBitmap = AppUtils.scaleBitmap(bitmap);
            imageBytes = CommonUtils.bitmapToJpegBytes(resizedBitmap);
            imageProofView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 0 continues to cropping; a cancelled capture keeps
        // whatever image was loaded before.
        switch (resultCode) {
            case RESULT_OK:

                if (requestCode == 0) {

                    openCropDialog();

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.submit_btn_field:
                submitForm();
                break;
            case R.id.image_proof_field:
                AppUtils.hideKeyboard(ExeTAReportsView.this, submitButton);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_ta_reports_view);
        DebugLog.logInfo("Activity", "ExeTAReportsView");
        initViews();

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }

        locationTracker = LocationHelper.Companion.create(ExeTAReportsView.this);
        startLocationUpdates();

        calendar = Calendar.getInstance();
        String currentDate = CommonUtils.formatDateDmyDash(calendar);
        dateField.setText(currentDate);

        String currentTime = CommonUtils.formatTimeOfDay(calendar);
        timeField.setText(currentTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.onUriReceived(ExeTAReportsView.this, imageUri);
        if (locationTracker != null) {
            locationTracker.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array with code 3 is treated as a denial and shows the retry
        // alert.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (requestCode == 3) {

            showAlert(getString(R.string.please_try_after_some_time));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startLocationUpdates();
    }
}
