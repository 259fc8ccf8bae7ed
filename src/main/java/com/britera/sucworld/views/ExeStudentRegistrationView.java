/*
 * Collects a student's details, a class chosen from the organisation's list and a cropped camera
 * photo, and posts them as one JSON record to the students endpoint. onCreate reads the
 * organisation from the launching intent and loads the class list into the spinner only when a
 * SchoolProfile3 came with it; selecting an item sets className, classId and classLevel. The photo
 * path runs from pickImage through the camera result in onActivityResult to cropImage, and then to
 * onBitmapLoaded, which stores scaled JPEG bytes in photoBytes. submitRegistration and showPreview
 * run the same field checks: the first posts the record, and the second shows it in
 * StudentPreviewDialog.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DualLayoutTextAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.StudentPreviewDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExeStudentRegistrationView extends Activity implements View.OnClickListener, LoadListener, BitmapCallback {

    private EditText mobileField, studentNameField, fatherNameField, studentInitialField, addressField;
    private Spinner classSpinner;
    private TextView dateOfBirthField;
    private Button submitButton;
    private ImageView photoView;

    /**
     * Rebuilt by showPreview from the same JSON fields as the post and then handed to the preview
     * dialog.
     */
    private StudentRecord3 studentModel;
    private SchoolProfile3 organizationInfo;
    private String organizationId, organizationCode, organizationName;
    /**
     * classes holds the latest parsed array. classList backs the spinner adapter and is the list
     * onItemSelected indexes, so its positions must match the adapter's.
     */
    private ClassDetails[] classes;
    private List<ClassDetails> classList;
    /**
     * Set only when a spinner item is selected. Submission checks className but not classId or
     * classLevel.
     */
    private int classId, classLevel;
    private String className, dateOfBirth;
    private ApiEndpoints urlConfig;

    /**
     * Camera output location, set once in initViews. The capture writes the image there, and
     * cropImage reads it back.
     */
    private Uri imageUri;
    /**
     * Null until a cropped image is loaded, and null again after the form is cleared. Submit and
     * preview both refuse to continue while it is null.
     */
    private byte[] photoBytes = null;

    /**
     * Set by showDatePicker before the picker opens, so dateSetListener has a calendar to update.
     */
    private Calendar calendar;

    /**
     * The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged. The
     * formatted text is both kept and shown, and showDatePicker parses it back with
     * parseYmdToCalendar when the picker is reopened.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateOfBirth = CommonUtils.formatDateYmdWithDashes(calendar);
            dateOfBirthField.setText(dateOfBirth);
        }
    };

    /**
     * The fields are checked in screen order and the method stops at the first failure, marking
     * that field or showing an alert, so each press reports only one problem.
     */
    private void submitRegistration() {
        AppUtils.hideKeyboard(this, submitButton);
        String studentInitial = studentInitialField.getText().toString().trim();
        if (TextUtils.isEmpty(studentInitial)) {
            studentInitialField.setError("Student initial name cannot be empty.");
            return;
        }
        String studentName = studentNameField.getText().toString().trim();
        if (TextUtils.isEmpty(studentName)) {
            studentNameField.setError("Student name cannot be empty.");
            return;
        }
        String fatherName = fatherNameField.getText().toString().trim();
        if (TextUtils.isEmpty(fatherName)) {
            fatherNameField.setError("Father name cannot be empty.");
            return;
        }
        // The date text is not trimmed. After clearForm it is empty even though dateOfBirth keeps
        // its value, so the picker must be used again before this check passes.
        String dob = dateOfBirthField.getText().toString();
        if (TextUtils.isEmpty(dob)) {
            dateOfBirthField.setError("Date of birth cannot be empty.");
            return;
        }
        String mobileNo = mobileField.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNo)) {
            mobileField.setError("Mobile number cannot be empty.");
            return;
        }
        if (!CommonUtils.isPhoneNumber(mobileNo)) {
            mobileField.setError("Please enter valid mobile number.");
            return;
        }
        String address = addressField.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            addressField.setError("Address cannot be empty.");
            return;
        }
        // className stays empty until the spinner reports a selection, for example when the class
        // list failed to load.
        if (TextUtils.isEmpty(className)) {
            showMessage("Class cannot be empty.");
            return;
        }
        if (TextUtils.isEmpty(dateOfBirth)) {
            showMessage("Please select Date of Birth.");
            return;
        }
        if (photoBytes == null) {
            showMessage("Please upload photo.");
            return;
        }
        // Keys are the server's field names. Email, password, academic year and IsDeleted are sent
        // with the same fixed values for every student.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OrganisationId", organizationId);
            jsonObject.put("OrganisationName", organizationName);
            jsonObject.put("OrganisationCode", organizationCode);
            jsonObject.put("ClassId", classId);
            jsonObject.put("ClassName", className);
            jsonObject.put("StudentInitial", studentInitial);
            jsonObject.put("StudentName", studentName);
            // The initial and the name are joined with one space, so "A" and "Student" give "A
            // Student".
            jsonObject.put("StudentFullName", studentInitial + " " + studentName);
            jsonObject.put("ClassLevel", classLevel);
            jsonObject.put("DOB", dateOfBirth);
            jsonObject.put("FatherName", fatherName);
            jsonObject.put("FatherAddress", address);
            jsonObject.put("FatherEmail", "");
            jsonObject.put("FatherContactNumber", mobileNo);
            jsonObject.put("Password", "");
            jsonObject.put("AcademicYearId", "1");
            jsonObject.put("AcademicYearName", "2015-19");
            jsonObject.put("IsDeleted", false);
            // The photo goes as Base64 text of the JPEG bytes. Base64.DEFAULT wraps the output
            // with line breaks.
            jsonObject.put("Photo", Base64.encodeToString(photoBytes, Base64.DEFAULT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DebugLog.logInfo("student registration request : ", jsonObject.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            postStudent(jsonObject);
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void postStudent(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);
        // The URL is resolved from a relative path rather than read from urlConfig as the class
        // lookup is.
        String url = ApiEndpoints.resolve(this, "api/students");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("student registration response", response.toString());
                        // The text of a JSONObject is at least "{}", so any parsed reply reaches
                        // handleResponse, which catches its own exceptions.
                        if (!TextUtils.isEmpty(response.toString())) {
                            handleResponse(response);
                        } else {
                            showMessage(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                },
                error -> {
                    DebugLog.logInfo("student registration response error", error + "");
                    AppUtils.dismissLoadingDialog();
                    showMessage(getString(R.string.webservice_error_found));

                }) {
            // Declares the JSON content type for the body passed to the request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showDatePicker() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        // Reopening the picker starts from the last chosen date; otherwise it starts from today.
        calendar = !TextUtils.isEmpty(dateOfBirth) ? CommonUtils.parseYmdToCalendar(dateOfBirth) : Calendar.getInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 1);
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.setOnDateSetListener(dateSetListener);
        datePickerDialogFragment.show(getFragmentManager(), "Date Picker");

    }

    private void cropImage() {
        // imageUri is set only in initViews, so this guard covers the case where no photo location
        // was given. No crop is attempted then.
        if (imageUri == null) {
            showMessage(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The dialog loads the captured file by its URI. This activity is registered as its crop
        // listener and receives the bitmap through onBitmapLoaded.
        CropImageDialog dialog = CropImageDialog.newInstance(imageUri.toString());
        dialog.setCropListener(this);
        dialog.show(fragmentTransaction, "Crop Image");
    }

    private void loadClasses() {
        // Classes are looked up by the code on the intent's SchoolProfile3, not by organizationId.
        String requestUrl = urlConfig.classBySchoolIdUrl + organizationInfo.getOCode();
        DebugLog.logInfo("Student classes list URL ", requestUrl);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, null, object -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes response ", object.toString());
                // The result field holds the class array as a JSON string, which Gson parses into
                // ClassDetails.
                String classesLocal = object.getString("GetClassBySchoolIDResult");
                Gson jsonParser = new Gson();
                classes = jsonParser.fromJson(classesLocal, ClassDetails[].class);
                if (classes != null) {
                    if (classes.length > 0) {
                        // Entries are appended to classList, which initViews creates empty, and
                        // the spinner's positions index this list in onItemSelected.
                        classList.addAll(Arrays.asList(classes));
                        DualLayoutTextAdapter adapter2 = new DualLayoutTextAdapter(ExeStudentRegistrationView.this, classList);
                        classSpinner.setAdapter(adapter2);
                    } else {
                        showMessage(getString(R.string.webservice_error_found));
                    }

                } else {
                    showMessage(getString(R.string.webservice_error_found));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                showMessage(getString(R.string.webservice_error_found));
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.webservice_error_found));
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Must run after setContentView, and before loadClasses so that classList exists when classes
     * are appended.
     */
    private void initViews() {
        studentInitialField = (EditText) findViewById(R.id.student_initial_name_field);
        studentNameField = (EditText) findViewById(R.id.student_name_field);
        fatherNameField = (EditText) findViewById(R.id.father_name_field);
        mobileField = (EditText) findViewById(R.id.mobile_no_field);
        addressField = (EditText) findViewById(R.id.address_field);
        dateOfBirthField = (TextView) findViewById(R.id.date_of_birth_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        classSpinner = (Spinner) findViewById(R.id.class_name_spinner_field);
        photoView = (ImageView) findViewById(R.id.profile_image_field);
        Button previewButton = (Button) findViewById(R.id.preview_btn_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        // Fixed for the life of the activity, so each new capture overwrites the same location.
        imageUri = AppUtils.getPhotoFileUri(this);
        submitButton.setOnClickListener(this);
        dateOfBirthField.setOnClickListener(this);
        photoView.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        studentModel = new StudentRecord3();
        urlConfig = ApiEndpoints.getInstance(this);
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ClassDetails classDetails = classList.get(position);
                className = classDetails.getClassName();
                classId = classDetails.getId();
                classLevel = classDetails.getClassLevel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        classList = new ArrayList<>();
    }

    /**
     * Uses the first entry of Messages only. "Success" in any letter case shows the success
     * dialog, any other non-empty text is shown as it is, and an empty array or message gives the
     * retry text.
     */
    private void handleResponse(JSONObject jsonObject) {
        try {
            String message;
            JSONArray messagesArray = jsonObject.getJSONArray("Messages");
            if (messagesArray != null) {
                if (messagesArray.length() > 0) {
                    JSONObject noticeObject = messagesArray.getJSONObject(0);
                    message = noticeObject.getString("Message");
                    if (!TextUtils.isEmpty(message)) {
                        if (message.equalsIgnoreCase("Success")) {
                            showSuccessDialog();
                        } else {
                            showMessage(message);
                        }
                    } else {
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                } else {
                    showMessage(getString(R.string.please_try_after_some_time));
                }
            } else {
                showMessage(getString(R.string.please_try_after_some_time));
            }

        } catch (Exception ex) {
            // A missing Messages key or Message field, or a wrong type, ends here, and the JSON
            // library's exception text is shown.
            showMessage(ex.getMessage());
        }
    }


    /**
     * Runs the same checks as submitRegistration, including the photo. The payload is built
     * without Photo, and the raw photo bytes are set on the resulting StudentRecord3 for the
     * preview dialog.
     */
    private void showPreview() {
        AppUtils.hideKeyboard(this, submitButton);
        String studentInitial = studentInitialField.getText().toString().trim();
        if (TextUtils.isEmpty(studentInitial)) {
            studentInitialField.setError("Student initial name cannot be empty.");
            return;
        }
        String studentName = studentNameField.getText().toString().trim();
        if (TextUtils.isEmpty(studentName)) {
            studentNameField.setError("Student name cannot be empty.");
            return;
        }
        String fatherName = fatherNameField.getText().toString().trim();
        if (TextUtils.isEmpty(fatherName)) {
            fatherNameField.setError("Father name cannot be empty.");
            return;
        }
        String dob = dateOfBirthField.getText().toString();
        if (TextUtils.isEmpty(dob)) {
            dateOfBirthField.setError("Date of birth cannot be empty.");
            return;
        }
        String mobileNo = mobileField.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNo)) {
            mobileField.setError("Mobile number cannot be empty.");
            return;
        }
        if (!CommonUtils.isPhoneNumber(mobileNo)) {
            mobileField.setError("Please enter valid mobile number.");
            return;
        }
        String address = addressField.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            addressField.setError("Address cannot be empty.");
            return;
        }
        if (TextUtils.isEmpty(className)) {
            showMessage("Class cannot be empty.");
            return;
        }
        if (TextUtils.isEmpty(dateOfBirth)) {
            showMessage("Please select Date of Birth.");
            return;
        }
        if (photoBytes == null) {
            showMessage("Please upload photo.");
            return;
        }
        // Same keys and values as the posted record but without Photo. Gson then fills
        // StudentRecord3 from them.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OrganisationId", organizationId);
            jsonObject.put("OrganisationName", organizationName);
            jsonObject.put("OrganisationCode", organizationCode);
            jsonObject.put("ClassId", classId);
            jsonObject.put("ClassName", className);
            jsonObject.put("StudentInitial", studentInitial);
            jsonObject.put("StudentName", studentName);
            jsonObject.put("StudentFullName", studentInitial + " " + studentName);
            jsonObject.put("ClassLevel", classLevel);
            jsonObject.put("DOB", dateOfBirth);
            jsonObject.put("FatherName", fatherName);
            jsonObject.put("FatherAddress", address);
            jsonObject.put("FatherEmail", "");
            jsonObject.put("FatherContactNumber", mobileNo);
            jsonObject.put("Password", "");
            jsonObject.put("AcademicYearId", "1");
            jsonObject.put("AcademicYearName", "2015-19");
            jsonObject.put("IsDeleted", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        studentModel = new Gson().fromJson(jsonObject.toString(), StudentRecord3.class);
        // The raw bytes are set directly, so the preview shows the same scaled image that submit
        // would encode.
        studentModel.setPhoto(photoBytes);

        StudentPreviewDialog dialog = StudentPreviewDialog.newInstance(studentModel, organizationInfo);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        dialog.setListener(this);
        dialog.show(fragmentTransaction, "Preview View Selected");
    }

    private void pickImage() {
        // Both camera and storage permission are needed. Without them only the permissions dialog
        // appears and no capture starts.
        if (AppUtils.hasCameraPermission(this) && AppUtils.hasStoragePermission(this)) {
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the image to imageUri, which is why
            // onActivityResult ignores the returned intent and cropImage reads the file instead.
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Nothing happens if no app can take the capture intent.
            if (photoIntent.resolveActivity(getPackageManager()) != null) {
                // Request code 0 is the only case onActivityResult handles.
                startActivityForResult(photoIntent, 0);
            }
        } else {
            DialogUtils.showPermissionsDialog(this);
        }

    }

    /**
     * Resets the visible fields and the photo. dateOfBirth and className keep their values.
     */
    private void clearForm() {
        photoBytes = null;
        studentInitialField.setText("");
        studentNameField.setText("");
        fatherNameField.setText("");
        dateOfBirthField.setText("");
        mobileField.setText("");
        addressField.setText("");
        photoView.setImageResource(R.drawable.default_profile_icon);
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * The dialog can't be cancelled, so after a success the form is cleared only through the OK
     * button.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.dialog_message));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage("Student Registered successfully.");
        dialogBuilder.setNeutralButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            clearForm();
        });
        dialogBuilder.show();
    }

    /**
     * Required by LoadListener and does nothing here.
     */
    @Override
    public void onOkClicked() {

    }

    /**
     * Clears the same fields and photo as clearForm. The stored date and class are left unchanged
     * here.
     */
    @Override
    public void onResult(Object data) {
        photoBytes = null;
        studentNameField.setText("");
        fatherNameField.setText("");
        dateOfBirthField.setText("");
        mobileField.setText("");
        addressField.setText("");
        studentInitialField.setText("");
        photoView.setImageResource(R.drawable.default_profile_icon);
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        // The scaled bitmap is both shown and encoded, so the image view, the preview and the
        // upload all use the same image.
        Bitmap resizeBitmap = AppUtils.scaleBitmap(bitmap);
        photoBytes = CommonUtils.bitmapToJpegBytes(resizeBitmap);
        photoView.setImageBitmap(resizeBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or crop request leaves the previous photoBytes in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                cropImage();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn_field:
                submitRegistration();
                break;
            case R.id.date_of_birth_field:
                // The date field is a TextView that opens the picker, so the keyboard is hidden
                // first.
                AppUtils.hideKeyboard(this, submitButton);
                showDatePicker();
                break;
            case R.id.profile_image_field:
                pickImage();
                break;
            case R.id.preview_btn_field:
                showPreview();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_student_registration_view);
        DebugLog.logInfo("Activity", "ExeStudentRegistrationView");
        initViews();
        // Extras are optional. Without them the organisation fields stay null and the check below
        // stops setup before the classes load.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationInfo = (SchoolProfile3) bundle.getSerializable("OrganizationInfo");
            // getInt gives 0 for a missing key, so organizationId then becomes "0".
            organizationId = bundle.getInt("OrganizationId") + "";
            organizationCode = bundle.getString("OrganizationCode");
            organizationName = bundle.getString("OrganizationName");
        }
        // Without organisation info the spinner stays empty, className stays empty, and both
        // submit and preview stop at the class check.
        if (organizationInfo == null) {
            return;
        }
        loadClasses();


    }

    @Override
    protected void onDestroy() {
        // The captured photo's location is handed to AppUtils.onUriReceived before the activity is
        // torn down.
        AppUtils.onUriReceived(ExeStudentRegistrationView.this, imageUri);
        super.onDestroy();
    }
}
