/*
 * Runs the new-student registration form as an activity. onCreate binds the views, reads the
 * organisation code, name and optional profile from the intent extras, asks for camera and storage
 * permissions, and posts the school code to load the class list into the spinner. Tapping the
 * photo starts the camera, which writes to photoUri; a crop dialog then opens, and the cropped
 * bitmap reaches onBitmapLoaded, which scales and JPEG-encodes it. Submit and preview both
 * validate the form and turn it into a StudentRecord3. They then fetch the school profile, which
 * leads to the review dialog.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.StudentRegistrationReviewDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentNewRegistrationScreenTwoView extends BasePermissionActivity
        implements View.OnClickListener, LoadListener, BitmapCallback {
    private EditText studentInitialField;
    private EditText studentNameField;
    private EditText fatherNameField;
    private EditText rollNoField;
    private EditText addressField;
    private EditText mobileField;
    private TextView dobField;
    private Spinner classSpinner;
    private Button submitButton;
    /**
     * Read from the intent extras in onCreate; they are sent as OrganisationName and
     * OrganisationCode in the record, and the code is also used in the class and school URLs.
     */
    private String organizationName;
    private String organizationCode;
    private ImageView profileImageView;
    private Calendar calendar;
    /**
     * Stays null until onBitmapLoaded stores the cropped photo, and submitRegistration refuses to
     * continue while it is null.
     */
    private byte[] photoBytes = null;
    private ApiEndpoints serverConfig;
    /**
     * Holds ClassDetails entries typed as Object so the same list can be sorted by
     * MultiTypeComparator and handed to TextArrayAdapter; spinner positions index straight into
     * it.
     */
    private List<Object> classList;
    private ClassDetails selectedClass;
    /**
     * Starts empty, is replaced by the validated form in submitRegistration, and is what the
     * review dialog receives.
     */
    private StudentRecord3 registrationRequest;
    private ClassDetails[] classes;
    /**
     * Created once in bindViews; the camera writes the full image to this URI and the crop dialog
     * reads it back from the same place.
     */
    private Uri photoUri;
    /**
     * Format used in the request, kept apart from the text shown in dobField, which uses a
     * different date layout.
     */
    private String dateOfBirth;
    /**
     * May arrive through the intent extras and is overwritten only when the school fetch returns a
     * non-empty array; showPreview needs it non-null.
     */
    private SchoolProfile3 organizationInfo = null;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picker's monthOfYear is zero-based like Calendar.MONTH, so it is stored
            // unchanged; March arrives as 2.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The value sent to the server and the value displayed come from two different
            // formatters applied to the same calendar.
            dateOfBirth = CommonUtils.formatDateMdySlash(calendar);
            dobField.setText(CommonUtils.formatDateDmySlash(calendar));
        }
    };

    /*
  * Date picker dialog
  */
    private void showDatePicker() {
        // The dialog opens on the calendar's current date, which is today at first and the last
        // picked date after that.
        DatePickerDialogFragment date = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 1);
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setOnDateSetListener(dateSetListener);
        date.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    /*
     * Method to start crop dialog
     */
    private void openCropDialog() {
        // Without a URI there is no captured file to hand to the cropper, so an error dialog is
        // shown instead.
        if (photoUri == null) {
            showErrorDialog(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(photoUri.toString());
        // The activity is the crop listener; its onBitmapLoaded stores the result as the
        // registration photo.
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(transaction, "Crop Image");
    }

    private void finishActivity() {
        finish();
    }

    /*
     * Method to fetch School information shown in the preview
     */
    private void fetchOrganizationInfo() {
        AppUtils.showLoadingDialog(this);
        // The school code is appended directly to the base resource URL, with no separator added
        // here.
        String url = serverConfig.schoolResourcesUrl + organizationCode;
        DebugLog.logInfo("Get Organization info url ", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization info response ", response.toString());
                        // The result field holds JSON array text; only the first profile in it is
                        // kept.
                        String schoolString = response.getString("GetSchoolResourcesResult");
                        if (!TextUtils.isEmpty(schoolString)) {
                            Gson parser = new Gson();
                            SchoolProfile3[] schoolProfiles = parser
                                    .fromJson(schoolString,
                                            SchoolProfile3[].class);
                            if (schoolProfiles != null
                                    && schoolProfiles.length > 0) {
                                organizationInfo = schoolProfiles[0];
                            }
                        }
                        // Success, a parse exception and a network error all end in showPreview. A
                        // failed fetch therefore still previews with whatever profile came from
                        // the intent extras.
                        showPreview();
                    } catch (Exception e) {
                        showPreview();
                    }
                }, error -> {
            AppUtils.dismissLoadingDialog();
            showPreview();
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /*
    * Retrieve student classes from server
    */
    private void fetchStudentClasses(JSONObject requestString) {
        DebugLog.logInfo("Student classes list URL ", serverConfig.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", requestString.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                serverConfig.classNamesByCodeUrl, requestString, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());
                // The result string is split by parseStatusResponse into a status key and a
                // payload. The payload is treated as a class array only when the key is "success",
                // case-insensitively.
                String responseString = response.getString("GetClassNamesbycodeResult");
                NamedValue namedStatusResult = CommonUtils.parseStatusResponse(this, responseString);
                if (namedStatusResult.getKey().equalsIgnoreCase("success")) {
                    String classNamesResult = (String) namedStatusResult.getValue();
                    if (!TextUtils.isEmpty(classNamesResult)) {
                        Gson jsonParser = new Gson();
                        classes = jsonParser.fromJson(classNamesResult, ClassDetails[].class);
                        if (classes != null && classes.length > 0) {
                            // Entries are appended rather than replacing the list, so a second
                            // successful call would add the classes again.
                            classList.addAll(Arrays.asList(classes));
                        }
                    }
                }
                // Runs even when the status is not success, so an empty list ends in the "no
                // information" dialog instead of silently leaving the spinner blank.
                populateClassSpinner();
            } catch (Exception e) {
                DebugLog.logInfo("Student classes list exception", "" + e.getMessage());
                showErrorDialog(e.getMessage());
            }
        }, error -> {
            String msg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Student classes list error", "" + msg);
            AppUtils.dismissLoadingDialog();
            showErrorDialog(msg);
        }) {
            // Sends the JSON body with an explicit UTF-8 JSON content type.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showPreview() {
        // A missing profile stops the preview, because the review dialog is built from both the
        // record and the school profile.
        if (organizationInfo == null) {
            showErrorDialog(getString(R.string.webservice_error_found));
            return;
        }
        StudentRegistrationReviewDialog review = StudentRegistrationReviewDialog
                .newInstance(registrationRequest, organizationInfo);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        review.setListener(this);
        // Network callbacks can arrive after the activity has started finishing, and showing a
        // fragment then is skipped.
        if (!isFinishing())
            review.show(transaction, "Preview View Selected");
    }

    /*
      * Bind views
      */
    private void bindViews() {
        studentInitialField = (EditText) findViewById(R.id.student_initial_name_field);
        studentNameField = (EditText) findViewById(R.id.student_name_field);
        fatherNameField = (EditText) findViewById(R.id.father_name_field);
        mobileField = (EditText) findViewById(R.id.mobile_no_field);
        addressField = (EditText) findViewById(R.id.address_field);
        dobField = (TextView) findViewById(R.id.date_of_birth_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        classSpinner = (Spinner) findViewById(R.id.class_name_spinner_field);
        profileImageView = (ImageView) findViewById(R.id.profile_image_field);
        Button preview = (Button) findViewById(R.id.preview_btn_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        rollNoField = (EditText) findViewById(R.id.roll_no_field);

        submitButton.setOnClickListener(this);
        dobField.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        preview.setOnClickListener(this);

        // The initial record, calendar and photo URI are created here so the click handlers never
        // see them unset.
        registrationRequest = new StudentRecord3();
        calendar = Calendar.getInstance();
        photoUri = AppUtils.getPhotoFileUri(this);

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position matches classList because populateClassSpinner sorts the list in
                // place before building the adapter from it.
                selectedClass = (ClassDetails) classList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // classList is created here, before onCreate starts the class fetch, so the response
        // handler has a list to add to.
        serverConfig = ApiEndpoints.getInstance(this);
        classList = new ArrayList<Object>();
    }

    /*
    * Method to validate the input and show the registration preview
    */
    private void submitRegistration() {
        AppUtils.hideKeyboard(this, submitButton);
        // The initial is optional; each later field is checked in order and the method stops at
        // the first failure. Text fields get inline errors, while missing date, photo or network
        // use a dialog.
        String studentInitial = studentInitialField.getText().toString().trim();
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
        String rollNo = rollNoField.getText().toString().trim();
        if (TextUtils.isEmpty(rollNo)) {
            rollNoField.setError("Roll Number cannot be empty.");
            return;
        }
        // This checks the visible text, and the dateOfBirth check further down checks the stored
        // request value.
        if (TextUtils.isEmpty(dobField.getText().toString())) {
            dobField.setError("Date of birth cannot be empty.");
            return;
        }
        String mobileNumber = mobileField.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNumber)) {
            mobileField.setError("Mobile number cannot be empty.");
            return;
        }
        if (!CommonUtils.isPhoneNumber(mobileNumber)) {
            mobileField.setError("Please enter valid mobile number.");
            return;
        }
        String address = addressField.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            addressField.setError("Address cannot be empty.");
            return;
        }
        if (TextUtils.isEmpty(dateOfBirth)) {
            showInfoDialog("Please select Date of Birth.");
            return;
        }
        if (photoBytes == null) {
            showInfoDialog("Please upload photo.");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showInfoDialog(getString(R.string.internet_fail));
            return;
        }
        // The keys are built as JSON and then mapped onto StudentRecord3 by Gson, so a key must
        // match a field of that class to reach the record; Gson ignores unmatched keys.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OrganisationName", organizationName);
            jsonObject.put("OrganisationCode", organizationCode);
            jsonObject.put("ClassName", selectedClass.getClassName());
            jsonObject.put("StudentInitial", studentInitial);
            // For an initial "K" and a name "Ravi" this gives "K Ravi"; an empty initial leaves a
            // leading space.
            jsonObject.put("StudentFullName", studentInitial + " " + studentName);
            jsonObject.put("StudentName", studentName);
            jsonObject.put("ClassId", selectedClass.getId());
            jsonObject.put("DOB", dateOfBirth);
            jsonObject.put("FatherName", fatherName);
            jsonObject.put("FatherAddress", address);
            jsonObject.put("FatherContactNumber", mobileNumber);
            jsonObject.put("RollNo", rollNo);
            jsonObject.put("ClassLevel", selectedClass.getClassLevel());
        } catch (Exception e) {
            showInfoDialog(e.getMessage());
            return;
        }
        Gson parser = new Gson();
        registrationRequest = parser.fromJson(jsonObject.toString(), StudentRecord3.class);
        // The photo bytes are set directly rather than passed through the JSON, since the JSON
        // holds only text and numbers.
        registrationRequest.setPhoto(photoBytes);
        // The preview is shown only after the school profile request finishes, whichever way it
        // ends.
        fetchOrganizationInfo();
    }

    /*
   * Camera integration
   */
    private void launchCamera() {
        // Both permissions are needed, because the capture is written to a storage file at
        // photoUri.
        if (!AppUtils.hasCameraPermission(this) || !AppUtils.hasStoragePermission(this)) {
            DialogUtils.showPermissionsDialog(this);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the image goes to the file, so onActivityResult ignores the
            // returned intent data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // If no camera app can handle the intent, nothing happens and no message is shown.
            // Request code 0 is the one onActivityResult checks for.
            if (intent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(intent, 0);
        }
    }

    /*
   * Populate class name spinner
   */
    private void populateClassSpinner() {
        // The sort happens before the adapter is built, so displayed order and list order stay the
        // same.
        if (!classList.isEmpty()) {
            Collections.sort(classList, new MultiTypeComparator());
            TextArrayAdapter adapter = new TextArrayAdapter(
                    this, R.layout.custom_spinner_view,
                    classList);
            classSpinner.setAdapter(adapter);
        } else {
            showErrorDialog(getString(R.string.no_information_available));
        }
    }

    /*
  * Method to show error dialog
  */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            // The activity is passed as the dialog listener; its onOkClicked finishes the screen,
            // so these errors close the form.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /*
   * Method to show Information dialog
   */
    private void showInfoDialog(String message) {
        if (!isFinishing()) {
            // Unlike error dialogs, alerts have no listener here, so the user stays on the form to
            // correct input.
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Nothing is done after a grant, because launchCamera checks both permissions again on every
     * tap.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onOkClicked() {
        finishActivity();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    public void onBitmapLoaded(Bitmap userBitmap) {
        // Scaling happens before encoding, so the stored bytes and the displayed image both use
        // the reduced bitmap.
        userBitmap = AppUtils.scaleBitmap(userBitmap);
        photoBytes = CommonUtils.bitmapToJpegBytes(userBitmap);
        profileImageView.setImageBitmap(userBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture is ignored and leaves any earlier photo in place.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 0) {
            openCropDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Submit and preview share one handler, and both lead to the same validation and review
        // dialog.
        switch (v.getId()) {
            case R.id.date_of_birth_field:
                AppUtils.hideKeyboard(this, submitButton);
                showDatePicker();
                break;
            case R.id.submit_btn_field:
            case R.id.preview_btn_field:
                submitRegistration();
                break;
            case R.id.profile_image_field:
                launchCamera();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_student_registration_view);
        DebugLog.logInfo("Activity", "StudentNewRegistrationScreenTwoView");
        bindViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            organizationName = bundle.getString("OrganizationName");
            // A profile passed in here lets showPreview succeed even when the later school fetch
            // fails.
            organizationInfo = (SchoolProfile3) bundle.get("OrganizationInfo");
        }
        // Request code 100 identifies this request to BasePermissionActivity; the grant callback
        // does nothing with it.
        String permissions[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        super.requestPermissionsIfNeeded(permissions,
                R.string.runtime_permissions_txt, 100);
        // Classes are loaded only when a network is available; otherwise the error dialog closes
        // the form.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject classNameRequest = new JSONObject();
            JSONArray classNameArray = new JSONArray();
            try {
                classNameRequest.put("SCHOOLCode", organizationCode);
                classNameArray.put(classNameRequest);
                // With code "ABC" the map's only value is the array text [{"SCHOOLCode":"ABC"}],
                // stored under the key SUCCODESenapathi.
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("SUCCODESenapathi", classNameArray.toString());
                // The map's "{key=value}" text is parsed back leniently into a JSON object
                fetchStudentClasses(new JSONObject(requestMap.toString()));
            } catch (Exception e) {
                showErrorDialog(e.getMessage());
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }
}
