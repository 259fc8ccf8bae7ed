/*
 * Collects a field visit report in which an executive marks an organization as a revisit or a
 * reject, then posts it as JSON. bindViews wires the inputs and starts location tracking; a camera
 * capture leads to a crop dialog whose bitmap reaches onBitmapLoaded, and the signature pad
 * returns bytes through onResult. The date and time pickers write into one shared Calendar and
 * keep the revisitDate field in step with it. On submit, validateAndSubmit checks the fields in a
 * fixed order and stops at the first failure. It then builds the request body for submitRequest,
 * whose success dialog closes the screen through onOkClicked.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolInfo3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.TimePickerDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, crop callback (BitmapCallback) and dialog listener
 * (LoadListener), so every result and button tap comes back to methods of this activity.
 */
public class SalesExeRevisitOrRejectView extends BasePermissionActivity implements View.OnClickListener, BitmapCallback, LoadListener {
    private ImageView profileImageView, signatureImageView;
    private EditText organizationNameInput, principalNameInput, contactNumberInput, designationInput;
    private ApiEndpoints appConfig;
    private EditText studentCountInput;
    private Calendar calendar;
    private Uri imageUri;
    private Button submitButton;
    /**
     * Both start at 0 and change only when refreshLocation reads the tracker; validateAndSubmit
     * treats 0,0 as no location and refuses to send.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Set by onResult from the signature pad, and photoBytes by onBitmapLoaded after cropping;
     * each stays null until then, and submission requires both.
     */
    private byte[] signatureBytes = null;
    private byte[] photoBytes = null;
    /**
     * revisitDate holds the value sent for a revisit: the date alone until a time is picked, then
     * the date and time.
     */
    private String executiveId, revisitDate, visitType;
    private EditText rejectCommentsInput;
    private LinearLayout revisitLayout;
    private TextView locationView, selectDateView, selectTimeView;
    private LocationHelper locationTracker;
    /**
     * Comes from the launching intent; when present, only its school name is used, to prefill the
     * organization field.
     */
    private SchoolInfo3 executiveTargetInfo;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int month, int day) {

            // DatePicker months are zero-based like Calendar's, so month goes in unchanged; only
            // date fields are set, so a time picked earlier survives in the shared calendar.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            String date_selected = CommonUtils.formatDateMdySlash(calendar);
            // Until a time is picked, this date-only text is what gets sent. A time already picked
            // is kept in the sent value.
            revisitDate = TextUtils.isEmpty(selectTimeView.getText()) ? date_selected : CommonUtils.formatDateTimeYmdHmAmPm(calendar);

            // Only the date is shown; validateAndSubmit checks this text for emptiness but sends
            // the revisitDate field instead.
            selectDateView.setText(date_selected);
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay,
                              int minute) {

            // Writes into the same calendar as the date listener, so the date picked earlier is
            // kept (with none picked, the calendar's current day); after any time pick,
            // revisitDate carries both date and time.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            revisitDate = CommonUtils.formatDateTimeYmdHmAmPm(calendar);
            String time_selected = CommonUtils.formatTimeWithAmPm(calendar);
            selectTimeView.setText(time_selected);
        }
    };

    /**
     * The pickers write into calendar, so it already holds the last chosen value and the dialog
     * opens on it. With nothing chosen it opens on today.
     */
    private void showDatePicker() {
        AppUtils.hideKeyboard(this, submitButton);
        DatePickerDialogFragment date = new DatePickerDialogFragment();
        if (TextUtils.isEmpty(revisitDate)) {
            calendar = Calendar.getInstance();
        }
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));

        args.putInt("calender_min_max_type", 0);
        date.setArguments(args);
        date.setOnDateSetListener(dateSetListener);
        date.show(getFragmentManager(), "Date Picker");
    }

    private void showCropDialog() {
        // imageUri is set once in bindViews; without it there is no file to crop, so the user is
        // only asked to retry.
        if (imageUri == null) {
            showMessage(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The dialog is given the same URI the camera wrote the photo to, and this activity is
        // registered as its crop listener.
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(imageUri.toString());
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(ft, "Crop Image");
    }

    private void closeScreen() {
        finish();
    }

    private void refreshLocation() {
        // Starts the tracker, then reads the coordinates one second later instead of at once,
        // giving it time to report a position; a reading still at 0,0 is later rejected by
        // validateAndSubmit.
        locationTracker.initServices();

        new Handler().postDelayed(() -> {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
            locationView.setText(String.format("%s , %s", latitude, longitude));
        }, 1000);
    }

    private void bindViews() {
        organizationNameInput = findViewById(R.id.organization_name_field);
        principalNameInput = findViewById(R.id.authorized_person_name_field);
        contactNumberInput = findViewById(R.id.contact_number_field);
        locationView = findViewById(R.id.current_location_field);
        profileImageView = findViewById(R.id.profile_image_field);
        signatureImageView = findViewById(R.id.signature_image_field);
        TextView currentDateView = findViewById(R.id.current_date_field);
        TextView currentTimeView = findViewById(R.id.current_time_field);
        designationInput = findViewById(R.id.designation_field);
        studentCountInput = findViewById(R.id.student_count_field);
        Spinner visitTypeSpinner = findViewById(R.id.revisit_or_reject_spinner);
        submitButton = findViewById(R.id.submit_btn_field);

        revisitLayout = findViewById(R.id.revisit_layout);
        rejectCommentsInput = findViewById(R.id.reject_comments_field);

        appConfig = ApiEndpoints.getInstance(this);

        signatureImageView.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.current_location_gps_layout_field).setOnClickListener(this);

        // The calendar starts at now for today's date and time labels; the pickers later overwrite
        // it with the chosen revisit moment.
        calendar = Calendar.getInstance();
        currentDateView.setText(CommonUtils.formatDateDmyDash(calendar));
        currentTimeView.setText(CommonUtils.formatTimeOfDay(calendar));

        selectDateView = findViewById(R.id.select_date_field);
        selectTimeView = findViewById(R.id.select_time_field);
        selectDateView.setOnClickListener(this);
        selectTimeView.setOnClickListener(this);

        String[] spinnerItems = getResources().getStringArray(R.array.revisit_or_reject_items);
        ArrayList<String> items = new ArrayList<>(Arrays.asList(spinnerItems));

        SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(this, (java.util.List) items);
        visitTypeSpinner.setAdapter(spinnerItemAdapter);
        visitTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Any item other than "Reject", compared ignoring case, is handled as a revisit.
                visitType = adapterView.getItemAtPosition(pos).toString();
                if (visitType.equalsIgnoreCase("Reject")) {
                    rejectCommentsInput.setVisibility(View.VISIBLE);
                    revisitLayout.setVisibility(View.GONE);
                    // Switching to reject clears old comments; switching to revisit clears the
                    // shown date and time, so a date must be picked again before the submit check
                    // passes.
                    rejectCommentsInput.setText("");
                } else {
                    rejectCommentsInput.setVisibility(View.GONE);
                    revisitLayout.setVisibility(View.VISIBLE);
                    selectDateView.setText("");
                    selectTimeView.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        findViewById(R.id.current_location_gps_select_layout_field).setOnClickListener(this);
        // Created after the views because refreshLocation writes into locationView; the photo URI
        // is fixed here and reused for every capture and crop.
        locationTracker = LocationHelper.Companion.create(this);
        imageUri = AppUtils.getPhotoFileUri(this);
        refreshLocation();
    }


    private void capturePhoto() {
        // Camera and storage permissions are both needed; if either is missing, a permissions
        // dialog is shown and no capture starts.
        if (!AppUtils.hasCameraPermission(this) || !AppUtils.hasStoragePermission(this)) {
            DialogUtils.showPermissionsDialog(this);
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to imageUri rather than returning a thumbnail; request
        // code 0 is the one onActivityResult checks, and with no camera app able to handle the
        // intent nothing happens.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 0);
        }
    }

    private void showMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void showSuccessMessage() {
        // Passes this activity as listener, so dismissing it runs onOkClicked and closes the
        // screen; plain messages go through showAlert with no listener and leave the screen open.
        DialogUtils.showOkDialog(this, "Report submitted successfully", this);
    }

    @Override
    public void onOkClicked() {
        //close view
        closeScreen();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    private void pickSignature() {
        DialogUtils.showSignaturePad(this, true, this);
    }


    @Override
    public void onResult(Object object) {
        // Signature pad result. The bytes are kept even when they fail to decode into a bitmap; in
        // that case only the preview is skipped.
        if (object == null) return;
        if (object instanceof byte[]) {
            signatureBytes = (byte[]) object;
            Bitmap signatureBitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            if (signatureBitmap == null) return;
            signatureImageView.setImageBitmap(signatureBitmap);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap b) {
        // The stored upload is a scaled JPEG of the cropped image, while the preview shows the
        // unscaled bitmap.
        photoBytes = CommonUtils.bitmapToJpegBytes(AppUtils.scaleBitmap(b));
        profileImageView.setImageBitmap(b);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Only a successful camera capture (request code 0) leads on to cropping; cancelled or
        // other results are ignored.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 0) {
            showCropDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_date_field:
                showDatePicker();
                break;
            case R.id.select_time_field:
                showTimePicker();
                break;
            case R.id.profile_image_field:
                capturePhoto();
                break;
            case R.id.current_location_gps_layout_field:
            // Both location layouts trigger the same refresh.
            case R.id.current_location_gps_select_layout_field:
                refreshLocation();
                break;
            case R.id.signature_image_field:
                pickSignature();
                break;
            case R.id.submit_btn_field:
                validateAndSubmit();
                break;
        }
    }

    private void submitRequest(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);
        // Posted to the organisation registration endpoint with the body built in
        // validateAndSubmit.
        String url = appConfig.organisationRegUrl;

        DebugLog.logInfo("Revisit or Reject Request", jsonObject.toString());
        DebugLog.logInfo("Revisit or Reject Request url ", url + "");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("Revisit or Reject Response", response.toString());
                        // The result field holds a JSON array encoded as a string, so it is parsed
                        // a second time. Success needs a first element whose STATUS equals
                        // "success" ignoring case; an empty array or any other status shows the
                        // retry message, and a missing key or bad JSON shows the exception text.
                        String responseMsg = response.getString("OanizationRegSenapathiResult");
                        JSONArray jsonArray = new JSONArray(responseMsg);
                        if (jsonArray.length() > 0) {
                            JSONObject responseObj = jsonArray.getJSONObject(0);
                            String status = responseObj.getString("STATUS");
                            if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                                showSuccessMessage();
                                return;
                            }
                        }

                        showMessage(getString(R.string.please_try_after_some_time));
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }

                }, error -> {
            // Network and HTTP failures become a readable message; the loading dialog is dismissed
            // before the message appears, as on the success path.
            String errorResponse = ErrorMessages.getErrorMessage(error, SalesExeRevisitOrRejectView.this);
            DebugLog.logInfo("Revisit or Reject error", errorResponse);

            AppUtils.dismissLoadingDialog();
            showMessage(errorResponse);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };


        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void validateAndSubmit() {
        // Checks run in screen order and stop at the first failure, marking that field or showing
        // an alert, so each tap reports at most one problem.
        AppUtils.hideKeyboard(this, submitButton);

        String organizationName = organizationNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(organizationName)) {
            organizationNameInput.setError("Organization Name cannot be Empty.");
            return;
        }

        String principlePersonName = principalNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(principlePersonName)) {
            principalNameInput.setError("Authorized Person Name cannot be Empty.");
            return;
        }

        String contactNumber = contactNumberInput.getText().toString().trim();
        if (TextUtils.isEmpty(contactNumber)) {
            contactNumberInput.setError("Contact Number cannot be Empty.");
            return;
        }

        if (TextUtils.isEmpty(contactNumber)) {
            contactNumberInput.setError("Contact Number cannot be Empty.");
            return;
        }

        // The format rule lives in CommonUtils.isPhoneNumber; a failure shows an alert rather than
        // a field error.
        if (!CommonUtils.isPhoneNumber(contactNumber)) {
            DialogUtils.showAlert(this, "Please enter valid Contact Number.");
            return;
        }

        String designation = designationInput.getText().toString().trim();
        if (TextUtils.isEmpty(designation)) {
            designationInput.setError("Designation cannot be empty");
            return;
        }

        String studentCount = studentCountInput.getText().toString().trim();
        if (TextUtils.isEmpty(studentCount)) {
            studentCountInput.setError("Student count cannot be Empty.");
            return;
        }

        // 0,0 counts as no position, since both coordinates start at 0 and only a tracker reading
        // changes them.
        if (latitude == 0 && longitude == 0) {
            DialogUtils.showAlert(this, "Please enable the GPS Location from the Device Settings");
            return;
        }

        if (photoBytes == null) {
            DialogUtils.showAlert(this, "Please upload your photo");
            return;
        }

        if (signatureBytes == null) {
            DialogUtils.showAlert(this, "Please upload your Signature");
            return;
        }

        String rejectComments = "";
        String revisitDate = "";
        if (visitType.equalsIgnoreCase("reject")) {
            rejectComments = rejectCommentsInput.getText().toString().trim();
            if (TextUtils.isEmpty(rejectComments)) {
                rejectCommentsInput.setError("Comments cannot be Empty.");
                return;
            }
        } else {
            // The local revisitDate shadows the field: the shown text is only checked for
            // emptiness, then the field's value is sent, which is the date alone or, after a time
            // pick, the date and time.
            revisitDate = selectDateView.getText().toString().trim();
            if (TextUtils.isEmpty(revisitDate)) {
                selectDateView.setError("Revist Date cannot be Empty.");
                return;
            }
            revisitDate = this.revisitDate;
        }

        JSONObject object = new JSONObject();
        JSONObject finalJsonObject;
        JSONArray jsonArray = new JSONArray();

        // One timestamp fills both CreateDate and PostedDate.
        String createdDate = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());

        try {
            object.put("Organizationname", organizationName);
            object.put("OrganizationCode", "");
            object.put("PrincipleName", principlePersonName);
            object.put("PrincipleEmail", "");
            object.put("PrincipleAddress", "");
            object.put("PrinciplePhoto", "");
            object.put("PrincipleSignature", "");
            object.put("OrganizationEmal", "");
            object.put("OrganizationAddress", "");
            object.put("OrganizationPhoto", "");
            object.put("AuthorisedPersonSignature", "");
            object.put("AuthorisedPersonContactNo", contactNumber);
            object.put("AuthorisedPeronName", principlePersonName);
            object.put("ContactPersonName", principlePersonName);
            object.put("Lat", latitude);
            object.put("Longt", longitude);
            object.put("ExecutiveCode", executiveId);
            // Android's Base64.DEFAULT inserts line breaks into the encoded text; both photo and
            // signature are sent in this form.
            object.put("SchoolPhoto", Base64.encodeToString(photoBytes, Base64.DEFAULT));
            object.put("Signature", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
            // Filled only in the reject branch, so a revisit sends an empty reason.
            object.put("Reason", rejectComments);
            object.put("Visit", visitType);
            object.put("Status", "");
            object.put("CreateDate", createdDate);
            object.put("PostedDate", createdDate);
            object.put("StudentCount", studentCount);
            object.put("P1", "");
            object.put("P2", "");
            object.put("P3", "");
            object.put("P4", "");
            object.put("Password", "");
            object.put("RevisitDate", revisitDate);
            object.put("AuthorisedPersonDesignation", designation);

            // The single record is wrapped in an array, stored as text under one key, and the
            // one-entry map's text form is parsed into the request body; any failure there is
            // caught and shown as a message.
            jsonArray.put(object);
            Map<String, String> params = new HashMap<String, String>();
            params.put("EXECUTIVEORGREGSANAPATHI", jsonArray.toString());
            finalJsonObject = new JSONObject(params.toString());

            submitRequest(finalJsonObject);
        } catch (Exception e) {
            showMessage(e.getMessage());

        }
    }

    private void showTimePicker() {
        AppUtils.hideKeyboard(this, submitButton);

        TimePickerDialogFragment time = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        // Opens on the calendar's current hour and minute, which is the last time picked or,
        // before that, the time the calendar was last reset; 24Format false asks for a 12-hour
        // picker.
        args.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", calendar.get(Calendar.MINUTE));

        args.putBoolean("24Format", false);

        time.setArguments(args);
        time.setTimeSetListener(timeSetListener);
        time.show(getFragmentManager(), "Time Picker");
    }

    private void prefillOrganizationName() {
        // Only the school name is taken from the passed record.
        organizationNameInput.setText(executiveTargetInfo.getSchoolName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_revisit_or_reject_view);

        DebugLog.logInfo("Activity", "SalesExeRevisitOrRejectView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
            executiveTargetInfo = (SchoolInfo3) extras.getSerializable("SelectedExecutiveTargetInfo");
        }

        // Views are bound before prefilling, since prefill writes into organizationNameInput.
        bindViews();
        if (executiveTargetInfo != null) {
            prefillOrganizationName();
        }

        // Camera and storage permissions are requested up front with request code 100;
        // capturePhoto still rechecks them before each capture.
        requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the photo URI to AppUtils as the screen goes away, and stops the tracker only if
        // bindViews created it.
        AppUtils.onUriReceived(this, imageUri);
        if (locationTracker != null) {
            locationTracker.disconnect();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen re-reads the tracker so the shown and sent location is
        // refreshed.
        refreshLocation();
    }
}
