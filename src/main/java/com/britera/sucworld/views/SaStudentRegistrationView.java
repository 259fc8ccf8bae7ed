/*
 * Runs a student registration form that loads the organization's classes, collects student
 * details, a cropped photo and a date of birth, and opens a preview dialog showing the built
 * record. Once permissions are granted, classes are fetched with a Volley POST and shown, sorted,
 * in a spinner. Details can be typed, or filled from a scanned QR code whose XML AadhaarParseTask
 * parses off the main thread. A photo goes from the camera into imageUri, then through the crop
 * dialog, then to onBitmapLoaded, which keeps it as JPEG bytes. Submitting validates the fields in
 * order, builds a StudentRecord3 through JSON and Gson, fetches the school profile and then opens
 * the preview.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ResidentDetails;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.StringPair;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.RegisteredStudentPreviewDialog;
import com.britera.sucworld.views.customui.dialogs.ScanBarcodeDialogFragment;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Listens to its own clicks, to dialog results (LoadListener) and to the cropped bitmap
 * (BitmapCallback), so the scanner, crop and preview dialogs all report back into this activity.
 */
public class SaStudentRegistrationView extends BasePermissionActivity implements View.OnClickListener,
        LoadListener, BitmapCallback {

    /**
     * Set once in bindViews; the camera writes the photo here and cropImage reads it back from
     * here.
     */
    private Uri imageUri;
    private Button submitButton;
    private Calendar calendar;

    private EditText initialNameField;
    private EditText studentNameField;
    private EditText fatherNameField;
    private EditText mobileNumberField;
    private EditText addressField;
    private EditText rollNoField;

    private Spinner classNameSpinner;
    private ImageView profileImageView;
    private TextInputEditText dayField;
    private TextInputEditText monthField;
    private TextInputEditText yearField;

    /**
     * The value sent as DOB; submitRegistration clears it and rebuilds it from the three date
     * fields on every submit.
     */
    private String dateOfBirth;
    private String organizationCode;

    /**
     * Stays null until a crop finishes, and submitRegistration refuses to continue while it is
     * null.
     */
    private byte[] photoBytes = null;
    private ApiEndpoints urls;

    /**
     * Typed as Object so the comparator and adapter can take it; spinner positions index straight
     * into this list.
     */
    private List<Object> classList;
    /**
     * Set only by the spinner's selection listener; submitRegistration reads its id, name and
     * level.
     */
    private ClassDetails selectedClass;
    private SchoolProfile3 organizationInfo;
    /**
     * Starts as an empty record and is replaced on each submit before the preview dialog receives
     * it.
     */
    private StudentRecord3 studentRequest;

    /**
     * The scanner fragment reports back through onResult as a StringPair of barcode format and
     * content.
     */
    private void showAadhaarScanner() {
        ScanBarcodeDialogFragment fragment = ScanBarcodeDialogFragment.newInstance();
        fragment.setListener(this);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!isFinishing()) {
            fragment.show(transaction, "Scan Aadhaar");
        }
    }

    /**
     * Seeds the picker with the date held in calendar, so it reopens on the last picked or scanned
     * date, or on today after a reset. The min/max type value is passed to the fragment unchanged,
     * and the chosen date comes back through dateSetListener.
     */
    private void showDatePicker() {
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 1);

        datePicker.setArguments(bundle);
        datePicker.setOnDateSetListener(dateSetListener);
        datePicker.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Runs after the camera reports success. The crop dialog receives the string form of imageUri
     * and returns its result through onBitmapLoaded; if imageUri is null the user is asked to
     * retry instead.
     */
    private void cropImage() {
        if (imageUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }

        String imagePath = imageUri.toString();
        if (!TextUtils.isEmpty(imagePath)) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            CropImageDialog cropDialog = CropImageDialog.newInstance(imagePath);

            if (cropDialog.isAdded()) {
                transaction.remove(cropDialog);
                transaction.commit();
            }

            cropDialog.setCropListener(this);
            cropDialog.show(transaction, "Crop Image");
        }
    }

    private void finishActivity() {
        finish();
    }


    private void fetchOrganizationInfo() {
        String schoolUrl = urls.schoolResourcesUrl + organizationCode;
        DebugLog.logInfo("Organization Details url ", schoolUrl);

        // Assigned before the request is sent, so showOrganizationDialog always has a profile; if
        // the reply is missing, unparsable or an error, the preview opens with this empty one.
        organizationInfo = new SchoolProfile3();
        JsonObjectRequest organizationRequest = new JsonObjectRequest(Request.Method.GET, schoolUrl,
                null, response -> {

            // Closes the loading dialog that submitRegistration opened before calling here.
            AppUtils.dismissLoadingDialog();

            try {
                String organizationString;
                DebugLog.logInfo("Get Organization info response ", response.toString());

                // Parse the response;
                organizationString = response.getString("GetSchoolResourcesResult");
                if (!TextUtils.isEmpty(organizationString)) {

                    Gson parser = new Gson();
                    // The result field holds the JSON text of an array; only its first element is
                    // kept and any others are ignored.
                    SchoolProfile3[] organizationArray = parser.fromJson(organizationString, SchoolProfile3[].class);

                    if (organizationArray != null && organizationArray.length > 0) {
                        organizationInfo = organizationArray[0];
                    }
                }

            } catch (Exception e) {
                DebugLog.logDebug("Exception e", e.getMessage());

            } finally {
                // In finally so the preview opens whether parsing succeeded or threw.
                showOrganizationDialog();
            }

        }, error -> {

            AppUtils.dismissLoadingDialog();
            // A network error still opens the preview, using the empty profile set above.
            showOrganizationDialog();
        });

        SucApplicationController.getInstance().addToRequestQueue(organizationRequest);
    }

    /**
     * Loads the organization's classes into classList and then hands them to populateClassSpinner.
     * The loading dialog shown here is dismissed in both the response and the error path.
     */
    private void fetchStudentClasses(JSONObject requestJson) {

        String studentClassUrl = urls.classNamesByCodeUrl;
        DebugLog.logInfo("Student classes list URL ", studentClassUrl);
        DebugLog.logInfo("Student classes list request ", requestJson.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest studentClassRequest = new JsonObjectRequest(Request.Method.POST, studentClassUrl,
                requestJson, response -> {

            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());

                // Expected shape: this field holds the JSON text of an array whose first object
                // carries STATUS and VALUE, and VALUE is itself JSON text of the class array.
                String studentClassResponse = response.getString("GetClassNamesbycodeResult");

                if (!TextUtils.isEmpty(studentClassResponse)) {

                    JSONArray responseArray = new JSONArray(studentClassResponse);
                    if (responseArray.length() > 0) {

                        JSONObject object = responseArray.getJSONObject(0);
                        String status = object.getString("STATUS");

                        if (!TextUtils.isEmpty(status)) {

                            String classListResponse = object.getString("VALUE");

                            // Classes are taken only when STATUS equals success, ignoring case,
                            // and VALUE is not empty; any other status leaves the list unchanged.
                            if (!TextUtils.isEmpty(classListResponse) && status.equalsIgnoreCase("success")) {

                                Gson parser = new Gson();
                                ClassDetails[] classArray = parser.fromJson(classListResponse, ClassDetails[].class);
                                if (classArray != null && classArray.length > 0) {
                                    // addAll appends, so anything already in classList from an
                                    // earlier load would stay alongside the new entries.
                                    classList.addAll(Arrays.asList(classArray));
                                }
                            }
                        }
                    }
                }

                // Runs even when nothing was added, so an empty result still reaches the
                // no-classes message in populateClassSpinner.
                populateClassSpinner();

            } catch (Exception e) {
                // Any parse failure, such as a missing key, lands here. The dialog is given this
                // activity as its listener, and onOkClicked finishes the screen.
                showErrorDialog(getString(R.string.please_try_after_some_time));
            }

        }, error -> {

            DebugLog.logInfo("Student classes list error", "" + error);
            AppUtils.dismissLoadingDialog();
            showErrorDialog(getString(R.string.no_information_available));

        }) {

            // Volley's own headers are replaced by this map, which contains only the JSON content
            // type.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(studentClassRequest);
    }

    /**
     * Copies the picked date into calendar and into the three text fields. The dateOfBirth set
     * here does not reach the request directly, because submitRegistration rebuilds it from the
     * fields, so edits typed after picking take effect.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // DatePicker months are 0-based, and calendar takes that same value directly.
            dateOfBirth = CommonUtils.formatDateDmySlash(calendar);

            DecimalFormat format = new DecimalFormat("00");
            String dateText = format.format(dayOfMonth);
            // The month field holds the 1-based month
            String monthText = format.format(month + 1);
            String yearText = String.valueOf(year);

            dayField.setText(dateText);
            monthField.setText(monthText);
            yearField.setText(yearText);
        }
    };

    /**
     * The preview gets the record built in submitRegistration together with the fetched profile;
     * it reports back to this activity through onResult.
     */
    private void showOrganizationDialog() {
        if (organizationInfo != null) {
            RegisteredStudentPreviewDialog previewDialog = RegisteredStudentPreviewDialog
                    .newInstance(studentRequest, organizationInfo);

            previewDialog.setListener(this);
            previewDialog.show(getFragmentManager(),
                    RegisteredStudentPreviewDialog.class.getName());
        }
    }

    /**
     * Must run before any network callback or date handler, because it creates calendar,
     * classList, studentRequest, urls and imageUri, all of which those paths use.
     */
    private void bindViews() {

        initialNameField = findViewById(R.id.student_initial_name_field);
        studentNameField = findViewById(R.id.student_name_field);
        fatherNameField = findViewById(R.id.father_name_field);
        mobileNumberField = findViewById(R.id.mobile_no_field);
        addressField = findViewById(R.id.address_field);
        submitButton = findViewById(R.id.submit_btn_field);
        classNameSpinner = findViewById(R.id.class_name_spinner_field);
        profileImageView = findViewById(R.id.profile_image_field);
        Button previewButton = findViewById(R.id.preview_btn_field);
        rollNoField = findViewById(R.id.roll_no_field);

        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);

        calendar = Calendar.getInstance();

        dayField = findViewById(R.id.day_field);
        monthField = findViewById(R.id.month_field);
        yearField = findViewById(R.id.year_field);

        submitButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        studentRequest = new StudentRecord3();

        classList = new ArrayList<>();
        findViewById(R.id.date_of_birth_btn_field).setOnClickListener(this);
        findViewById(R.id.aadhar_bar_code_icon_field).setOnClickListener(this);

        classNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position can be used directly because populateClassSpinner sorts classList
                // before building the adapter over that same list.
                selectedClass = (ClassDetails) classList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        urls = ApiEndpoints.getInstance(this);
        imageUri = AppUtils.getPhotoFileUri(this);

        // The day, month and year watchers move focus automatically: forward once a field holds
        // two characters, and back when a field is emptied.
        dayField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String text = edit.toString().trim();

                // Once the day holds two characters, focus jumps to month with the cursor placed
                // at the end of month's trimmed text; for example, typing 0 then 7 moves on.
                if (text.length() == 2) {
                    monthField.setFocusable(true);
                    monthField.requestFocus();
                    monthField.setSelection(Objects.requireNonNull(monthField.getText()).toString().trim().length());
                }
            }
        });

        monthField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String text = edit.toString().trim();
                // Emptying month with backspace returns focus to the end of day; two characters in
                // month move focus on to year.
                if (text.isEmpty()) {
                    dayField.requestFocus();
                    dayField.setFocusable(true);
                    dayField.setSelection(Objects.requireNonNull(dayField.getText()).toString().trim().length());
                } else if (text.length() == 2) {
                    yearField.requestFocus();
                    yearField.setFocusable(true);
                    yearField.setSelection(Objects.requireNonNull(yearField.getText()).toString().trim().length());
                }
            }
        });

        yearField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Year is the last field, so there is no forward move; only emptying it sends
                // focus back to month.
                if (text.isEmpty()) {
                    monthField.setFocusable(true);
                    monthField.requestFocus();
                    monthField.setSelection(Objects.requireNonNull(monthField.getText()).toString().trim().length());
                }
            }
        });

    }

    /**
     * Opens the video screen with a scene transition, passing the mode extra exactly as given
     * here.
     */
    private void demoVideoSelected() {
        Intent playVideoIntent = new Intent(this, VideoPlayingView.class);
        playVideoIntent.putExtra("VideoMode", 21);
        startActivity(playVideoIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Parsing runs on AadhaarParseTask's background thread; its result arrives in fillFromAadhaar
     * or as a failure alert.
     */
    private void parseBarcode(String scannedInfo) {
        new AadhaarParseTask(this).execute(scannedInfo);
    }

    /**
     * Shared by the submit and preview buttons. Checks run in order and the first failure stops
     * with a field error or an alert: name, father name, roll number, date of birth, mobile
     * number, address, then photo. The initial name may be empty. On success it builds
     * studentRequest and fetches the profile, and the preview dialog opens once that request
     * finishes.
     */
    private void submitRegistration() {

        AppUtils.hideKeyboard(this, submitButton);

        final String studentInitialName = initialNameField.getText().toString().trim();
        final String studentName = studentNameField.getText().toString().trim();

        if (TextUtils.isEmpty(studentName)) {
            studentNameField.setError("Student name cannot be empty.");
            return;
        }

        final String fatherName = fatherNameField.getText().toString().trim();
        if (TextUtils.isEmpty(fatherName)) {
            fatherNameField.setError("Father name cannot be empty.");
            return;
        }

        final String rollNo = rollNoField.getText().toString().trim();
        if (TextUtils.isEmpty(rollNo)) {
            rollNoField.setError("Roll Number cannot be empty.");
            return;
        }

        final String day = Objects.requireNonNull(dayField.getText()).toString().trim();
        final String month = Objects.requireNonNull(monthField.getText()).toString().trim();
        final String year = Objects.requireNonNull(yearField.getText()).toString().trim();

        // A year with fewer than four characters counts as missing; for example, 201 is rejected
        // while 2012 passes.
        if (year.length() <= 3) {
            showAlert(getString(R.string.date_of_birth_cannot_be_empty));
            return;
        }

        final String mobileNumber;
        final String address;

        final int dayNumber = CommonUtils.parseDigitsInt(day);
        final int monthNumber = CommonUtils.parseDigitsInt(month);
        final int yearNumber = CommonUtils.parseDigitsInt(year);

        // Cleared so that a value left by the picker or a scan cannot be sent when the month check
        // below fails.
        dateOfBirth = "";

        // The day must be between 1 and 31 and the month at most 12. A month of 0 passes this
        // check but skips the block below, leaving dateOfBirth empty so the next check raises the
        // same alert.
        if (dayNumber == 0 || dayNumber > 31 || monthNumber > 12) {
            showAlert(getString(R.string.date_of_birth_cannot_be_empty));
            return;
        }

        if (monthNumber > 0) {
            // If the fields parse to 5, 7 and 2012, calendar gets day 5, month index 6 and year
            // 2012 before DateUtils formats it.
            calendar.set(Calendar.DAY_OF_MONTH, dayNumber);
            calendar.set(Calendar.MONTH, monthNumber - 1);
            calendar.set(Calendar.YEAR, yearNumber);

            dateOfBirth = DateUtils.INSTANCE.formatDate(calendar);
        }

        if (TextUtils.isEmpty(dateOfBirth)) {
            showAlert(getString(R.string.date_of_birth_cannot_be_empty));
            return;
        }

        mobileNumber = mobileNumberField.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNumber)) {
            mobileNumberField.setError("Mobile number cannot be empty.");
            return;
        }

        if (!CommonUtils.isPhoneNumber(mobileNumber)) {
            mobileNumberField.setError("Please enter valid mobile number.");
            return;
        }

        address = addressField.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            addressField.setError("Address cannot be empty.");
            return;
        }

        // photoBytes is non-null only after a crop has completed, or a new photo has been cropped
        // since the last reset.
        if (photoBytes == null) {
            showAlert("Please upload photo.");
            return;
        }

        // Dismissed in fetchOrganizationInfo, on both its response and its error path.
        AppUtils.showLoadingDialog(SaStudentRegistrationView.this);

        JSONObject obj = new JSONObject();
        try {
            obj.put("OrganisationId", organizationCode);
            obj.put("OrganisationName", organizationCode);
            obj.put("OrganisationCode", organizationCode);
            obj.put("ClassId", selectedClass.getId());
            obj.put("ClassName", selectedClass.getClassName());
            obj.put("StudentInitial", studentInitialName);
            obj.put("StudentName", studentName);
            obj.put("StudentFullName", String.format("%s %s",
                    studentInitialName, studentName));

            obj.put("ClassLevel", selectedClass.getClassLevel());
            obj.put("DOB", dateOfBirth);
            obj.put("FatherName", fatherName);
            obj.put("FatherAddress", address);
            obj.put("FatherEmail", "");
            obj.put("FatherContactNumber", mobileNumber);
            obj.put("AcademicYearId", "1");
            obj.put("AcademicYearName", "2015-19");
            obj.put("IsDeleted", false);
            obj.put("RollNo", rollNo);

        } catch (Exception e) {
            DebugLog.logDebug("Exception", e.getMessage());
        }

        Gson parser = new Gson();
        // Gson maps these keys onto StudentRecord3, so a renamed key or field drops that value
        // without error. The photo is attached afterwards because the bytes are not part of the
        // JSON.
        studentRequest = parser.fromJson(obj.toString(), StudentRecord3.class);
        studentRequest.setPhoto(photoBytes);

        fetchOrganizationInfo();
    }

    /**
     * Both the camera and the storage permission are needed; otherwise the permissions dialog is
     * shown. The camera writes to imageUri, request code 0 is handled in onActivityResult, and
     * nothing happens if no app can handle the intent.
     */
    private void captureProfileImage() {
        if (AppUtils.hasCameraPermission(SaStudentRegistrationView.this) &&
                AppUtils.hasStoragePermission(SaStudentRegistrationView.this)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 0);
            }

        } else {
            DialogUtils.showPermissionsDialog(SaStudentRegistrationView.this);
        }
    }

    /**
     * Clears the visible fields, the image and photoBytes. selectedClass and dateOfBirth keep
     * their values.
     */
    private void resetForm() {

        studentNameField.setText("");
        fatherNameField.setText("");
        mobileNumberField.setText("");
        addressField.setText("");
        initialNameField.setText("");
        rollNoField.setText("");

        dayField.setText("");
        monthField.setText("");
        yearField.setText("");

        // A fresh calendar means the next date picker opens on today.
        calendar = Calendar.getInstance();
        profileImageView.setImageResource(R.drawable.default_profile_icon);
        photoBytes = null;
    }

    /**
     * Sorting has to come before the adapter is set, so that spinner positions match classList for
     * the selection listener. An empty list shows a message whose OK finishes the screen through
     * onOkClicked.
     */
    private void populateClassSpinner() {

        if (!classList.isEmpty()) {
            Collections.sort(classList, new MultiTypeComparator());
            TextArrayAdapter dataAdapter = new TextArrayAdapter(SaStudentRegistrationView.this,
                    R.layout.custom_spinner_view, classList);

            classNameSpinner.setAdapter(dataAdapter);
        } else {
            showErrorDialog(getString(R.string.please_create_class_first_by_using_create_class_icon_to_register_a_student));
        }
    }

    /**
     * Nothing is shown while the activity is finishing; this activity is passed as the listener,
     * so OK leads to onOkClicked.
     */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showAlert(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Fills the form from scanned resident details. The reset first clears any previous entry,
     * including photoBytes, so a photo must still be captured for this student.
     */
    private void fillFromAadhaar(ResidentDetails details) {
        resetForm();

        studentNameField.setText(details.getName());
        String careOf = details.getCareOf();

        if (!TextUtils.isEmpty(careOf)) {
            String[] coSplit;

            // Split on the colon string resource: when there are two or more parts the second
            // becomes the father name, untrimmed; otherwise the whole value is used.
            coSplit = careOf.split(getString(R.string.colon));
            String dadName = coSplit.length > 1 ? coSplit[1] : coSplit[0];
            fatherNameField.setText(dadName);
        }

        final String dobString = details.getDateOfBirth();
        if (!TextUtils.isEmpty(dobString)) {

            String dob = CommonUtils.parseAnyDateAsDmy(dobString);

            // A date that formats to the one fixed value compared here leaves the date fields
            // empty, as does a date the helper cannot read.
            if (!TextUtils.isEmpty(dob) && !dob.equalsIgnoreCase("15/08/2100")) {
                // Stored in a different format from the fields, but submitRegistration rebuilds
                // dateOfBirth from the fields, so the fields' values are what is sent.
                dateOfBirth = CommonUtils.parseAnyDateAsMdy(dobString);
                // calendar is replaced so the date picker opens on the scanned date.
                calendar = CommonUtils.parseDmySlashToCalendar(dob);

                final int day = calendar.get(Calendar.DATE);
                final int month = calendar.get(Calendar.MONTH);
                final int year = calendar.get(Calendar.YEAR);

                DecimalFormat format = new DecimalFormat("00");
                String dateText = format.format(day);
                // The month field holds the 1-based month
                String monthText = format.format(month + 1);
                String yearText = String.valueOf(year);

                dayField.setText(dateText);
                monthField.setText(monthText);
                yearField.setText(yearText);
            }
        }

        String address = CommonUtils.formatResidentAddress(details);
        addressField.setText(address);
    }

    /**
     * Starts the class load once the permissions requested in onCreate are granted. The school
     * code is wrapped in a one-element JSON array whose text is stored under a single map key, and
     * the map's text form is then parsed into the request object. When offline, or if building the
     * request throws, an error dialog is shown instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        String errorMessage;

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {
                object.put("SCHOOLCode", organizationCode);
                jsonArray.put(object);

                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("SUCCODESenapathi", jsonArray.toString());

                JSONObject schoolDetailsRequestObject = new JSONObject(requestMap.toString());
                fetchStudentClasses(schoolDetailsRequestObject);

            } catch (Exception e) {
                errorMessage = e.getMessage();
                showErrorDialog(errorMessage);
            }

        } else {
            errorMessage = getString(R.string.internet_fail);
            showErrorDialog(errorMessage);
        }
    }

    /**
     * Reads only the attributes of the PrintLetterBarcodeData element. A later element of that
     * name overwrites earlier values. Missing attributes come back as null from the parser. Null is
     * returned unless the element was read, whether the input lacks it or parsing fails before it;
     * read errors after it return the partly filled object.
     */
    protected ResidentDetails parseAadhaarXml(String xmlString) {

        ResidentDetails details = new ResidentDetails();
        boolean found = false;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // With namespaces off, getAttributeValue(null, name) matches the plain attribute names
            // read below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xmlString));

            int eventType = parser.getEventType();

            // Walks every parse event, but only start tags are examined; text and end tags are
            // skipped.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName;

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if ("PrintLetterBarcodeData".equals(tagName)) {
                            found = true;
                            String uid = parser.getAttributeValue(null, "uid");
                            String name = parser.getAttributeValue(null, "name");
                            String gender = parser.getAttributeValue(null, "gender");
                            String dob = parser.getAttributeValue(null, "dob");
                            String co = parser.getAttributeValue(null, "co");
                            String gname = parser.getAttributeValue(null, "gname");
                            String vtc = parser.getAttributeValue(null, "vtc");
                            String po = parser.getAttributeValue(null, "po");
                            String dist = parser.getAttributeValue(null, "dist");
                            String state = parser.getAttributeValue(null, "state");
                            String pc = parser.getAttributeValue(null, "pc");
                            String yob = parser.getAttributeValue(null, "yob");
                            String house = parser.getAttributeValue(null, "house");
                            String lm = parser.getAttributeValue(null, "lm");
                            String subDist = parser.getAttributeValue(null, "subdist");
                            String street = parser.getAttributeValue(null, "street");

                            // uid, pc and yob are converted to numbers by the CommonUtils helpers
                            // before being stored.
                            long aadharNumber = CommonUtils.parseLongOrZero(uid);
                            int pincode = CommonUtils.parseIntOrZero(pc);
                            int yearOfBirth = CommonUtils.parseIntOrZero(yob);

                            details.setUid(aadharNumber);
                            details.setName(name);
                            details.setGender(gender);
                            details.setDateOfBirth(dob);

                            // Uses the co attribute when it is present and not empty, and falls
                            // back to gname otherwise.
                            if (!TextUtils.isEmpty(co)) {
                                details.setCareOf(co);
                            } else {
                                details.setCareOf(gname);
                            }

                            details.setVillageTownCity(vtc);
                            details.setPostOffice(po);
                            details.setDistrict(dist);
                            details.setState(state);
                            details.setPincode(pincode);
                            details.setYearOfBirth(yearOfBirth);
                            details.setHouse(house);
                            details.setLandmark(lm);
                            details.setSubDistrict(subDist);
                            details.setStreet(street);
                        }

                        break;
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException exception) {
            DebugLog.logInfo("XmlPullParser Exception ", exception.getMessage());

        } catch (IOException exception) {
            DebugLog.logInfo("IO Exception ", exception.getMessage());
        }

        // found separates a document that contained the element from one that did not, since
        // details is never null itself.
        return found ? details : null;
    }

    /**
     * Reached from OK dialogs that were given this activity as their listener; it closes the
     * screen.
     */
    @Override
    public void onOkClicked() {
        finishActivity();
    }

    /**
     * Gets results from the scanner and preview dialogs. A String equal to reset, ignoring case,
     * clears the form; a StringPair is treated as a barcode format and its content. Null and any
     * other type are ignored.
     */
    @Override
    public void onResult(Object results) {
        if (results == null) {
            return;
        }

        if (results instanceof String) {
            String status = (String) results;
            if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("reset")) {
                resetForm();
            }
        } else if (results instanceof StringPair) {
            StringPair pair = (StringPair) results;

            String format = pair.getFirst();
            // Only QR codes are parsed; other barcode formats are dropped without any message.
            if (!TextUtils.isEmpty(format) && format.equalsIgnoreCase(BarcodeFormat.QR_CODE.name())) {
                parseBarcode(pair.getSecond());
            }
        }
    }

    /**
     * Receives the cropped bitmap; the scaled copy is both stored as JPEG bytes for the request
     * and shown, so the preview matches what is sent.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

        Bitmap resizedBitmap = AppUtils.scaleBitmap(bitmap);
        photoBytes = CommonUtils.bitmapToJpegBytes(resizedBitmap);
        profileImageView.setImageBitmap(resizedBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed capture leaves any earlier photo and photoBytes in place.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Code 0 matches the request started in captureProfileImage.
            case 0:
                cropImage();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aadhar_bar_code_icon_field:
                showAadhaarScanner();
                break;

            case R.id.date_of_birth_btn_field:
                showDatePicker();
                break;

            // Both buttons run the same validation and preview flow.
            case R.id.submit_btn_field:
            case R.id.preview_btn_field:
                submitRegistration();
                break;

            case R.id.profile_image_field:
                // The keyboard is hidden before the camera app opens.
                AppUtils.hideKeyboard(this, submitButton);
                captureProfileImage();
                break;

            case R.id.video_icon_btn_field:
                demoVideoSelected();
                break;
        }
    }

    /**
     * bindViews runs before the extras are read and before the permission request, because the
     * class load that follows uses the views and urls it sets up. Without extras organizationCode
     * stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_registration_view);
        DebugLog.logInfo("Activity", "SaStudentRegistrationView");

        bindViews();

        // Fetches the extras from the intent;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

        // Asks for camera and storage read access under request code 100; the class load starts in
        // onPermissionsGranted.
        requestPermissionsIfNeeded(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                R.string.runtime_permissions_txt,
                100);
    }

    /**
     * Static, holding only a weak reference, so a pending parse does not keep the activity alive;
     * doInBackground runs off the main thread and onPostExecute runs on it.
     */
    public static class AadhaarParseTask extends AsyncTask<String, Void, ResidentDetails> {

        private WeakReference<SaStudentRegistrationView> activityRef;

        AadhaarParseTask(SaStudentRegistrationView context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected ResidentDetails doInBackground(String... strings) {
            String xmlString = strings[0];

            // The activity may have been collected while the task was queued; returning null then
            // leads to no action in onPostExecute.
            SaStudentRegistrationView activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            return activity.parseAadhaarXml(xmlString);
        }

        @Override
        protected void onPostExecute(ResidentDetails residentDetails) {
            // Dismissed before the activity check, so the dialog opened in onPreExecute is closed
            // even when the activity is gone.
            AppUtils.dismissLoadingDialog();

            SaStudentRegistrationView activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (residentDetails != null) {
                activity.fillFromAadhaar(residentDetails);

            } else {
                // Null covers both input with no PrintLetterBarcodeData element and parsing that
                // failed before reaching it.
                activity.showAlert("Failed to Scan the bar code");
            }
        }

        @Override
        protected void onPreExecute() {
            SaStudentRegistrationView activity = activityRef.get();
            if (!activity.isFinishing()) {
                AppUtils.showLoadingDialog(activity);
            }
        }
    }
}
