/*
 * Lets a sales executive record a visit to an organization: an organization name, a trip status
 * from a spinner, a GPS position and a cropped camera photo are posted as one registration record.
 * Photo capture runs from openCamera to the camera app, then through onActivityResult and
 * showCropDialog to onBitmapLoaded, which leaves JPEG bytes in photoBytes. The position is copied
 * from LocationHelper into latitude and longitude one second after each refreshLocation.
 * validateAndSubmit checks name, position and photo before building the payload. The success
 * dialog from submitReport calls back onOkClicked, which closes the screen.
 */
package com.britera.sucworld.views;

import android.Manifest;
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

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeEntryExitReportView extends BasePermissionActivity implements View.OnClickListener, BitmapCallback, LoadListener {
    private LocationHelper locationTracker;
    private ImageView profileImageView;
    private EditText organizationNameView;
    private Button submitButton;
    private TextView locationView;
    /**
     * Both coordinates start at zero, and validateAndSubmit treats the exact pair (0, 0) as having
     * no position yet.
     */
    private double latitude = 0.00;
    private double longitude = 0.00;
    /**
     * Stays null until the spinner reports a selection through onItemSelected.
     */
    private String tripStatus;
    /**
     * Created once in bindViews; the same URI is the camera's output target and the source handed
     * to the crop dialog.
     */
    private Uri photoUri;
    private String executiveId;
    /**
     * Filled only by onBitmapLoaded; while it is null, submission is blocked.
     */
    private byte[] photoBytes = null;
    private ApiEndpoints settings;

    /**
     * Function to Show Image Crop Dialog
     */
    private void showCropDialog() {
        // Without a photo URI from bindViews there is no image for the cropper to open, so the
        // retry message is shown instead.
        if (photoUri == null) {
            showError(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        CropImageDialog dialog = CropImageDialog.newInstance(photoUri.toString());
        // This activity implements BitmapCallback, so the cropped result comes back to
        // onBitmapLoaded.
        dialog.setCropListener(this);
        dialog.show(transaction, "Crop Image");
    }

    /**
     * Function to close view
     */
    private void closeView() {
        finish();
    }

    /**
     * Function to refresh location.
     */
    private void refreshLocation() {
        //Refresh locations after one second
        locationTracker.initServices();
        // The tracker is read after a fixed one-second delay on a Handler bound to the calling
        // thread's looper, so the shown and stored coordinates are whatever it holds at that
        // moment. If it has no fix yet, they stay at 0 and submission is refused until a later
        // refresh.
        new Handler().postDelayed(() -> {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
            locationView.setText(String.format("%s , %s", latitude, longitude));
        }, 1000);
    }

    /**
     * Function to Bind Views
     */
    private void bindViews() {
        organizationNameView = findViewById(R.id.organization_name_field);
        locationView = findViewById(R.id.current_location_field);
        profileImageView = findViewById(R.id.profile_image_field);
        submitButton = findViewById(R.id.submit_btn_field);
        Spinner tripStatusSpinner = findViewById(R.id.trip_status_spinner);
        profileImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.current_location_gps_select_layout_field).setOnClickListener(this);
        String[] stringArray = getResources().getStringArray(R.array.status_items);
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(stringArray));
        tripStatusSpinner.setAdapter(new SpinnerItemAdapter(this, (java.util.List) arrayList));
        tripStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The item's text, not its index, is what gets sent as the Visit field.
                tripStatus = adapterView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Ignore
            }
        });
        settings = ApiEndpoints.getInstance(this);
        photoUri = AppUtils.getPhotoFileUri(this);
    }

    /**
     * Results of the permission request made in onCreate arrive here unused; openCamera checks
     * camera and storage permission again on every tap.
     */
    @Override
    public void onPermissionsGranted(int permissionCode) {
        //Permissions Handled in other places. Ignore this method.
    }

    @Override
    public void onOkClicked() {
        // Reached from the OK button of the success dialog, which is given this activity as its
        // LoadListener in showSuccess.
        closeView();
    }

    @Override
    public void onResult(Object data) {
        //Ignore
    }

    /**
     * Function to Open Camera Activity
     */
    private void openCamera() {
        // Both camera and storage permission are required here because the camera app writes the
        // picture to photoUri. If either is missing, the permissions dialog is shown instead of
        // the camera.
        if (AppUtils.hasCameraPermission(this) && AppUtils.hasStoragePermission(this)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // resolveActivity returns null when no app can handle the capture intent, and in that
            // case nothing happens.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Request code 0 is the value onActivityResult checks before opening the crop
                // dialog.
                startActivityForResult(takePictureIntent, 0);
            }
        } else {
            //If permissions has not granted, we are displaying permissions dialog
            DialogUtils.showPermissionsDialog(this);
        }
    }

    /**
     * Function to Display Alert Dialog
     *
     * @param msg Error Msg to be displayed.
     */
    private void showError(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    /**
     * Function to Display Success Dialog
     */
    private void showSuccess() {
        if (!isFinishing()) {
            //Showing AlertDialog
            DialogUtils.showOkDialog(this, "Report submitted successfully.", this);
        }
    }

    /**
     * Functiom to Submit Revisit or Reject Status.
     *
     * @param reqObj Request Object to be post to server
     */
    private void submitReport(JSONObject reqObj) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("submit location URL", settings.organisationRegUrl);
        DebugLog.logInfo("Revisit or Reject Request", reqObj.toString());
        //Anonymous JsonObjectRequest subclass to pass the Content Type Header.
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, settings.organisationRegUrl, reqObj, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Revisit or Reject Response", response.toString());
                // As on the ID card screen, the result is a string holding a JSON array. Success
                // needs element 0 to carry a STATUS equal to success in any letter case; anything
                // else shows the retry message.
                String resultString = response.getString("OanizationRegSenapathiResult");
                JSONArray modulesArray = new JSONArray(resultString);
                if (modulesArray.length() > 0) {
                    JSONObject moduleObj = modulesArray.getJSONObject(0);
                    String status = moduleObj.getString("STATUS");
                    if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                        //Displaying Success Dialog
                        showSuccess();
                    } else {
                        showError(getString(R.string.please_try_after_some_time));
                    }
                } else {
                    showError(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            String errorString = ErrorMessages.getErrorMessage(error, SalesExeEntryExitReportView.this);
            DebugLog.logInfo("Revisit or Reject error", errorString);
            AppUtils.dismissLoadingDialog();
            //Displaying Error Message if occurred.
            showError(errorString);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        //Adding JsonObjectRequest to request queue
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Function to Validate User Entered Fields and Submit Button.
     */
    private void validateAndSubmit() {
        String msg;
        // The keyboard is closed first, on every path including the early returns.
        AppUtils.hideKeyboard(this, submitButton);
        String organizationName = organizationNameView.getText().toString().trim();
        // Checks run in a fixed order (name, then position, then photo) and stop at the first
        // failure, so one tap shows at most one message.
        if (TextUtils.isEmpty(organizationName)) {
            // A blank name, including one made only of spaces since the text is trimmed, is
            // flagged on the field itself rather than in a dialog.
            organizationNameView.setError("Organization Name cannot be Empty.");
            return;
        }
        if (latitude == 0.00 && longitude == 0.00) {
            showError("Please enable the GPS Location from the Device Settings");
            return;
        }
        if (photoBytes == null) {
            showError("Please upload your photo");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray moduleArray = new JSONArray(); //Parent Array String
            Calendar currentDt = Calendar.getInstance();
            // A single Calendar read supplies one date string that is used for both CreateDate and
            // PostedDate.
            String currentDate = CommonUtils.formatDateYmdWithDashes(currentDt);
            try {
                JSONObject moduleObj = new JSONObject();
                /*
                 Adding values to module object
                */
                moduleObj.put("Organizationname", organizationName);
                moduleObj.put("OrganizationCode", "");
                moduleObj.put("PrincipleName", "");
                moduleObj.put("PrincipleEmail", "");
                moduleObj.put("PrincipleAddress", "");
                moduleObj.put("PrinciplePhoto", "");
                moduleObj.put("PrincipleSignature", "");
                moduleObj.put("OrganizationEmal", "");
                moduleObj.put("OrganizationAddress", "");
                moduleObj.put("OrganizationPhoto", "");
                moduleObj.put("AuthorisedPersonSignature", "");
                moduleObj.put("AuthorisedPersonContactNo", "");
                moduleObj.put("AuthorisedPeronName", "");
                moduleObj.put("ContactPersonName", "");
                moduleObj.put("Lat", latitude);
                moduleObj.put("Longt", longitude);
                // Only the name, coordinates, executive code, photo, trip status and the two dates
                // carry data; every other key is sent as an empty string.
                moduleObj.put("ExecutiveCode", executiveId);
                // Base64.DEFAULT wraps lines, so the encoded photo contains line breaks.
                moduleObj.put("SchoolPhoto", Base64.encodeToString(photoBytes, Base64.DEFAULT));
                moduleObj.put("Signature", "");
                moduleObj.put("Reason", "");
                moduleObj.put("Visit", tripStatus);
                moduleObj.put("Status", "");
                moduleObj.put("CreateDate", currentDate);
                moduleObj.put("PostedDate", currentDate);
                moduleObj.put("StudentCount", "");
                moduleObj.put("P1", "");
                moduleObj.put("P2", "");
                moduleObj.put("P3", "");
                moduleObj.put("P4", "");
                moduleObj.put("Password", "");
                moduleObj.put("RevisitDate", "");
                moduleObj.put("AuthorisedPersonDesignation", "");
                moduleArray.put(moduleObj);
                Map<String, String> params = new HashMap<>();
                // The single-record array is placed under the EXECUTIVEORGREGSANAPATHI key to form
                // the request body.
                params.put("EXECUTIVEORGREGSANAPATHI", moduleArray.toString());
                JSONObject mJsonObj = new JSONObject(params.toString());
                submitReport(mJsonObj);
                // Returning here skips the shared showError at the end, which only the exception
                // and no-network paths reach.
                return;
            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }
        showError(msg);
    }

    @Override
    public void onBitmapLoaded(Bitmap photo) {
        // The photo is scaled down and compressed to JPEG once, here. The same reduced bitmap is
        // previewed, and its bytes are what validateAndSubmit later encodes.
        Bitmap reducedBitmap = AppUtils.scaleBitmap(photo);
        photoBytes = CommonUtils.bitmapToJpegBytes(reducedBitmap);
        profileImageView.setImageBitmap(reducedBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture does not return RESULT_OK, so no crop dialog opens and photoBytes
        // keeps its earlier value.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                showCropDialog();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_image_field:
                openCamera();
                break;
            case R.id.current_location_gps_select_layout_field:
            // Both location layouts refresh the position, though bindViews attaches this listener
            // only to the select layout.
            case R.id.current_location_gps_layout_field:
                refreshLocation();
                break;
            case R.id.submit_btn_field:
                validateAndSubmit();
                break;
            default:
                // Handle here if any other views are clicked.
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exe_entry_exit_report_view);
        DebugLog.logInfo("Activity", "SalesExeEntryExitReportView");
        //Getting Executive ID value from intent.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            executiveId = mBundle.getString("ExecutiveID");
        }
        //Binding view
        bindViews();
        /*
         Obtaining Location Object using LocationTrackerFactory
        */
        locationTracker = LocationHelper.Companion.create(this);
        // refreshLocation reads locationTracker, so this first refresh must follow create.
        // Permissions for camera, storage and coarse location are then requested from the base
        // class with code 100.
        refreshLocation();
        /*
         Requesting Permissions
        */
        requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION}, R.string.runtime_permissions_txt, 100);
    }

    @Override
    protected void onDestroy() {
        // The photo URI is handed to AppUtils before the activity is torn down.
        AppUtils.onUriReceived(this, photoUri);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the camera, reads the position again.
        refreshLocation();
    }
}
