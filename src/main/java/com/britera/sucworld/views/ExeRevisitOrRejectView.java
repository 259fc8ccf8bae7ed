/*
 * Records a revisit-or-reject report for an organization and posts it as JSON to the
 * existing-organization endpoint. The report holds contact details, a cropped camera photo, a
 * drawn signature, the device location and the chosen action. onCreate reads the executive
 * profile, binds the views and creates LocationHelper; fetchLocation runs at start, on a GPS tap
 * and on restart, and reads coordinates one second after starting the helper's services. The photo
 * flows from the camera intent through onActivityResult and CropImageDialog into onBitmapLoaded,
 * and the signature flows from the pad into onResult. submitReport requires both before building
 * the request, and a success reply opens an OK dialog whose onOkClicked finishes the activity.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.UserProfile;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.TimePickerDialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener, as the crop dialog's BitmapCallback and as the LoadListener for
 * both the signature pad and the success dialog.
 */
public class ExeRevisitOrRejectView extends Activity implements View.OnClickListener, BitmapCallback, LoadListener {
    private EditText organizationNameField;
    private EditText authorizedPersonNameField;
    private EditText contactNumberField;
    private TextView currentLocationText;
    private ImageView profileImage;
    private ImageView signatureImage;
    /**
     * Created in onCreate and disconnected in onDestroy; fetchLocation restarts its services
     * before each read.
     */
    private LocationHelper locationTracker;
    private EditText rejectCommentsField;

    private TextView currentDateText;
    private TextView currentTimeText;


    private EditText designationField;
    private EditText studentCountField;
    private TextView selectDateText;
    private TextView selectTimeText;

    private Button submitButton;
    private LinearLayout revisitLayout;
    private Spinner actionSpinner;


    /**
     * File URI prepared in bindViews. The camera writes the full-size photo there and the crop
     * dialog reads it back, so it must stay the same between launchCamera and cropImage.
     */
    private Uri imageUri;


    /**
     * Set by the delayed read in fetchLocation and sent as LAT and LONGT; both stay 0.0 if the
     * user submits before the first read has run.
     */
    private double latitude;
    private double longitude;

    /**
     * Last picked revisit date and time as formatted text; empty until a picker sets it, and
     * parsed back when the date picker reopens.
     */
    private String selectedDate;
    /**
     * Shared by both pickers. The date listener sets year, month and day and the time listener
     * sets hour and minute on this same calendar, so each pick keeps the other's part.
     */
    private Calendar selectedCalendar;

    /**
     * JPEG bytes of the cropped photo; null until onBitmapLoaded gets a bitmap, and submitReport
     * refuses to send while it is null.
     */
    private byte[] photo = null;
    private byte[] signature = null;

    /**
     * Text of the chosen spinner item, compared with reject ignoring case both for the layout
     * switch and for building DETAILS.
     */
    private String action;
    private UserProfile executiveLoginInfo;


