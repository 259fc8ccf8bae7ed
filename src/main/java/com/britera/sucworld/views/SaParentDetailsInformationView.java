/*
 * Shows one student's record fetched from the server, lets the user edit or delete it, and posts
 * the changes back. onCreate takes the student code from the SelectedStudent extra, binds views
 * and starts the fetch. The response is stored in studentInfo, and populateFields copies it into
 * the read-only labels and the edit fields while seeding calendar, dateOfBirth and photoBytes. The
 * visibility of studentNameEditLayout serves as the edit-mode flag shared by showEditMode,
 * onBackPressed and checkCameraPermission. Capture, crop and the date picker feed photoBytes and
 * dateOfBirth for validateAndUpdate, and update or delete success ends the screen through the OK
 * dialog callback.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.BitmapCompressor;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the buttons, photo and date row, as the crop dialog's bitmap
 * callback, and as the listener of the OK dialogs shown by showDialogMessage and
 * showSuccessMessage.
 */
public class SaParentDetailsInformationView extends AppCompatActivity implements View.OnClickListener, BitmapCallback, LoadListener {

    /**
     * Holds the chosen date of birth. It is null until populateFields runs or the date picker is
     * first opened, and it is replaced with today when the stored date cannot be parsed.
     */
    private Calendar calendar;
    /**
     * Date of birth in the form sent with an update. It is set by populateFields or the date
     * picker, and validateAndUpdate requires it to be non-empty.
     */
    private String dateOfBirth;
    /**
     * Record passed in by the launching screen. It supplies the student code and the getQcRejected
     * value, while the displayed data comes from studentInfo.
     */
    private StudentInfo2 selectedStudent;
    // Student ID
    private String studentCode;

    // Fields
    private TextView studentNameField;
    /**
     * Read-only labels shown outside edit mode. classNameField stays visible in both modes because
     * neither showEditMode nor onBackPressed touches it.
     */
    private TextView classNameField;
    private TextView fatherNameField;
    private TextView contactNumberField;
    private TextView addressField;
    private TextView dateOfBirthField;
    private ImageView photoImageField;
    /**
     * editButton and deleteButton are shown outside edit mode, and updateButton only inside it.
     */
    private Button editButton, deleteButton, updateButton;

    // Edit fields
    private EditText studentInitialNameEdit;
    /**
     * Inputs shown in edit mode and prefilled by populateFields. The initial name is sent but is
     * never checked for emptiness.
     */
    private EditText studentNameEdit;
    private EditText fatherNameEdit;
    private EditText contactNumberEdit;
    private EditText addressEdit;
    /**
     * Label only; the date is changed through the picker opened by tapping dateOfBirthEditLayout.
     */
    private TextView dateOfBirthEdit;

    // EditField layout
    private LinearLayout studentNameEditLayout;
    /**
     * The visibility of studentNameEditLayout doubles as the edit-mode flag. Both layouts are
     * shown by showEditMode and hidden by onBackPressed.
     */
    private LinearLayout dateOfBirthEditLayout;

    /**
     * Wraps the contact number label and call button, and is hidden in edit mode in favour of
     * contactNumberEdit.
     */
    private RelativeLayout contactNumberLayout;

    /**
     * Supplies the fetch, update and delete URLs. It is assigned in bindViews, so it stays null if
     * onCreate stops early.
     */
    private ApiEndpoints appConfig;

    // stuff for camera
    private Uri photoUri;
    /**
     * JPEG bytes of the photo to upload, decoded from the server's Base64 photo in populateFields
     * or produced from a cropped capture in onBitmapLoaded. A null value means no photo, which
     * blocks an update.
     */
    private byte[] photoBytes;

