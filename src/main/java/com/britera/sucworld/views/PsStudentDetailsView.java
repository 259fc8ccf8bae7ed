/*
 * Shows one student's record fetched from the server and lets a permitted user edit and resubmit
 * it. onCreate builds a request from the student code extra and calls fetchStudentDetails, whose
 * response fills studentDetails. populateFields then copies that record into the display and edit
 * fields, seeds dateOfBirth, calendar and photoBytes, and calls checkEditPermission, which decides
 * whether the edit button shows. The visibility of studentNameEditLayout is the only record of
 * display versus edit mode, and the photo click and Back handling both read it. A new photo goes
 * from the camera to photoUri, then through the crop dialog into photoBytes via onBitmapLoaded,
 * and submitUpdate validates every field before updateStudent posts them.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.BitmapCompressor;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays and edits the details of the selected student
 */

public class PsStudentDetailsView extends BasePermissionActivity implements View.OnClickListener, BitmapCallback, LoadListener {
    private ImageView photoImageField;
    private Button editButton;
    private Button updateButton;
    private TextView studentNameField;
    private TextView classNameField;
    private TextView fatherNameField;
    private TextView contactNumberField;
    private TextView addressField;
    private TextView dateOfBirthField;
    private EditText studentInitialNameEdit;
    private EditText studentNameEdit;
    private EditText fatherNameEdit;
    private EditText contactNumberEdit;
    private EditText addressEdit;
    private TextView dateOfBirthEdit;
    private LinearLayout studentNameEditLayout;
    private LinearLayout dateOfBirthEditLayout;
    /**
     * Stays null until a successful details response is parsed, and populateFields treats null as
     * a failed load.
     */
    private StudentInfo studentDetails;

    /**
     * Read from the "OrganizationID" extra and sent as StudentCode in both the details request and
     * the update request.
     */
    private String studentCode;
    /**
     * Date of birth in the form produced by formatDateMdySlash, which is the form sent to the
     * server; the screen shows a separately formatted copy. Set by populateFields and by the date
     * listener.
     */
    private String dateOfBirth;
    private String organizationCode;
    private Dialog loadingDialog;
    private ApiEndpoints apiUrls;
    /**
     * JPEG bytes sent as StudentPhoto. They come either from the server's base64 photo or from a
     * cropped capture, and null blocks submission.
     */
    private byte[] photoBytes;
    /**
     * File URI the camera writes to and the crop dialog reads from, obtained once in initViews and
     * reused for every capture.
     */
    private Uri photoUri;
    /**
     * Holds the date the picker opens on; populateFields replaces it with the parsed stored date
     * of birth.
     */
    private Calendar calendar;

