/*
 * Collects a student's details in a form, checks them and passes a StudentRecord3 built from them
 * to a preview dialog. On start it takes the class list from ObjectCache or, if none is cached,
 * posts the school code to the class-names endpoint, then sorts, caches and shows the list in the
 * spinner. The photo runs from camera capture into photoUri, through onActivityResult and the crop
 * dialog, to onBitmapLoaded, which stores JPEG bytes. A QR scan reaches onResult, is parsed as XML
 * in a background task and prefills the name, guardian, date of birth and address. Error dialogs
 * end the screen when dismissed, through onOkClicked.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.britera.sucworld.models.ResidentDetails;
import com.britera.sucworld.models.StringPair;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.OfflineStudentPreviewDialog;
import com.britera.sucworld.views.customui.dialogs.ScanBarcodeDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Offline student registration form. Fields can be typed or prefilled from an Aadhaar QR scan.
 * Submitting only builds a StudentRecord3 and opens a preview dialog. Dialog results come back
 * through onResult, onOkClicked and onBitmapLoaded.
 */
public class SaStuOfflineRegistrationView extends BasePermissionActivity implements View.OnClickListener,
                                                                            LoadListener, BitmapCallback {

    private EditText        studentNameField;
    private EditText        fatherNameField;
    private TextView        dobField;
    private EditText        mobileField;
    private EditText        addressField;
    private EditText        initialNameField;
    private EditText        rollNoField;
    /**
     * JPEG bytes of the cropped, scaled photo. Null means no photo yet, and submitRegistration
     * refuses to continue while it is null.
     */
    private byte[]          photoBytes = null;
    /**
     * File the camera writes to and the crop dialog reads from. If AppUtils returns null,
     * openCropper shows an alert instead of cropping.
     */
    private Uri             photoUri;
    private ImageView       profileImageView;
    private Spinner         classSpinner;
    private Button          previewButton;
    /**
     * Class entries for the spinner. The adapter is built over this same list, so a spinner
     * position indexes it directly.
     */
    private List<Object>    classes;
    /**
     * Date shared by the picker, its listener and the Aadhaar prefill. The listener relies on it
     * having been set before the dialog opens.
     */
    private Calendar        calendar;
    /**
     * Date of birth in the formatDateMdySlash form, sent as DOB. The visible field holds the
     * day-first form instead, and both must be set to submit.
     */
    private String          dobText;
    private StudentRecord3  student;
    private ApiEndpoints requestConfig;
    /**
     * Set only by spinner selection. Until then it is null, and submitRegistration rejects the
     * form.
     */
    private String className;
    private int classId;
    /**
     * Comes from the OrganizationCode extra. It is sent as SCHOOLCode when fetching classes and
     * parsed to an int for OrganisationId.
     */
    private String organizationCode;
    /**
     * Comes from the OrganizationID extra and is sent as executiveLoginID.
     */
    private String executiveLoginId;


    /**
     * The scanner reports back through onResult with a StringPair tagged by barcode format. It is
     * not shown once the activity is finishing.
     */
    private void openAadhaarScanner() {
        ScanBarcodeDialogFragment scanBarcodeDialog = ScanBarcodeDialogFragment.newInstance();
        scanBarcodeDialog.setListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if(! isFinishing()) {
            scanBarcodeDialog.show(ft, "Scan Aadhaar");
        }
    }

    /**
     * Reached only after the start-up permission request is refused. It asks for camera access
     * with code 150, or opens the camera if access already exists.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
            return;
        }

        openCamera();
    }

    private void bindViews() {
        initialNameField = (EditText) findViewById(R.id.student_initial_name_field);
        studentNameField = (EditText) findViewById(R.id.student_name_field);
        fatherNameField = (EditText) findViewById(R.id.father_name_field);
        mobileField = (EditText) findViewById(R.id.mobile_no_field);
        addressField = (EditText) findViewById(R.id.address_field);
        dobField = (TextView) findViewById(R.id.date_of_birth_field);
        classSpinner = (Spinner) findViewById(R.id.class_name_spinner_field);
        profileImageView = (ImageView) findViewById(R.id.profile_image_field);
        previewButton = (Button) findViewById(R.id.preview_btn_field);
        rollNoField = (EditText) findViewById(R.id.roll_no_field);

        dobField.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        findViewById(R.id.aadhar_bar_code_icon_field).setOnClickListener(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);

        // student is replaced on each submit. classes starts empty so that the network path can
        // append to it.
        student = new StudentRecord3();
        classes = new ArrayList<>();
        photoUri = AppUtils.getPhotoFileUri(this);

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because populateClassSpinner builds the adapter over this same
                // list after sorting it.
                ClassDetails classDetails = (ClassDetails) classes.get(position);
                className = classDetails.getClassName();
                classId = classDetails.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        requestConfig = ApiEndpoints.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        // The photo, date and preview actions hide the keyboard first, using the preview button as
        // anchor.
        switch (v.getId()) {
            case R.id.aadhar_bar_code_icon_field:
                openAadhaarScanner();
                break;
            case R.id.profile_image_field:

                AppUtils.hideKeyboard(this, previewButton);

                openCamera();
                break;
            case R.id.date_of_birth_field:
                AppUtils.hideKeyboard(this, previewButton);
                showDatePicker();
                break;
            case R.id.preview_btn_field:

                AppUtils.hideKeyboard(this, previewButton);

                submitRegistration();

                break;
            case R.id.video_icon_btn_field:
                demoVideoSelected();
                break;
        }
    }

    private void showDatePicker() {
        DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
        // A reopened picker starts from the date already chosen. With no date chosen it starts
        // from today.
        if (!TextUtils.isEmpty(dobText)) {
            calendar = CommonUtils.parseMdySlashToCalendar(dobText);
        } else {
            calendar = Calendar.getInstance();
        }
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 1);
        newFragment.setArguments(args);
        newFragment.setOnDateSetListener(dateSetListener);
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // calendar is non-null here because showDatePicker sets it before attaching
                    // this listener.
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // dobText keeps the month-first form, which showDatePicker parses back on the
                    // next open. The field shows the day-first form.
                    dobText = CommonUtils.formatDateMdySlash(calendar);
                    dobField.setText(CommonUtils.formatDateDmySlash(calendar));
                }
            };


    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
        // A String "reset", in any case, clears the form. A StringPair whose first value names the
        // QR_CODE format carries the scanned text for scanBarcode. Any other result is ignored.
        if (result == null) return;

        if (result instanceof String) {
            String s = (String) result;
            if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase("reset")) {
                clearForm();
            }
        } else if (result instanceof StringPair) {
            StringPair stringPair = (StringPair) result;
            String tag = stringPair.getFirst();
            if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(com.google.zxing.BarcodeFormat.QR_CODE.name())) {
                String data = stringPair.getSecond();
                scanBarcode(data);
            }
        }
    }

    private void openCropper() {
        if (photoUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog cropImageDialog =
                CropImageDialog.newInstance(photoUri.toString());
        // The crop dialog hands the cropped image to onBitmapLoaded.
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(ft, "Crop Image");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves the current photo as it is. Otherwise the same scaled bitmap is
        // both shown and stored as JPEG, so the preview matches what is submitted.
        if (bitmap != null) {

            bitmap = AppUtils.scaleBitmap(bitmap);

            photoBytes = CommonUtils.bitmapToJpegBytes(bitmap);

            profileImageView.setImageBitmap(bitmap);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture stops here. Request code 0 is the capture started in
        // openCamera, whose image is already written to photoUri.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 0:
                openCropper();
                break;
        }


    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_student_offline_registration_view);
        DebugLog.logInfo("Activity", SaStuOfflineRegistrationView.class.getSimpleName());
        bindViews();

        Bundle bundle = getIntent().getExtras();
        // Without extras organizationCode stays null, and the SCHOOLCode key is then left out,
        // because JSONObject.put with a null value removes the key.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            executiveLoginId = bundle.getString("OrganizationID");
        }

        // The result arrives in onRequestPermissionsResult with code 100.
        requestPermissionsIfNeeded(new String[]{
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                R.string.camera_run_time_permission_not_granted,
                100);


        // A cached list skips the network call and is shown at once.
        Object classList = ObjectCache.loadObject("cache_student_classes_information", this);
        if (classList != null) {
            classes = (List<Object>) classList;
            populateClassSpinner();
        } else {
            // Fetch Classes
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonObject.put("SCHOOLCode", organizationCode);
                    jsonArray.put(jsonObject);

                    // The request body is parsed back from the map's string form
                    HashMap<String, String> map = new HashMap<>();
                    // The body has a single key, SUCCODESenapathi, whose value is the one-element
                    // array in string form.
                    map.put("SUCCODESenapathi", jsonArray.toString());

                    JSONObject params = new JSONObject(map.toString());
                    fetchClassList(params);
                } catch (Exception e) {
                    // Any failure while building the body shows an error dialog, which ends the
                    // screen on OK.
                    String message = e.getMessage();
                    showError(message);
                }
            } else {
                // With no cached list and no network, the screen ends once the dialog is
                // dismissed.
                String internetFailMessage = getString(R.string.internet_fail);
                showError(internetFailMessage);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 150 comes from requestCameraPermission, and a grant there opens the camera straight
        // away. Only the first result is checked, and both requests put the camera first.
        if (requestCode == 150 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // A start-up grant opens nothing. A refused camera request is not asked again at
            // once, or a permanent denial loops.
            checkCameraPermission();
        }
    }


    private void closeScreen() {
        finish();
    }

    /**
     * Posts params as JSON and appends the returned classes to the list. The loading dialog is
     * dismissed in both the success and the error callback.
     */
    private void fetchClassList(JSONObject params) {

        DebugLog.logInfo("Student classes list URL ", requestConfig.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", params.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, requestConfig.classNamesByCodeUrl, params,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {

                        DebugLog.logInfo("Get Organization Details Response ",
                                response.toString());

                        // The result field is a JSON array encoded as a string, so it is parsed
                        // again. Only the first element is read: its STATUS must equal success in
                        // any case, and its VALUE is another string holding an array of
                        // ClassDetails.
                        String data = response.getString("GetClassNamesbycodeResult");
                        JSONArray array = new JSONArray(data);
                        if (array.length() > 0) {
                            JSONObject jsonObject = array.getJSONObject(0);
                            String status = jsonObject.getString("STATUS");
                            if (! TextUtils.isEmpty(status) &&
                                    status.equalsIgnoreCase("success")) {

                                String classListStr = jsonObject.getString("VALUE");

                                if (! TextUtils.isEmpty(classListStr)) {
                                    Gson jsonMapper = new Gson();
                                    ClassDetails[] array2 = jsonMapper.fromJson(classListStr,
                                            ClassDetails[].class);

                                    if (array2 != null && array2.length > 0) {
                                        classes.addAll(Arrays.asList(array2));
                                    }

                                }
                            }
                        }

                        // Runs even when nothing was added, so an empty or non-success reply ends
                        // in the no-information dialog.
                        populateClassSpinner();

                    } catch (Exception e) {
                        // A missing key or malformed JSON lands here and is shown as an error
                        // dialog.
                        String message = e.getMessage();
                        showError(message);
                    }
                }, error -> {
                    DebugLog.logInfo("Get Organization Details error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // A network failure shows a generic message rather than the error detail.
                    String message = getString(R.string.no_information_available);
                    showError(message);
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


    /**
     * Parses scanned text off the main thread. It is static and holds the activity through a weak
     * reference, so a closed screen is not kept alive, and each step returns early once the
     * activity is gone.
     */
    public static class BarcodeScanTask extends AsyncTask<String, Void, ResidentDetails> {

        private WeakReference<SaStuOfflineRegistrationView> activityRef;

        BarcodeScanTask(SaStuOfflineRegistrationView SaStuOfflineRegistrationView) {
            super();
            activityRef = new WeakReference<>(SaStuOfflineRegistrationView);
        }

        @Override
        protected ResidentDetails doInBackground(String... return_values) {
            SaStuOfflineRegistrationView regActivity = activityRef.get();
            if (regActivity == null) return null;
            return regActivity.parseAadhaarXml(return_values[0]);
        }

        @Override
        protected void onPostExecute(ResidentDetails details) {
            // The dialog is dismissed before the activity check, so the loading dialog closes even
            // if the screen is gone.
            AppUtils.dismissLoadingDialog();
            SaStuOfflineRegistrationView regActivity = activityRef.get();
            if (regActivity == null) return;
            if (details != null) {
                regActivity.fillFromAadhaar(details);
            } else {
                regActivity.showAlert("Failed to Scan the bar code");
            }
        }

        @Override
        protected void onPreExecute() {
            SaStuOfflineRegistrationView regActivity = activityRef.get();
            // No loading dialog is shown for an activity that is finishing.
            if (regActivity != null && !regActivity.isFinishing()) {
                AppUtils.showLoadingDialog(regActivity);
            }
        }
    }

    /**
     * Reads the attributes of every PrintLetterBarcodeData element, and a later one overwrites an
     * earlier one. Null is returned unless such an element was read, whether the input lacks it or
     * parsing fails before it; read errors after it keep whatever was read.
     */
    protected ResidentDetails parseAadhaarXml(String xmlStr) {
        ResidentDetails residentDetails = null;
        boolean found = false;
        try {
            residentDetails = new ResidentDetails();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            // ns = namespace awareness
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            xpp.setInput(new StringReader(xmlStr));

            int eventType = xpp.getEventType();


            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        name = xpp.getName();
                        if ("PrintLetterBarcodeData".equals(name)) {
                            found = true;

                            String uidValue = xpp.getAttributeValue(null,"uid");
                            String nameValue = xpp.getAttributeValue(null,"name");
                            String genderValue = xpp.getAttributeValue(null,"gender");
                            String dobValue = xpp.getAttributeValue(null,"dob");
                            String c_o_value = xpp.getAttributeValue(null,"co");
                            String gnameValue = xpp.getAttributeValue(null,"gname");
                            String vtcValue = xpp.getAttributeValue(null,"vtc");
                            String poValue = xpp.getAttributeValue(null,"po");
                            String distValue = xpp.getAttributeValue(null,"dist");
                            String stateValue = xpp.getAttributeValue(null,"state");
                            String pcValue = xpp.getAttributeValue(null,"pc");
                            String yobValue = xpp.getAttributeValue(null,"yob");
                            String houseValue = xpp.getAttributeValue(null,"house");
                            String lmValue = xpp.getAttributeValue(null,"lm");
                            String subdistValue = xpp.getAttributeValue(null,"subdist");
                            String streetValue = xpp.getAttributeValue(null,"street");


                            // Numeric attributes pass through the CommonUtils parse helpers. The
                            // text attributes are stored as read and are null when absent.
                            long uidV = CommonUtils.parseLongOrZero(uidValue);
                            int pinCodeV = CommonUtils.parseIntOrZero(pcValue);
                            int yearOfBirthV = CommonUtils.parseIntOrZero(yobValue);

                            residentDetails.setUid(uidV);
                            residentDetails.setName(nameValue);
                            residentDetails.setGender(genderValue);
                            residentDetails.setDateOfBirth(dobValue);

                            // Care-of uses co when it is present and falls back to gname.
                            if (!TextUtils.isEmpty(c_o_value)) {
                                residentDetails.setCareOf(c_o_value);
                            } else {
                                residentDetails.setCareOf(gnameValue);
                            }

                            residentDetails.setVillageTownCity(vtcValue);
                            residentDetails.setPostOffice(poValue);
                            residentDetails.setDistrict(distValue);
                            residentDetails.setState(stateValue);
                            residentDetails.setPincode(pinCodeV);
                            residentDetails.setYearOfBirth(yearOfBirthV);

                            residentDetails.setHouse(houseValue);
                            residentDetails.setLandmark(lmValue);
                            residentDetails.setSubDistrict(subdistValue);
                            residentDetails.setStreet(streetValue);
                        }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XmlPullParser Exception ", e.getMessage());
        } catch (IOException e) {
            DebugLog.logInfo("IO Exception ", e.getMessage());
        }

        return found ? residentDetails : null;
    }

    private void scanBarcode(String scanContent) {
        // The task shows a loading dialog, parses on a worker thread, then calls fillFromAadhaar
        // or shows an alert.
        new BarcodeScanTask(this).execute(scanContent);
    }


    /**
     * Checks the fields in order and stops at the first failure. Text fields get an inline error,
     * while the class, picked date and photo get an alert. Both dobField and dobText are checked,
     * because dobText is set only by the picker or a scan.
     */
    private void submitRegistration() {
        AppUtils.hideKeyboard(this, previewButton);

        String initialName = initialNameField.getText().toString().trim();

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

        String rollno = rollNoField.getText().toString().trim();
        if (TextUtils.isEmpty(rollno)) {
            rollNoField.setError("Roll Number cannot be empty.");
            return;
        }

        String dob = dobField.getText().toString();
        if (TextUtils.isEmpty(dob)) {
            dobField.setError("Date of birth cannot be empty.");
            return;
        }

        String mobile = mobileField.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            mobileField.setError("Mobile number cannot be empty.");
            return;
        }
        if (!CommonUtils.isPhoneNumber(mobile)) {
            mobileField.setError("Please enter valid mobile number.");
            return;
        }

        String address = addressField.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            addressField.setError("Address cannot be empty.");
            return;
        }

        if (TextUtils.isEmpty(className)) {
            DialogUtils.showAlert(this, "Class cannot be empty.");
            return;
        }

        if (TextUtils.isEmpty(dobText)) {
            DialogUtils.showAlert(this, "Please select Date of Birth.");
            return;
        }
        if (photoBytes == null) {
            DialogUtils.showAlert(this, "Please upload photo.");
            return;
        }

        // Values go through JSON so that Gson maps these keys onto StudentRecord3's fields. Gson
        // drops any key that has no matching field.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("OrganisationId",
                    CommonUtils.parseIntOrZero(organizationCode));

            jsonObject.put("ClassId", classId);
            jsonObject.put("StudentName", studentName);
            jsonObject.put("StudentInitial", initialName);
            jsonObject.put("ClassName", className);
            jsonObject.put("DOB", dobText);
            jsonObject.put("FatherName", fatherName);
            jsonObject.put("FatherAddress",address);
            jsonObject.put("FatherContactNumber", mobile);
            jsonObject.put("IsDeleted", false);
            jsonObject.put("RollNo", rollno);
            jsonObject.put("executiveLoginID", executiveLoginId);

        } catch (Exception e) {
            // A failed put leaves the object partly filled, and the preview still opens.
            e.printStackTrace();
        }


        Gson jsonMapper = new Gson();
        student = jsonMapper.fromJson(jsonObject.toString(), StudentRecord3.class);

        // The photo is set directly on the record, not through the JSON.
        student.setPhoto(photoBytes);

        OfflineStudentPreviewDialog previewDialog = OfflineStudentPreviewDialog.newInstance(student);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Results from the preview come back through onResult and onOkClicked.
        previewDialog.setListener(this);
        previewDialog.show(ft, "Preview View Selected");
    }

    private void openCamera() {

        // Both camera and storage access are required. Without either, the error dialog ends the
        // screen on OK.
        if (!AppUtils.hasCameraPermission(this) ||
                !AppUtils.hasStoragePermission(this)) {

            String message = getString(R.string.camera_permission_denied);
            showError(message);
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Request code 0 is matched in onActivityResult. If no camera app resolves the intent,
            // nothing happens.
            startActivityForResult(cameraIntent, 0);
        }
    }


    private void demoVideoSelected() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 21);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Asks for camera access with code 150, which onRequestPermissionsResult handles.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    150);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    150);
        }
    }

    /**
     * The class selection and calendar are kept. photoBytes and dobText are cleared, so a new
     * photo and a new date are needed before submitting.
     */
    private void clearForm() {
        studentNameField.setText("");
        fatherNameField.setText("");
        dobField.setText("");
        mobileField.setText("");
        addressField.setText("");
        initialNameField.setText("");
        rollNoField.setText("");
        profileImageView.setImageResource(R.drawable.default_profile_icon);
        photoBytes = null;
        dobText = null;
    }


    /**
     * Sorts the list in place with MultiTypeComparator and caches the sorted list, so the next
     * start loads it already in order and spinner positions still match. An empty list shows the
     * error dialog, which ends the screen on OK.
     */
    private void populateClassSpinner() {
        if (! classes.isEmpty()) {
            Collections.sort(classes, new MultiTypeComparator());

            ObjectCache.saveObject("cache_student_classes_information",
                    this, classes, 1);

            TextArrayAdapter adapter = new TextArrayAdapter(this,
                    R.layout.custom_spinner_view, classes);

            classSpinner.setAdapter(adapter);
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

    /**
     * Skips the dialog while finishing. Dismissing it calls onOkClicked, which finishes the activity.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, SaStuOfflineRegistrationView.this);
        }
    }

    /**
     * A plain alert. Unlike showError, it does not pass this activity as the listener.
     */
    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Starts from a cleared form, so any photo already taken must be taken again. Mobile, roll
     * number, initial and class are left for the user to fill in.
     */
    private void fillFromAadhaar(ResidentDetails residentDetails) {
        String cleanOf = "";
        clearForm();


        String name = residentDetails.getName();
        studentNameField.setText(name);

        String coWithName = residentDetails.getCareOf();
        if (!TextUtils.isEmpty(coWithName)) {
            // Splits on the colon string resource and keeps the second piece when there is more
            // than one, dropping any label before it. A value without the separator is used whole.
            String[] arr = coWithName.split(getString(R.string.colon));
            if (arr.length > 1) {
                cleanOf = arr[1];
            } else {
                cleanOf = arr[0];
            }
            fatherNameField.setText(cleanOf);
        }

        String dobWithTimestamp = residentDetails.getDateOfBirth();
        if (!TextUtils.isEmpty(dobWithTimestamp)) {
            String dobStr = CommonUtils.parseAnyDateAsDmy(dobWithTimestamp);
            // The sentinel date is not taken as a real date of birth
            if (!TextUtils.isEmpty(dobStr) && !dobStr.equalsIgnoreCase("15/08/2100")) {
                // Sets the same three values the picker sets: dobText, calendar and the visible
                // text.
                dobText = CommonUtils.parseAnyDateAsMdy(dobWithTimestamp);
                calendar = CommonUtils.calendarFromDigitMillis(dobWithTimestamp);
                dobField.setText(dobStr);
            }
        }

        // The address is assembled from the resident's parts by the CommonUtils helper.
        String address = CommonUtils.formatResidentAddress(residentDetails);

        addressField.setText(address);
    }


}