    // server response
    private StudentInfo2 studentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_parent_details_information_view);

        DebugLog.logInfo("Activity", "SaParentDetailsInformationView");

        // The launching screen must pass the student as a Serializable extra under
        // SelectedStudent. Without it, or with an empty code, nothing is bound or fetched.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            selectedStudent = (StudentInfo2) extras.getSerializable("SelectedStudent");

            if (selectedStudent != null)
                studentCode = selectedStudent.getStudentCode();
        }

        // Stopping here leaves every view field null, which is why onBackPressed null-checks
        // studentNameEditLayout. The alert has no listener, so the empty screen stays open until
        // the user goes back.
        if (TextUtils.isEmpty(studentCode)) {
            showErrorMessage(getString(R.string.please_try_after_some_time));
            return;
        }

        // Views must be bound before the fetch, because the response handler writes into them.
        bindViews();

        fetchStudentDetails();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy. When onCreate stopped early, photoUri was never set and
        // null is passed here.
        AppUtils.onUriReceived(this, photoUri);

        super.onDestroy();
    }

    private void bindViews() {
        studentNameField = (TextView) findViewById(R.id.student_name_field);
        classNameField = (TextView) findViewById(R.id.class_name_field);
        fatherNameField = (TextView) findViewById(R.id.father_name_field);
        contactNumberField = (TextView) findViewById(R.id.contact_number_field);
        addressField = (TextView) findViewById(R.id.address_field);
        photoImageField = (ImageView) findViewById(R.id.photo_image_field);

        // The call button dials the number from the fetched record, not the one in the edit field.
        findViewById(R.id.contact_number_call_btn_field).setOnClickListener(view -> showCallConfirmation());

        dateOfBirthField = (TextView) findViewById(R.id.date_of_birth_field);
        editButton = (Button) findViewById(R.id.edit_btn_field);
        deleteButton = (Button) findViewById(R.id.delete_btn_field);
        updateButton = (Button) findViewById(R.id.update_btn_field);

        studentInitialNameEdit = (EditText) findViewById(R.id.student_initial_name_edit_field);
        studentNameEdit = (EditText) findViewById(R.id.student_name_edit_field);
        fatherNameEdit = (EditText) findViewById(R.id.father_name_edit_field);
        contactNumberEdit = (EditText) findViewById(R.id.contact_number_edit_field);
        addressEdit = (EditText) findViewById(R.id.address_edit_field);
        dateOfBirthEdit = (TextView) findViewById(R.id.date_of_birth_edit_field);
        studentNameEditLayout = (LinearLayout) findViewById(R.id.student_name_edit_layout);
        dateOfBirthEditLayout = (LinearLayout) findViewById(R.id.date_of_birth_edit_layout_field);

        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        photoImageField.setOnClickListener(this);
        dateOfBirthEditLayout.setOnClickListener(this);


        // server config
        appConfig = ApiEndpoints.getInstance(this);

        // The capture target URI is created once here and reused for every camera launch and crop.
        photoUri = AppUtils.getPhotoFileUri(this);

        contactNumberLayout = (RelativeLayout) findViewById(R.id.contact_number_layout_field);
    }


    private void checkCameraPermission() {
        // Taps on the photo outside edit mode do nothing. Camera and storage permissions are both
        // required; otherwise a permissions dialog is shown instead, unless the activity is
        // finishing.
        if (studentNameEditLayout.getVisibility() == View.VISIBLE) {
            if (AndroidUtils.INSTANCE.hasCameraPermission(this)
                    && AndroidUtils.INSTANCE.hasStoragePermission(this)) {
                launchCamera();
            } else {
                if (!isFinishing()) DialogUtils.showPermissionsDialog(this);
            }
        }
    }

    private void launchCamera() {
        // request capture photo
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the image to photoUri instead of returning it in the result intent,
        // which is why the crop step reads from that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // start activity
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Request code 0 is the one onActivityResult matches. If no camera app can handle the
            // intent, nothing happens and no message is shown.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check response
        if (resultCode != RESULT_OK) return;

        // Cancelled or failed captures return early above, so the crop dialog opens only after a
        // successful capture.
        if (requestCode == 0) {
            showCropDialog();
        }
    }

    private void showCropDialog() {
        if (photoUri == null) {
            showErrorMessage(getString(R.string.please_try_after_some_time));
            return;
        }

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The crop dialog reports back through onBitmapLoaded on this activity.
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(photoUri.toString());
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(fragmentTransaction, "Crop Image");
    }

    /**
     * The scaled copy is what gets uploaded, while the unscaled cropped bitmap is what gets
     * displayed.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // resize bitmap
        Bitmap bmp = AppUtils.scaleBitmap(bitmap);

        // convert to byte array to send to server
        photoBytes = CommonUtils.bitmapToJpegBytes(bmp);

        // show cropped bitmap
        photoImageField.setImageBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        // update the UI
        if (studentNameEditLayout != null && studentNameEditLayout.getVisibility() == View.VISIBLE) {
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            studentNameField.setVisibility(View.VISIBLE);
            fatherNameField.setVisibility(View.VISIBLE);
            addressField.setVisibility(View.VISIBLE);
            dateOfBirthField.setVisibility(View.VISIBLE);
            // Disabling the photo stops camera launches outside edit mode.
            photoImageField.setClickable(false);
            photoImageField.setEnabled(false);
            contactNumberLayout.setVisibility(View.VISIBLE);
            studentNameEditLayout.setVisibility(View.GONE);
            dateOfBirthEditLayout.setVisibility(View.GONE);
            fatherNameEdit.setVisibility(View.GONE);
            contactNumberEdit.setVisibility(View.GONE);
            addressEdit.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
        } else {
            // Leaving this way sets no result for the caller.
            closeActivity();
        }
    }

    @Override
    public void onClick(View view) {
        // View IDs not listed in this switch fall through with no action.
        switch (view.getId()) {
            case R.id.edit_btn_field:
                showEditMode();
                break;
            case R.id.delete_btn_field:
                confirmDeleteStudent();
                break;
            case R.id.update_btn_field:
                validateAndUpdate();
                break;
            case R.id.photo_image_field:
                checkCameraPermission();
                break;
            case R.id.date_of_birth_edit_layout_field:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        // Create a new instance of the date picker dialog
        DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment();

        Bundle bundle = new Bundle();

        // calendar is still null if the details have not loaded yet, so in that case the picker
        // opens on today.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // Month is Calendar's zero-based value, which matches what the date picker expects and
        // returns in onDateSet.
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 1);

        // Set Bundle value to DatePickerDialog
        datePickerDialog.setArguments(bundle);

        // Set call back to capture selected date
        datePickerDialog.setOnDateSetListener(dateSetListener);

        datePickerDialog.show(getFragmentManager(), "Date Picker");
    }

    /**
     * showDatePicker always creates calendar before opening the dialog, so calendar is non-null
     * here. The chosen date is kept in two formats: dateOfBirth for the update request and the
     * edit label for display. The read-only dateOfBirthField is not updated until the record is
     * fetched again.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateOfBirth = CommonUtils.formatDateMdySlash(calendar);
            dateOfBirthEdit.setText(CommonUtils.formatDateDmySlash(calendar));

        }
    };

    /**
     * Both LoadListener callbacks close the screen: onOkClicked with RESULT_OK, and onResult without
     * setting a result. Dialogs opened with this as listener therefore end the activity once they
     * report back, including the ones used for fetch errors.
     */
    @Override
    public void onOkClicked() {
        finishWithResult();
    }

    @Override
    public void onResult(Object result) {
        closeActivity();
    }

    /**
     * Unlike showErrorMessage, this passes the activity as the dialog listener, so dismissing the
     * dialog closes the screen. Fetch failures and empty results use this dialog.
     */
    private void showDialogMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Plain alert with no listener, so the screen stays open and the user can correct input or try
     * again.
     */
    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Same dialog as showDialogMessage. On OK, onOkClicked finishes with RESULT_OK so the caller
     * learns the update or deletion went through.
     */
    private void showSuccessMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showCallConfirmation() {
        // Does nothing until the details fetch has stored studentInfo.
        if (studentInfo != null) {
            final String contactNumberNew = studentInfo.getContactNo();

            if (!TextUtils.isEmpty(contactNumberNew)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_message));
                builder.setMessage(getString(R.string.do_you_want_dial_this_no));
                builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
                    dialog.dismiss();

                    dialNumber(contactNumberNew);
                });
                builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
                builder.show();
            } else {
                showErrorMessage(getString(R.string.no_contact_found));
            }
        }
    }

    private void dialNumber(String phoneNumber) {
        AppUtils.dialPhone(this, phoneNumber);
    }

    /**
     * Mirrors the view-mode branch of onBackPressed. Any view toggled in one must also be toggled
     * in the other, or the two modes drift apart.
     */
    private void showEditMode() {
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        studentNameField.setVisibility(View.GONE);
        fatherNameField.setVisibility(View.GONE);
        addressField.setVisibility(View.GONE);
        dateOfBirthField.setVisibility(View.GONE);
        photoImageField.setClickable(true);
        photoImageField.setEnabled(true);
        contactNumberLayout.setVisibility(View.GONE);

        studentNameEditLayout.setVisibility(View.VISIBLE);
        dateOfBirthEditLayout.setVisibility(View.VISIBLE);
        fatherNameEdit.setVisibility(View.VISIBLE);
        contactNumberEdit.setVisibility(View.VISIBLE);
        addressEdit.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.VISIBLE);
    }

    private void closeActivity() {
        finish();
    }

    /**************************************************************************************/

    private void fetchStudentDetails() {
        // The request body wraps a one-element array holding the student code under the StuOC key.
        // The map's string form is then parsed back into the JSONObject that is posted.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject studentReq = new JSONObject();
            JSONArray studentArray = new JSONArray();

            try {
                // Prepare request
                studentReq.put("StudentCode", studentCode);
                studentArray.put(studentReq);

                Map<String, String> params = new HashMap<String, String>();
                params.put("StuOC", studentArray.toString());

                // If building or parsing the body throws, the catch shows the exception text in a
                // dialog that closes the screen when dismissed.
                sendStudentDetailsRequest(new JSONObject(params.toString()));

                return;
            } catch (Exception e) {
                showDialogMessage(e.getMessage());
            }
        } else {
            // show alert
            showDialogMessage(getString(R.string.internet_fail));
        }
    }


    /**
     * @param jsonRequest JSON REquest
     */
    private void sendStudentDetailsRequest(JSONObject jsonRequest) {
        // URL
        String url = appConfig.studentDetailsByScodeUrl;

        // Logs the URL and body, then shows a loading dialog that both response paths dismiss
        // first.
        DebugLog.logInfo("Student details URL ", url);
        DebugLog.logInfo("Student details request ", jsonRequest.toString());

        // show loader
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonRequest, response -> {
            // hide loader
            AppUtils.dismissLoadingDialog();
            Gson mGson = new Gson();
            try {
                DebugLog.logInfo("Student details Response ", response.toString());

                // parseStatusResponse splits the result string under the details key into a
                // status, held as the key, and a payload string, held as the value.
                NamedValue mainRes = CommonUtils.parseStatusResponse(this,
                        response.getString(SoapResultNames.studentDetailsResult));

                String status = mainRes.getKey();
                String strResponse = (String) mainRes.getValue();

                // Only a status of success, in any letter case, is treated as data. Any other
                // status shows the payload text itself as the message.
                if (status.equalsIgnoreCase("success")) {
                    // process the response
                    JSONArray resultArray = new JSONArray(strResponse);
                    // Only the first object of the result array is used, and an empty array counts
                    // as no information.
                    if (resultArray.length() > 0) {
                        JSONObject json = resultArray.getJSONObject(0);
                        StudentInfo2 result = mGson.fromJson(json.toString(), StudentInfo2.class);

                        if (result != null) {
                            studentInfo = result;
                            populateFields();
                        } else {
                            showDialogMessage(getString(R.string.no_information_available));
                        }
                    } else {
                        showDialogMessage(getString((R.string.no_information_available)));
                    }
                } else {
                    showDialogMessage(strResponse);
                }

            } catch (Exception e) {
                // log error
                DebugLog.logInfo("Student details exception e ", "" + e.getMessage());
                // Parse failures, including a missing result key, show the exception message and
                // close the screen when dismissed.
                showDialogMessage(e.getMessage());

            }
        }, error -> {

            // hide loader
            AppUtils.dismissLoadingDialog();

            // get error message
            String message = ErrorMessages.getErrorMessage(error, SaParentDetailsInformationView.this);

            // add logs
            DebugLog.logInfo("Student details error", message);

            // show message
            if (!isFinishing()) {
                // Network and server errors use the plain alert, so the screen stays open with its
                // fields unfilled instead of closing.
                showErrorMessage(message);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Headers come from AppUtils and are shared by all three requests.
                return AppUtils.getJsonHeaders();
            }
        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void validateAndUpdate() {

        // Checks run in a fixed order and stop at the first failure: student name, father name,
        // contact number (non-empty, then phone format), address, date of birth, then photo. Field
        // errors appear on the input itself, while date and photo errors use an alert.
        AppUtils.hideKeyboard(this, updateButton);

        String studentInitialName = studentInitialNameEdit.getText().toString().trim();

        String studentName = studentNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(studentName)) {
            studentNameEdit.setError(getString(R.string.student_name_cannot_be_empty));
            return;
        }
        String fatherName = fatherNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(fatherName)) {
            fatherNameEdit.setError(getString(R.string.father_name_cannot_be_empty));
            return;
        }

        String enterMobile = contactNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(enterMobile)) {
            contactNumberEdit.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        }
        if (!CommonUtils.isPhoneNumber(enterMobile)) {
            contactNumberEdit.setError(getString(R.string.enter_valid_mobile_no));
            return;
        }

        String address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            addressEdit.setError(getString(R.string.address_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(dateOfBirth)) {
            showErrorMessage(getString(R.string.date_of_birth_cannot_be_empty));
            return;
        }

        // Photo Validation
        if (photoBytes == null) {
            showErrorMessage(getString(R.string.photo_cannot_be_empty));
            return;
        }

        String message;

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray studentArray = new JSONArray();
                JSONObject studentR = new JSONObject();

                // The regex removes every backslash character from the stored date before it is
                // sent.
                dateOfBirth = dateOfBirth.replaceAll("\\\\", "");

                studentR.put("StudentCode", studentCode);
                studentR.put("StudentInitial", studentInitialName);
                studentR.put("StudentName", studentName);
                studentR.put("DOB", dateOfBirth);
                studentR.put("Name", fatherName);
                studentR.put("Address", address);
                studentR.put("ContactNo", enterMobile);
                // A getQcRejected value of 1 is changed to 2 on selectedStudent itself before
                // sending, so later updates from this screen also send 2. Any other value is sent
                // unchanged.
                if (selectedStudent.getQcRejected() == 1) {
                    selectedStudent.setQcRejected(2);
                }
                studentR.put("QCRejected", selectedStudent.getQcRejected());
                // The photo is sent as the Base64 text of photoBytes, whether it came from the
                // server or from a new capture.
                studentR.put("StudentPhoto", CommonUtils.encodeBytesBase64(photoBytes));

                studentArray.put(studentR);

                Map<String, String> params = new HashMap<String, String>();
                // Update and delete share this wrapper key, each with a one-element array as its
                // value.
                params.put("SUCCODESenapathi", studentArray.toString());

                sendUpdateRequest(new JSONObject(params.toString()));

                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            // show alert
            message = getString(R.string.internet_fail);
        }

        // Reached only when there is no network or building the body threw, because success
        // returns earlier.
        showErrorMessage(message);
    }

    private void sendUpdateRequest(JSONObject jsonRequest) {
        // URL
        String url = appConfig.updateStudentMobileUrl;

        DebugLog.logInfo("Update Student URL ", url);
        DebugLog.logInfo("Update Student  request ", jsonRequest.toString());

        // show loader
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonRequest, response -> {

            // hide loader
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Update Student Response ", response.toString());

                // The result key must be present, or getString throws into the catch. Only
                // success, in any letter case, leads to the closing success dialog; any other
                // value shows a generic alert to try again.
                String status = response.getString("UpdateStudentDetailsMobileResult");
                if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                    showSuccessMessage("Student Record Updated Successfully.");
                } else {
                    showErrorMessage(getString(R.string.please_try_after_some_time));
                }

            } catch (Exception e) {
                showErrorMessage(e.getMessage());
            }
        }, error -> {

            DebugLog.logInfo("Update Student error", "" + String.valueOf(error));

            // hide loader
            AppUtils.dismissLoadingDialog();

            // show message
            showErrorMessage(getString(R.string.please_try_after_some_time));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void confirmDeleteStudent() {
        // ask for confirmation
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle(getString(R.string.dialog_message));
        dlgBuilder.setMessage(getString(R.string.delete_student_message));
        // Not cancelable, so the user must choose OK or cancel, and only OK sends the delete.
        dlgBuilder.setCancelable(false);
        dlgBuilder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();

            deleteStudent();
        });
        dlgBuilder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> {
            // dismiss the dialog box
            dialog.dismiss();
        });
        dlgBuilder.show();
    }

    /**************************************************************************************/

    private void deleteStudent() {

        // Sends only the student code, building the request the same way validateAndUpdate does.
        // Failures before sending are shown as a plain alert.
        String message;

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                // Student code
                JSONArray studentArray = new JSONArray();
                JSONObject studentR = new JSONObject();
                studentR.put("StudentCode", studentCode);
                studentArray.put(studentR);

                Map<String, String> params = new HashMap<String, String>();
                params.put("SUCCODESenapathi", studentArray.toString());

                sendDeleteRequest(new JSONObject(params.toString()));

                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            // show alert
            message = this.getString(R.string.internet_fail);
        }

        // error
        showErrorMessage(message);
    }

    private void sendDeleteRequest(JSONObject jsonRequest) {
        // URL
        String url = appConfig.deleteStudentUrl;

        DebugLog.logInfo("Delete Students URL ", url);
        DebugLog.logInfo("Delete Students  request ", jsonRequest.toString());

        // show loader
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonRequest, response -> {
            // hide loader
            AppUtils.dismissLoadingDialog();
            try {

                DebugLog.logInfo("Delete Students Response ", response.toString());

                // On success the OK dialog finishes with RESULT_OK. A missing DeleteStudentResult
                // key throws and shows the exception message.
                String status = response.getString("DeleteStudentResult");
                if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                    showSuccessMessage("Selected Students deleted successfully");
                } else {
                    showErrorMessage(getString(R.string.please_try_after_some_time));
                }

            } catch (Exception e) {
                // log error
                DebugLog.logInfo("Delete Students Response exception", e.getMessage());
                showErrorMessage(e.getMessage());
            }
        }, error -> {

            // get error message
            String message = ErrorMessages.getErrorMessage(error, SaParentDetailsInformationView.this);

            // add logs
            DebugLog.logInfo("Delete Students error", message);

            // hide loader
            AppUtils.dismissLoadingDialog();

            // show message
            showErrorMessage(message);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Reached through onOkClicked. The result intent carries no extras, only the RESULT_OK code.
     */
    private void finishWithResult() {
        Intent data = new Intent();

        // Activity finished ok
        setResult(RESULT_OK, data);

        closeActivity();
    }

    /**************************************************************************************/

    private void populateFields() {
        if (studentInfo != null) {
            // The name is shown as student name, a space, then initial. For example, name A and
            // initial B give "A B", and a null part prints as the text null.
            String studentName = studentInfo.getStudentName() + " " + studentInfo.getStudentInitial();
            String className = studentInfo.getClassName();
            String fatherName = studentInfo.getName();
            String contactNumber = studentInfo.getContactNo();
            String address = studentInfo.getAddress();
            String photo = studentInfo.getStudentPhoto();

            studentNameField.setText(studentName);
            classNameField.setText(className);
            fatherNameField.setText(fatherName);
            contactNumberField.setText(contactNumber);
            addressField.setText(address);

            // An empty photo leaves photoBytes as it was, which is null on a first load, so an
            // update is refused until a photo is captured.
            if (!TextUtils.isEmpty(photo)) {
                photoBytes = Base64.decode(photo, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);

                // JPEG compression at quality 80 is applied to the decoded bitmap for display
                // only, while photoBytes keeps the server's original bytes for upload.
                Bitmap bitmap = BitmapCompressor.getInstance().compressBitmap(bmp,
                        Bitmap.CompressFormat.JPEG, 80);

                photoImageField.setImageBitmap(bitmap);

            } else {
                photoImageField.setImageResource(R.drawable.default_profile_icon);
            }

            // The stored date is formatted and then parsed back into calendar. When parsing yields
            // null, today is used, but dateOfBirth still holds the formatted text, so an update
            // sends that text.
            String dob = CommonUtils.formatTimestampMdy(studentInfo.getDob());
            this.dateOfBirth = dob;

            calendar = CommonUtils.parseMdySlashToCalendar(dob);
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }

            String text = CommonUtils.formatDateDmySlash(calendar);
            dateOfBirthField.setText(text);

            // Edit fields get the initial and the name separately, so saving does not fold the
            // combined display name into the name field.
            studentInitialNameEdit.setText(studentInfo.getStudentInitial());
            studentNameEdit.setText(studentInfo.getStudentName());
            fatherNameEdit.setText(studentInfo.getName());
            contactNumberEdit.setText(studentInfo.getContactNo());
            addressEdit.setText(studentInfo.getAddress());
            dateOfBirthEdit.setText(CommonUtils.formatDateDmySlash(calendar));

        } else {
            showDialogMessage(getString(R.string.no_information_available));
        }
    }
}