    //Date Listener
    private final DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, dayOfMonth) -> {
        // The picker's month is zero-based, as Calendar's is, so it is stored unchanged.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // The request form goes into dateOfBirth, while the edit field gets a different display
        // format of the same date.
        dateOfBirth = CommonUtils.formatDateMdySlash(calendar);
        dateOfBirthEdit.setText(CommonUtils.formatDateDmySlash(calendar));
    };

    public PsStudentDetailsView() {
        studentDetails = null;
    }

    /**
     * Checks the network, then checks whether user has permission to edit the details
     */
    private void checkEditPermission() {
        // Runs only after populateFields has loaded a student, so the edit button's final state is
        // settled after the details appear.
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestEditPermission();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Checks whether user has permission edit the details
     */
    private void requestEditPermission() {
        // The organization code from the "OrganizationCode" extra is appended directly to the URL.
        String url = apiUrls.schoolPermissionCheckUrl + organizationCode;

        DebugLog.logInfo("check students edit permission URL ", url);
        loadingDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null
                , response -> {
            loadingDialog.dismiss();
            try {
                DebugLog.logInfo("check students edit permission Response ", response.toString());
                // The result string is split into a status key and a payload. Anything other than
                // "success" leaves the edit button as it already is.
                NamedValue nv = CommonUtils.parseStatusResponse(this, response.getString("SchoolPermissionCheckResult"));
                if (nv.getKey().equalsIgnoreCase("success")) //success response received,process this response
                {
                    String responseData = (String) nv.getValue();
                    JSONArray jsonArray = new JSONArray(responseData);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // A missing Flag counts as false, which keeps the edit button visible,
                        // while Flag true hides it.
                        boolean flag = jsonObject.optBoolean("Flag", false);
                        //Hide edit button when Flag is set
                        setEditButtonVisible(flag);
                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged, so the button keeps its current visibility and
                // the user sees no message.
                DebugLog.logInfo("check students edit permission Response exception ", e.getMessage());
            }
        }, error -> {
            loadingDialog.dismiss();
            DebugLog.logInfo("check students edit permission Response error ", "" + ErrorMessages.getErrorMessage(error, this));
            AppUtils.dismissLoadingDialog();
        }) {

        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Show Date Picker Dialog
     */
    private void showDatePicker() {

        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        // The picker opens on the calendar's current date, which after loading is the stored date
        // of birth.
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 1);
        datePicker.setArguments(bundle);
        datePicker.setOnDateSetListener(dateSetListener);
        // Skips showing a dialog on a screen that is already closing.
        if (!isFinishing()) {
            datePicker.show(getFragmentManager(), "Date Picker");
        }
    }

    /**
     * Show crop Image Dialog
     */
    private void showCropDialog() {
        //check photo uri is null?
        if (photoUri == null) {
            //show error message
            showAlert(getString(R.string.please_try_after_some_time));
            // photoUri comes from initViews; without it there is no captured file to crop, so the
            // user is asked to retry.
            return;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The dialog is given the image the camera wrote to photoUri, and this screen, which
        // implements BitmapCallback, is registered as its listener.
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(photoUri.toString());
        cropImageDialog.setCropListener(this);
        if (!isFinishing()) {
            cropImageDialog.show(fragmentTransaction, "Crop Image");
        }
    }

    /**
     * Switches to edit mode by hiding the display fields and the edit button and showing the edit
     * fields and Update; onBackPressed reverses exactly these steps. The class name keeps its
     * display field because it has no edit field. Enabling the photo lets onPhotoFieldClicked
     * start a capture.
     */
    private void showEditMode() {
        //hide Edit button
        editButton.setVisibility(View.GONE);
        //Change View to Edit Mode
        studentNameField.setVisibility(View.GONE);
        fatherNameField.setVisibility(View.GONE);
        contactNumberField.setVisibility(View.GONE);
        addressField.setVisibility(View.GONE);
        dateOfBirthField.setVisibility(View.GONE);
        //make photo clicklable
        photoImageField.setClickable(true);
        photoImageField.setEnabled(true);
        //Enable Edit fields
        studentNameEditLayout.setVisibility(View.VISIBLE);
        dateOfBirthEditLayout.setVisibility(View.VISIBLE);
        fatherNameEdit.setVisibility(View.VISIBLE);
        contactNumberEdit.setVisibility(View.VISIBLE);
        addressEdit.setVisibility(View.VISIBLE);
        //show Update Button
        updateButton.setVisibility(View.VISIBLE);

    }

    /**
     * Finish the Activity
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Requests API to get selected Student Information
     */
    private void fetchStudentDetails(JSONObject jobjRequest) {
        // onCreate builds the body as an object whose StuOC key holds a one-element array
        // containing StudentCode.
        String URL = apiUrls.studentDetailsByScodeUrl;

        DebugLog.logInfo("get parent details URL ", URL);

        DebugLog.logInfo("get parent details request ", jobjRequest.toString());

        loadingDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, URL, jobjRequest
                , response -> {
            loadingDialog.dismiss();
            try {
                DebugLog.logInfo("get parent details Response ", response.toString());
                // The payload is nested text. This key holds a JSON array string whose first
                // object has STATUS and VALUE, and VALUE is itself a JSON array string whose first
                // element is mapped to StudentInfo by Gson.
                String responseData = response.getString("GetStudentDetailsBySCODEResult");
                if (!TextUtils.isEmpty(responseData)) {
                    JSONArray jsonArray = new JSONArray(responseData);
                    if (jsonArray.length() > 0)//Data received
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("STATUS");
                        if (!TextUtils.isEmpty(status)) {
                            String value = jsonObject.getString("VALUE");
                            // Only a non-empty VALUE with a status of "success", in any letter
                            // case, is parsed; every other shape leaves studentDetails null.
                            if (!TextUtils.isEmpty(value) && status.equalsIgnoreCase("success")) {
                                jsonArray = new JSONArray(value);
                                if (jsonArray.length() > 0) {
                                    jsonObject = jsonArray.getJSONObject(0);
                                    Gson parser = new Gson();
                                    studentDetails = parser.fromJson(jsonObject.toString(), StudentInfo.class);
                                }
                            }
                        }
                    }
                }
                // Runs even when nothing was parsed, so a missing or unsuccessful record reaches
                // populateFields' null branch.
                populateFields();
            } catch (Exception e) {
                DebugLog.logInfo("get parent details Response exception", e.getMessage());
                // A malformed payload ends in the same retry message as a missing record.
                showMessage(getString(R.string.please_try_after_some_time));
            }
        }, error -> {
            // This error path dismisses the loading dialog, as the response path does.
            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get parent details Response error", errorMsg);
            loadingDialog.dismiss();
            showMessage(errorMsg);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Declares the POST body as UTF-8 JSON.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Nothing follows a grant here; capturePhoto checks camera and storage permission again on
     * every tap.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
    }

    /**
     * Sets RESULT_OK for the caller before finishing, unlike onResult, which finishes without
     * setting a result.
     */
    @Override
    public void onOkClicked() {
        returnAndClose();
    }

    @Override
    public void onResult(Object result) {
        closeScreen();
    }

    /**
     * Scales the cropped bitmap and keeps its JPEG bytes as the photo to upload, while the image
     * view shows the unscaled bitmap. A capture replaces any photo loaded from the server.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        //scale Bitmap
        Bitmap scaledBitmap = AppUtils.scaleBitmap(bitmap);
        //Convert to bytes
        photoBytes = CommonUtils.bitmapToJpegBytes(scaledBitmap);
        //show photo  image
        photoImageField.setImageBitmap(bitmap);
    }

    /**
     * Return to caller screen and Close the current screen.
     */
    private void returnAndClose() {
        // The intent is empty, so the caller receives only the OK result code.
        Intent i = new Intent();
        setResult(Activity.RESULT_OK,i);
        closeScreen();
    }

    /**
     * initialize views and register callbacks
     */
    private void initViews() {
        studentNameField = findViewById(R.id.student_name_field);
        classNameField = findViewById(R.id.class_name_field);
        fatherNameField = findViewById(R.id.father_name_field);
        contactNumberField = findViewById(R.id.contact_number_field);
        addressField = findViewById(R.id.address_field);
        photoImageField = findViewById(R.id.photo_image_field);
        dateOfBirthField = findViewById(R.id.date_of_birth_field);
        editButton = findViewById(R.id.edit_btn_field);
        updateButton = findViewById(R.id.update_btn_field);
        //Edit mode items
        studentInitialNameEdit = findViewById(R.id.student_initial_name_edit_field);
        studentNameEdit = findViewById(R.id.student_name_edit_field);
        fatherNameEdit = findViewById(R.id.father_name_edit_field);
        contactNumberEdit = findViewById(R.id.contact_number_edit_field);
        addressEdit = findViewById(R.id.address_edit_field);
        dateOfBirthEdit = findViewById(R.id.date_of_birth_edit_field);
        studentNameEditLayout = findViewById(R.id.student_name_edit_layout);
        dateOfBirthEditLayout = findViewById(R.id.date_of_birth_edit_layout_field);

        // The date-of-birth layout, not the text inside it, takes the click that opens the picker.
        editButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        photoImageField.setOnClickListener(this);
        dateOfBirthEditLayout.setOnClickListener(this);

        apiUrls = ApiEndpoints.getInstance(this);
        // Fetched once here and reused by every capture and crop, and again in onDestroy.
        photoUri = AppUtils.getPhotoFileUri(this);
        //initialize calendar
        calendar = Calendar.getInstance();
        //create Loading dialog
        loadingDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
    }

    /**
     * Photo field clicked
     */
    private void onPhotoFieldClicked() {
        // Edit mode is detected from the edit layout's visibility; in display mode, taps on the
        // photo do nothing.
        if (studentNameEditLayout.getVisibility() == View.VISIBLE) {
            capturePhoto();
        }
    }


    /**
     * Captures the Photo
     */
    private void capturePhoto() {
        // Camera and storage permission are both required; if either is missing, the permissions
        // dialog is shown instead of the camera.
        if (AndroidUtils.INSTANCE.hasCameraPermission(this) &&
                AndroidUtils.INSTANCE.hasStoragePermission(this)) {//permissions granted
            //Open the Camera to capture Photo
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //setting IMAGE CAPTURE RES to Device
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // Start the image capture intent to take photo
            //check activity exits or not
            if (cameraIntent.resolveActivity(getPackageManager()) != null) { // activity exits
                // onActivityResult matches request code 0 to start cropping.
                startActivityForResult(cameraIntent, 0);
            }
        } else {//permissions are not granted,show dialog to provide permissions
            if (!isFinishing()) {
                DialogUtils.showPermissionsDialog(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves photoBytes and the shown photo unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 0 is the capture request from capturePhoto; by this point the camera has written its
        // image to photoUri.
        if (requestCode == 0) {
            showCropDialog();
        }
    }

    /**
     * Shows a message dialog whose callbacks return to this screen
     *
     * @param message Message
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            // Passing this screen as the listener means the dialog's callbacks close the screen,
            // through onOkClicked or onResult.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Shows an alert message
     *
     * @param message Message
     */
    private void showAlert(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Submits Update Request
     */
    private void submitUpdate() {
        AppUtils.hideKeyboard(this, updateButton);
        // The initial is optional. Every other field is checked in order, and the first failure
        // marks its field or shows an alert and stops.
        String studentInitial = studentInitialNameEdit.getText().toString().trim();
        String studentName = studentNameEdit.getText().toString().trim();
        //validate student Name
        if (TextUtils.isEmpty(studentName)) {
            studentNameEdit.setError(getString(R.string.student_name_cannot_be_empty));
            return;
        }
        String fatherName = fatherNameEdit.getText().toString().trim();
        //validate Father Name
        if (TextUtils.isEmpty(fatherName)) {
            fatherNameEdit.setError(getString(R.string.father_name_cannot_be_empty));
            return;
        }
        String contactNo = contactNumberEdit.getText().toString().trim();
        //validate contact no
        if (TextUtils.isEmpty(contactNo)) {
            contactNumberEdit.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        } else if (!CommonUtils.isPhoneNumber(contactNo)) {
            // Runs only for non-empty input, so an empty number gets its own message.
            contactNumberEdit.setError(getString(R.string.enter_valid_mobile_no));
            return;
        }
        String address = addressEdit.getText().toString().trim();
        //validate Address
        if (TextUtils.isEmpty(address)) {
            addressEdit.setError(getString(R.string.address_cannot_be_empty));
            return;
        }
        //validate Date Of Birth
        if (TextUtils.isEmpty(dateOfBirth)) {
            showAlert(getString(R.string.date_of_birth_cannot_be_empty));
            return;
        }
        //validate Photo
        if (photoBytes == null) {
            // A student with no stored photo must take one before updating; a stored photo loaded
            // by populateFields satisfies this check.
            showAlert(getString(R.string.photo_cannot_be_empty));
            return;
        }
        //validate Network
        String errorMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jobjArray = new JSONArray();
                JSONObject object = new JSONObject();
                // Strips backslashes from the date before it goes into the request.
                dateOfBirth = dateOfBirth.replaceAll("\\\\", "");
                object.put("StudentCode", studentCode);
                object.put("StudentInitial", studentInitial);
                object.put("StudentName", studentName);
                object.put("DOB", dateOfBirth);
                object.put("Name", fatherName);
                object.put("Address", address);
                object.put("ContactNo", contactNo);
                // The photo is sent as base64 text of the JPEG bytes.
                object.put("StudentPhoto", CommonUtils.encodeBytesBase64(photoBytes));
                jobjArray.put(object);

                Map<String, String> map = new HashMap<>();
                map.put("SUCCODESenapathi", jobjArray.toString());
                // The map's text form, {SUCCODESenapathi=[...]}, is parsed back into a JSON object
                // that holds the one-element array under that key. A parse failure falls through
                // to the alert with the exception message.
                JSONObject jobjRequest = new JSONObject(map.toString());
                updateStudent(jobjRequest);
                // Returning skips the failure alert below; updateStudent's callbacks report the
                // outcome.
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        //send failure notification
        showAlert(errorMsg);
    }

    /**
     * Set EditButton Visibility
     *
     * @param flag True to <b>Hide</b> Edit Button
     */
    private void setEditButtonVisible(boolean flag) {
        // True hides the button and false shows it, matching the Flag in the permission response.
        editButton.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * Updates the Student Details
     *
     * @param jobjRequest Request Data
     */
    private void updateStudent(JSONObject jobjRequest) {
        String URL = apiUrls.updateStudentDetailsUrl;

        DebugLog.logInfo("Update Student URL ", URL);

        DebugLog.logInfo("Update Student  request ", jobjRequest.toString());

        // Uses AppUtils' shared loading dialog rather than loadingDialog, and both response paths
        // dismiss it.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.updateStudentDetailsUrl, jobjRequest
                , response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Update Student Response ", response.toString());
                String responseData = response.getString("UpdateStudentDetailsMobileResult");
                // Only the text "success", in any letter case, counts. Any other value, including
                // an empty one, shows the retry alert and keeps the screen open in edit mode.
                if (!TextUtils.isEmpty(responseData) && responseData.equalsIgnoreCase("success")) {
                    // The success dialog goes through showMessage, so its callback ends the
                    // screen, and the caller gets RESULT_OK when that callback is onOkClicked.
                    showMessage("Student Record Updated Successfully.");
                    return;
                }
                showAlert(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("Update Student Response exception", e.getMessage());
                showAlert(e.getMessage());
            }
        }, error -> {
            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Update Student error", errorMsg);
            AppUtils.dismissLoadingDialog();
            // Failures use showAlert, which leaves the screen and the entered values in place for
            // another try.
            showAlert(errorMsg);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * In edit mode, Back returns to display mode instead of leaving; the edited text stays in the
     * fields and is not sent. Only in display mode does Back close the screen.
     */
    @Override
    public void onBackPressed() {
        //check mode
        if (studentNameEditLayout.getVisibility() == View.VISIBLE) {//switch to Display Mode
            //show Edit button
            editButton.setVisibility(View.VISIBLE);
            //disable Fields
            studentNameField.setVisibility(View.VISIBLE);
            fatherNameField.setVisibility(View.VISIBLE);
            contactNumberField.setVisibility(View.VISIBLE);
            addressField.setVisibility(View.VISIBLE);
            dateOfBirthField.setVisibility(View.VISIBLE);
            //disable Photo Click
            photoImageField.setClickable(false);
            photoImageField.setEnabled(false);
            //Hide Edit Fields
            studentNameEditLayout.setVisibility(View.GONE);
            dateOfBirthEditLayout.setVisibility(View.GONE);
            fatherNameEdit.setVisibility(View.GONE);
            contactNumberEdit.setVisibility(View.GONE);
            addressEdit.setVisibility(View.GONE);
            //hide Update Button
            updateButton.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Tells click targets apart by view id; initViews registers this listener on each of them.
        switch (view.getId()) {
            case R.id.edit_btn_field://Edit Button clicked
                showEditMode();
                break;
            case R.id.update_btn_field://Update Student Details
                submitUpdate();
                break;
            case R.id.photo_image_field://Photo Field
                onPhotoFieldClicked();
                break;
            case R.id.date_of_birth_edit_layout_field://Show Date Picker
                showDatePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentView(R.layout.ps_parent_details_information_view);
        DebugLog.logInfo("Activity", "PsStudentDetailsView");
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The student code comes from the "OrganizationID" extra and the organization code
            // from "OrganizationCode".
            studentCode = extras.getString("OrganizationID");
            organizationCode = extras.getString("OrganizationCode");
        }

        String errorMsg;

        // Without a student code, neither the views nor the fetch are set up, and the message
        // dialog's callback ends the screen.
        if (TextUtils.isEmpty(studentCode)) {
            showMessage(getString(R.string.please_try_after_some_time));
            return;
        }

        //request permissions before initializing
        requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt, 100);
        //initialize Views
        initViews();
        //check Network
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The body becomes an object whose StuOC key holds a one-element array with
            // StudentCode, built through a map's text form as in submitUpdate.
            JSONObject jobjRequest = new JSONObject();
            //create Json Array
            JSONArray jsonArray = new JSONArray();

            try {
                jobjRequest.put("StudentCode", studentCode);
                //Add to Json Array
                jsonArray.put(jobjRequest);

                //Create Map
                Map<String, String> map = new HashMap<>();
                map.put("StuOC", jsonArray.toString());
                //request to get Student Details
                fetchStudentDetails(new JSONObject(map.toString()));
                // Returning skips the error message below, since the fetch reports its own
                // outcome.
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        //show error message
        showMessage(errorMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.onUriReceived(this, photoUri);
    }

    private void populateFields() {
        // A null record means no successful parse, so the retry message is shown instead.
        if (studentDetails != null) {
            //Populate Student Name
            String name = studentDetails.getStudentName() + " " + studentDetails.getStudentInitial();
            studentNameField.setText(name);

            //Populate Class Name
            classNameField.setText(studentDetails.getClassName());
            //Populate Father Name
            fatherNameField.setText(studentDetails.getName());
            //Populate contact Number
            contactNumberField.setText(studentDetails.getContactNo());
            //Populate Address
            addressField.setText(studentDetails.getAddress());

            //Populate Photo
            String photo = studentDetails.getStudentPhoto();

            if (!TextUtils.isEmpty(photo)) {
                //decode data from base64
                photoBytes = Base64.decode(photo, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                //compress bitmap
                bitmap = BitmapCompressor.getInstance().compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100);
                //add to image view
                photoImageField.setImageBitmap(bitmap);
            } else {
                // Without a stored photo, photoBytes stays null, so submitUpdate will require a
                // capture.
                photoImageField.setImageResource(R.drawable.default_profile_icon);
            }
            //Populate Date of Birth
            dateOfBirth = CommonUtils.formatTimestampMdy(studentDetails.getDob());
            calendar = CommonUtils.parseMdySlashToCalendar(dateOfBirth);
            dateOfBirthField.setText(CommonUtils.formatDateDmySlash(calendar));
            //Populate Student Initial
            studentInitialNameEdit.setText(studentDetails.getStudentInitial());
            //Populate Student NAme
            studentNameEdit.setText(studentDetails.getStudentName());
            //Populate Student Father's Name
            fatherNameEdit.setText(studentDetails.getName());
            //Populate Contact No
            contactNumberEdit.setText(studentDetails.getContactNo());
            //Populate Address
            addressEdit.setText(studentDetails.getAddress());
            //update date field
            dateOfBirthEdit.setText(CommonUtils.formatDateDmySlash(calendar));
            //Check permissions
            checkEditPermission();
        } else {
            showMessage(getString(R.string.please_try_after_some_time));
        }

    }
}