    private String revisitUrl;
    private ApiEndpoints configs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_revisit_or_reject_view);
        DebugLog.logInfo("Activity", "ExeRevisitOrRejectView");
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // A missing profile extra is replaced by an empty UserProfile, so the later getLoginId
            // call has an object.
            executiveLoginInfo = (UserProfile) args.getSerializable("ExecutiveLoginInfo");
            if (executiveLoginInfo == null) {
                executiveLoginInfo = new UserProfile();
            }
        }

        bindViews();
        // Created after bindViews because fetchLocation writes its result into
        // currentLocationText.
        locationTracker = LocationHelper.Companion.create(this);
        fetchLocation();
    }

    private void fetchLocation() {
        // Services start first, and the coordinates are read a second later on the main thread to
        // give the helper time to get a fix. The read takes whatever values the helper holds at
        // that moment. Each call posts a new runnable, so each tap updates the text again.
        locationTracker.initServices();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();
                currentLocationText.setText((latitude + " , " + longitude));

            }
        }, 1000);
    }

    private void bindViews() {
        organizationNameField = (EditText) findViewById(R.id.organization_name_field);
        authorizedPersonNameField = (EditText) findViewById(R.id.authorized_person_name_field);
        contactNumberField = (EditText) findViewById(R.id.contact_number_field);
        currentLocationText = (TextView) findViewById(R.id.current_location_field);
        profileImage = (ImageView) findViewById(R.id.profile_image_field);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        currentDateText = (TextView) findViewById(R.id.current_date_field);
        currentTimeText = (TextView) findViewById(R.id.current_time_field);

        designationField = (EditText) findViewById(R.id.designation_field);
        studentCountField = (EditText) findViewById(R.id.student_count_field);


        actionSpinner = (Spinner) findViewById(R.id.revisit_or_reject_spinner);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        revisitLayout = (LinearLayout) findViewById(R.id.revisit_layout);
        rejectCommentsField = (EditText) findViewById(R.id.reject_comments_field);

        signatureImage.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.current_location_gps_layout_field).setOnClickListener(this);

        // The shown date and time are those at screen creation, and the same calendar later seeds
        // the pickers.
        selectedCalendar = Calendar.getInstance();
        String formattedCurrentDate = CommonUtils.formatDateDmyDash(selectedCalendar);
        currentDateText.setText(formattedCurrentDate);

        String formattedTime = CommonUtils.formatTimeOfDay(selectedCalendar);
        currentTimeText.setText(formattedTime);

        selectDateText = (TextView) findViewById(R.id.select_date_field);
        selectTimeText = (TextView) findViewById(R.id.select_time_field);


        selectDateText.setOnClickListener(this);
        selectTimeText.setOnClickListener(this);


        List<Object> spinnerItemList = new ArrayList<>();
        String[] categoryArray = getResources().getStringArray(R.array.revisit_or_reject_items);
        for (String str : categoryArray) {
            spinnerItemList.add(str);
        }

        SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(this, spinnerItemList);
        actionSpinner.setAdapter(spinnerItemAdapter);

        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                action = parent.getItemAtPosition(position).toString();
                // Reject shows only the comments box, and any other action shows only the revisit
                // block, so the two never appear together.
                if (action.equalsIgnoreCase("Reject")) {
                    rejectCommentsField.setVisibility(View.VISIBLE);
                    revisitLayout.setVisibility(View.GONE);
                } else {
                    rejectCommentsField.setVisibility(View.GONE);
                    revisitLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The photo URI is created once here and reused for every capture.
        imageUri = AppUtils.getPhotoFileUri(this);
        configs = ApiEndpoints.getInstance(this);
    }

    /**
     * Validation stops at the first failure, in this order: organization name, authorized person,
     * contact number present and well formed, designation, student count, photo, signature and,
     * for reject only, comments. Missing text is flagged on its field; a bad number, a missing
     * photo or a missing signature shows an alert.
     */
    private void submitReport() {
        AppUtils.hideKeyboard(this, submitButton);


        String organization_name = organizationNameField.getText().toString().trim();
        if (TextUtils.isEmpty(organization_name)) {
            organizationNameField.setError("Organization Name cannot be Empty.");
            return;
        }
        String authorized_person = authorizedPersonNameField.getText().toString().trim();
        if (TextUtils.isEmpty(authorized_person)) {
            authorizedPersonNameField.setError("Authorized Person Name cannot be Empty.");
            return;
        }
        String contactNumber = contactNumberField.getText().toString().trim();
        if (TextUtils.isEmpty(contactNumber)) {
            contactNumberField.setError("Contact Number cannot be Empty.");
            return;
        }
        if (TextUtils.isEmpty(contactNumber)) {
            contactNumberField.setError("Contact Number cannot be Empty.");
            return;
        } else {
            if (!CommonUtils.isPhoneNumber(contactNumber)) {
                DialogUtils.showAlert(this, "Please enter valid Contact Number.");
                return;
            }
        }

        String designation = designationField.getText().toString().trim();
        if (TextUtils.isEmpty(designation)) {
            designationField.setError("Designation cannot be empty");
            return;
        }
        String student_count = studentCountField.getText().toString().trim();
        if (TextUtils.isEmpty(student_count)) {
            studentCountField.setError("Student count cannot be Empty.");
            return;
        }
        if (photo == null) {
            DialogUtils.showAlert(this, "Please upload your photo");
            return;
        }
        if (signature == null) {
            DialogUtils.showAlert(this, "Please upload your Signature");
            return;
        }
        String details;
        // DETAILS joins the action and the comment: action Reject with comment Closed down gives
        // Reject:Closed down. Any other action is sent as its text alone.
        if (action.equalsIgnoreCase("reject")) {
            String comments = rejectCommentsField.getText().toString().trim();
            if (TextUtils.isEmpty(comments)) {
                rejectCommentsField.setError("Comments cannot be Empty.");
                return;
            }
            details = action + ":" + comments;
        } else {
            details = action;
        }

        JSONObject exeObj = new JSONObject();
        JSONObject orgObj = new JSONObject();
        JSONArray reqArray = new JSONArray();

        Calendar calendar = Calendar.getInstance();

        // Only the date is used, and CREATEDDATE and POSTEDDATE carry the same value.
        String current_date = CommonUtils.formatDateYmdWithDashes(calendar);

        try {

            // The organization name fills both OCODE and ONAME.
            exeObj.put("OCODE", organization_name);
            exeObj.put("ONAME", organization_name);
            exeObj.put("CONTACTNAME", authorized_person);
            exeObj.put("CONTACTNUMBER", contactNumber);
            exeObj.put("DETAILS", details);
            // Coordinates go in as JSON numbers, not strings.
            exeObj.put("LAT", latitude);
            exeObj.put("LONGT", longitude);
            exeObj.put("EXECUTIVECODE", executiveLoginInfo.getLoginId());
            exeObj.put("CREATEDDATE", current_date);
            exeObj.put("POSTEDDATE", current_date);
            // Both images travel as Base64 text inside the JSON object.
            exeObj.put("SIGNATURE", Base64.encodeToString(signature, Base64.DEFAULT));
            exeObj.put("SCHOOLPHOTO", Base64.encodeToString(photo, Base64.DEFAULT));

            reqArray.put(exeObj);

            Map<String, String> params = new HashMap<>();
            params.put("EXECUTIVEORGREG", reqArray.toString());

            // HashMap.toString renders {EXECUTIVEORGREG=[...]}. The lenient org.json parser
            // accepts = as the separator and parses the bracketed value, so the body carries a
            // real JSON array under that key. A parse error goes to the catch, which only prints
            // the trace, and no request is sent.
            JSONObject request = new JSONObject(params.toString());
            sendRevisitRequest(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRevisitRequest(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        // The URL is read from the shared endpoint config at send time and kept in revisitUrl.
        revisitUrl = configs.executiveExistingOrgAltUrl;
        DebugLog.logInfo("Revisit or Reject Request", request.toString());
        JsonObjectRequest requestPost = new JsonObjectRequest(Request.Method.POST, revisitUrl, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Revisit or Reject Response", response.toString());
                    // The result here is a plain string compared with success ignoring case. An
                    // empty or different value shows the retry alert, and a missing key throws
                    // into the web-service error alert.
                    String resultStr = response.getString("ExecutiveExistingOrgResult");
                    if (!TextUtils.isEmpty(resultStr)) {
                        if (resultStr.equalsIgnoreCase("success")) {
                            showSuccessMessage();
                        } else {
                            DialogUtils.showAlert(ExeRevisitOrRejectView.this, getString(R.string.please_try_after_some_time));
                        }

                    } else {
                        DialogUtils.showAlert(ExeRevisitOrRejectView.this, getString(R.string.please_try_after_some_time));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(ExeRevisitOrRejectView.this, getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Revisit or Reject error", "" + error);
                // Dismissed in both listeners, so the loading dialog closes whatever the outcome.
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(ExeRevisitOrRejectView.this, getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // Volley delivers both listeners on the main thread, so they can show dialogs directly.
        SucApplicationController.getInstance().addToRequestQueue(requestPost);
    }

    private void showSuccessMessage() {
        // This activity is passed as the listener, and its onOkClicked finishes the screen.
        DialogUtils.showOkDialog(this, "Report submitted successfully.", this);
    }

    private void pickSignature() {
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * Reopens at the last picked date by parsing selectedDate, or at today when nothing was
     * picked. This also replaces selectedCalendar, which the time picker reads next.
     */
    private void showDatePicker() {
        AppUtils.hideKeyboard(this, submitButton);

        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();


        if (!TextUtils.isEmpty(selectedDate)) {
            selectedCalendar = CommonUtils.parseYmdToCalendar(selectedDate);
        } else {
            selectedCalendar = Calendar.getInstance();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("year", selectedCalendar.get(Calendar.YEAR));
        bundle.putInt("month", selectedCalendar.get(Calendar.MONTH));
        bundle.putInt("day", selectedCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 0);

        datePickerFragment.setArguments(bundle);
        datePickerFragment.setOnDateSetListener(dateSetListener);
        datePickerFragment.show(getFragmentManager().beginTransaction(), "Date Picker");

    }

    private void showTimePicker() {
        AppUtils.hideKeyboard(this, submitButton);

        TimePickerDialogFragment timePickerFragment = new TimePickerDialogFragment();


        Bundle bundle = new Bundle();
        // Seeded from selectedCalendar, which bindViews sets before any click can reach this
        // method.
        bundle.putInt("hour", selectedCalendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("minute", selectedCalendar.get(Calendar.MINUTE));


        timePickerFragment.setArguments(bundle);
        timePickerFragment.setTimeSetListener(timeSetListener);
        timePickerFragment.show(getFragmentManager().beginTransaction(), "Time Picker");

    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based like Calendar.MONTH, so it is stored as given:
            // picking March stores 2.
            selectedCalendar.set(Calendar.MONTH, month);
            selectedCalendar.set(Calendar.YEAR, year);
            selectedCalendar.set(Calendar.DAY_OF_MONTH, day);

            // Rebuilt from the whole calendar, so the text includes the time part as well.
            selectedDate = CommonUtils.formatDateTimeYmdHmAmPm(selectedCalendar);

            String formattedDate = CommonUtils.formatDateDmySlashChecked(selectedCalendar);
            selectDateText.setText(formattedDate);

        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedCalendar.set(Calendar.MINUTE, minute);

            // Same rebuild as in the date listener, so a later date pick keeps this time.
            selectedDate = CommonUtils.formatDateTimeYmdHmAmPm(selectedCalendar);

            String formattedTime = CommonUtils.formatTimeWithAmPm(selectedCalendar);
            selectTimeText.setText(formattedTime);

        }
    };

    private void showMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    @Override
    public void onOkClicked() {
        finishActivity();
    }

    @Override
    public void onResult(Object result) {
        // Only byte arrays are taken as the signature. The bytes are stored before decoding, so a
        // result that fails to decode still counts as signed but leaves the preview unchanged.
        if (result instanceof byte[]) {
            signature = (byte[]) result;
            Bitmap decodedBytes = CommonUtils.decodeBitmapBytes(signature);
            if (decodedBytes == null) {
                return;
            } else {
                signatureImage.setImageBitmap(decodedBytes);
            }

        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves any earlier photo in place. Scaling happens before JPEG encoding,
        // so the bytes sent match the preview shown.
        if (bitmap != null) {
            bitmap = AppUtils.scaleBitmap(bitmap);
            photo = CommonUtils.bitmapToJpegBytes(bitmap);
            profileImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn_field:
                submitReport();
                break;


            case R.id.profile_image_field:
                // Runtime camera permission exists only from Android 6.0 (API 23); older versions
                // grant it at install, so the camera opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    launchCamera();
                }
                break;

            case R.id.signature_image_field:
                pickSignature();
                break;
            case R.id.select_date_field:
                showDatePicker();
                break;

            case R.id.select_time_field:
                showTimePicker();
                break;

            case R.id.current_location_gps_layout_field:
                fetchLocation();
                break;


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture returns without changing the current photo.
        if (resultCode != RESULT_OK) {

            return;
        }

        // Request code 0 matches launchCamera. The image is taken from imageUri rather than from
        // data because EXTRA_OUTPUT sent the camera's output there.
        if (requestCode == 0)
            cropImage();
    }

    private void cropImage() {
        // Without a URI the captured photo cannot be found, so only the retry message is shown.
        if (imageUri == null)
            showMessage(getString(R.string.please_try_after_some_time));
        else {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            CropImageDialog dialog = CropImageDialog.newInstance(imageUri.toString());
            // This activity is the crop listener; its BitmapCallback method onBitmapLoaded takes
            // the cropped image.
            dialog.setCropListener(this);
            dialog.show(fragmentTransaction, "Crop Image");
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // The photo URI is handed to AppUtils on teardown, and the location helper is disconnected
        // if it was created.
        AppUtils.onUriReceived(this, imageUri);
        if (locationTracker != null)
            locationTracker.disconnect();
    }

    private void checkCameraPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            launchCamera();
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // If no app can handle the capture intent, nothing happens and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(intent, 0);
    }

    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            // Request code 3 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    3);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant relaunches the capture. A denial, or an empty result array (which Android
        // delivers when the request is interrupted), shows the explanation instead.
        if (requestCode == 3 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            launchCamera();
        else if (requestCode == 3)
            showMessage("Camera permission is required to take a photo.");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coordinates are refreshed whenever the user comes back to this screen.
        fetchLocation();

    }

    private void finishActivity() {
        finish();
    }
}
