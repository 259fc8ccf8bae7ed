/*
 * Admin form for posting a greeting with a start and end date, a title, a message and a photo. The
 * photo comes from the camera or a document picker and is cropped before use. The photo path runs
 * showImageSourceDialog, onResult, openCamera or launchGallery, onActivityResult, startCrop and
 * onBitmapLoaded, which stores the JPEG bytes that submitGreeting requires. submitGreeting
 * validates the fields in order, builds one TopicsM record and hands it to postGreeting.
 * postGreeting's success dialog receives this activity as its listener, and onOkClicked finishes
 * the screen.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a greeting with a date range, title, message and photo.
 */

public class AdminGreetingsView extends BasePermissionActivity implements View.OnClickListener, LoadListener, BitmapCallback {

    /**
     * Taken from the UniqueCode extra and sent as OCODE; it stays null when the intent has no
     * extras.
     */
    private String uniqueCode;
    private TextView fromDateText, toDateText;
    private EditText titleEdit, messageEdit;
    private Button submitButton;
    /**
     * These are the strings posted as PDATE and EDATE, in formatDateMdySlash form, while the text
     * views show formatDateDmySlash. Both forms are always set together, in bindViews and in the
     * date listeners.
     */
    private String fromDate, toDate;
    /**
     * Scaled JPEG of the cropped photo. It stays null until onBitmapLoaded runs, and
     * submitGreeting refuses to post while it is null.
     */
    private byte[] photoBytes;
    /**
     * Holds either the file URI the camera writes to or the document chosen in the picker;
     * startCrop opens whichever was stored last.
     */
    private Uri photoUri;
    private ImageView photoImage;
    private ApiEndpoints config;
    /**
     * Both calendars start at the moment they are created. The pickers change only year, month and
     * day, so each keeps its original time of day.
     */
    private Calendar fromCalendar, toCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_greetings_view);
        DebugLog.logInfo("Activity", "AdminGreetingsView");

        Bundle b = getIntent().getExtras();
        if (b != null) {
            uniqueCode = b.getString("UniqueCode");
        }
        // Asks for the camera permission up front with request code 100. onPermissionsGranted does
        // nothing, so no action is deferred until the grant.
        requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA},
                R.string.runtime_permissions_txt, 100);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        AppUtils.onUriReceived(this, photoUri);
        super.onDestroy();
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onResult(Object result) {
        // DialogUtils.showImageChooser reports the chosen source here as a string, compared
        // case-insensitively. Null, empty or other values do nothing.
        if (result instanceof String) {
            String code = (String) result;
            if (!TextUtils.isEmpty(code)) {
                if (code.equalsIgnoreCase("camera")) {
                    openCamera();
                } else if (code.equalsIgnoreCase("gallery")) {
                    launchGallery();
                }
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp) {
        // The upload bytes come from AppUtils.scaleBitmap's result, while the preview shows the
        // bitmap exactly as received.
        photoBytes = CommonUtils.bitmapToJpegBytes(AppUtils.scaleBitmap(bmp));
        photoImage.setImageBitmap(bmp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera or picker results stop here and leave any earlier photo in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 0 is the camera: the image was written to the photoUri set in
            // launchCamera, so data is not read. Request code 1 is the picker, whose chosen URI
            // replaces photoUri. Any other code returns before cropping.
            case 0:
                break;
            case 1:
                photoUri = data.getData();
                break;

            default:
                return;
        }
        startCrop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
            case R.id.photo_image_field:
                showImageSourceDialog();
                break;
            case R.id.submit_btn_field:
                submitGreeting();
                break;
        }
    }

    private void closeView() {
        finish();
    }

    private void bindViews() {
        fromDateText = (TextView) findViewById(R.id.from_date_field);
        toDateText = (TextView) findViewById(R.id.to_date_field);
        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        photoImage = (ImageView) findViewById(R.id.photo_image_field);
        photoImage.setOnClickListener(this);
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        messageEdit = (EditText) findViewById(R.id.message_greeting_field);
        config = ApiEndpoints.getInstance(this);
        // Both dates default to today's date; the text view and the posted string are filled from
        // the same calendar.
        fromDateText.setText(CommonUtils.formatDateDmySlash(fromCalendar));
        fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        toDateText.setText(CommonUtils.formatDateDmySlash(toCalendar));
        toDate = CommonUtils.formatDateMdySlash(toCalendar);
        titleEdit = (EditText) findViewById(R.id.message_title_field);
        // Gives startCrop a URI even before the camera is used; launchCamera calls getPhotoFileUri
        // again before each capture.
        photoUri = AppUtils.getPhotoFileUri(this);
    }

    private void startCrop() {
        // photoUri can be null if getPhotoFileUri or the picker returned none. In that case the
        // user is told to try again instead of the crop dialog opening.
        if (photoUri == null) {
            showError(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction twoPaneTransaction = getFragmentManager().beginTransaction();
        CropImageDialog dialog = CropImageDialog.newInstance(photoUri.toString());
        // This activity is the crop listener. As a BitmapCallback it receives the image through
        // onBitmapLoaded, the only place photoBytes is set.
        dialog.setCropListener(this);
        dialog.show(twoPaneTransaction, "Crop Image");
    }

    private void openCamera() {
        AppUtils.hideKeyboard(this, submitButton);
        launchCamera();
    }

    private void showImageSourceDialog() {
        DialogUtils.showImageChooser(this, this);
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target URI is passed as EXTRA_OUTPUT, so the camera writes the image there. This is
        // why the request code 0 branch in onActivityResult does not need the returned intent.
        photoUri = AppUtils.getPhotoFileUri(this);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // If no camera app resolves the intent, nothing happens. A SecurityException, raised when
        // the camera permission is declared but not granted, triggers the permission request
        // again.
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                startActivityForResult(intent, 0);
            } catch (SecurityException e) {
                requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA},
                        R.string.runtime_permissions_txt, 100);
            }
        }
    }

    private void launchGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // ACTION_OPEN_DOCUMENT with an openable image type makes the chosen app return a content
        // URI in the result data, which arrives with request code 1.
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        } catch (ActivityNotFoundException ex) {
            // no app can pick a document; ignored
        }
    }

    private void showFromDatePicker() {
        DatePickerDialogFragment dialog = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        // The picker opens on the date currently held. Calendar.MONTH is zero-based, the same form
        // DatePickerDialog uses for monthOfYear, so no conversion is needed either way.
        bundle.putInt("year", fromCalendar.get(Calendar.YEAR));
        bundle.putInt("month", fromCalendar.get(Calendar.MONTH));
        bundle.putInt("day", fromCalendar.get(Calendar.DATE));
        bundle.putInt("calender_min_max_type", 0);
        dialog.setArguments(bundle);
        dialog.setOnDateSetListener(fromDateListener);
        dialog.show(getFragmentManager(), "Date Picker");
    }

    private void showToDatePicker() {
        DatePickerDialogFragment dialog = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", toCalendar.get(Calendar.YEAR));
        bundle.putInt("month", toCalendar.get(Calendar.MONTH));
        bundle.putInt("day", toCalendar.get(Calendar.DATE));
        bundle.putInt("calender_min_max_type", 0);
        dialog.setArguments(bundle);
        dialog.setOnDateSetListener(toDateListener);
        dialog.show(getFragmentManager(), "Date Picker");
    }

    private void showError(String errMsg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errMsg);
        }
    }

    private void showPostedSuccess() {
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, getString(R.string.greeting_posted_successfully), this);
        }
    }

    private void submitGreeting() {
        AppUtils.hideKeyboard(this, submitButton);
        if (TextUtils.isEmpty(fromDate)) {
            showError(getString(R.string.from_date_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(toDate)) {
            showError(getString(R.string.to_date_cannot_be_empty));
            return;
        }
        // compareTo compares full instants, not just dates. Picking the same day for both passes,
        // because fromCalendar was created before toCalendar in bindViews and so its time of day
        // is not later. A from date one day after the to date fails.
        if (fromCalendar.compareTo(toCalendar) > 0) {
            showError(getString(R.string.to_date_should_greater_than_from_date));
            return;
        }
        // Title and message are trimmed, so input that is only whitespace counts as empty. These
        // two errors appear inline on the field rather than in a dialog.
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleEdit.setError(getString(R.string.message_title_cannot_be_empty));
            return;
        }
        String greeting = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(greeting)) {
            messageEdit.setError(getString(R.string.message_greeting_cannot_be_empty));
            return;
        }
        // The photo is mandatory, and photoBytes is set only after a crop has delivered a bitmap.
        if (photoBytes == null) {
            showError(getString(R.string.photo_cannot_be_empty));
            return;
        }
        String errMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray greetingsArr = new JSONArray();
                JSONObject greetings = new JSONObject();
                // Most values in the record are fixed. The user's input goes in as DESCRIPTION
                // (message), PDATE and EDATE (dates), AID (title) and SIGNATURE (the photo as
                // Base64 JPEG), with OCODE taken from uniqueCode.
                greetings.put("OCODE", uniqueCode);
                greetings.put("TID", 900);
                greetings.put("SCODE", "");
                greetings.put("BCT", "School");
                greetings.put("SENDER", "Staff");
                greetings.put("LID", "");
                greetings.put("DESCRIPTION", greeting);
                greetings.put("PDATE", fromDate);
                greetings.put("EDATE", toDate);
                greetings.put("CLASSID", "0");
                greetings.put("CLASSNAME", "0");
                greetings.put("Request", "YES");
                greetings.put("Response", "YES");
                greetings.put("Status", "OPEN");
                greetings.put("IMAGES", "");
                greetings.put("AID", title);
                greetings.put("SIGNATURE", CommonUtils.encodeBytesBase64(photoBytes));
                greetingsArr.put(greetings);


                Map<String, String> params = new HashMap<>();
                // The record array is sent as a string under the TopicsM key, and the map's string
                // form is parsed into the request body. Any exception while building it is shown
                // through the catch.
                params.put("TopicsM", greetingsArr.toString());

                postGreeting(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        showError(errMsg);
    }

    private void postGreeting(JSONObject payload) {
        final String url = config.insertTopicsMUrl;
        DebugLog.logInfo("insert greeting URL ", url);
        DebugLog.logInfo("insert greeting request ", payload.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, payload, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("insert greeting Response ", response.toString());
                // getString throws when InsertTopicsMResult is absent, and the catch shows the
                // exception message. Any value other than success, compared case-insensitively,
                // gets the generic retry message.
                String result = response.getString("InsertTopicsMResult");
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                    AdminGreetingsView.this.showPostedSuccess();
                } else {
                    AdminGreetingsView.this.showError(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AdminGreetingsView.this.showError(e.getMessage());
            }
        }, error -> {
            // The raw Volley error is only logged; in this callback the user always sees the
            // generic retry message.
            DebugLog.logInfo("insert greeting error", "" + error);
            AppUtils.dismissLoadingDialog();
            AdminGreetingsView.this.showError(getString(R.string.please_try_after_some_time));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Created with the instance, so both listeners exist before any picker opens. Each one updates
     * its calendar, display text and posted string together, so validation, display and payload
     * agree.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DATE, dayOfMonth);
            fromDateText.setText(CommonUtils.formatDateDmySlash(fromCalendar));
            fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        }
    };

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.DATE, dayOfMonth);
            toDateText.setText(CommonUtils.formatDateDmySlash(toCalendar));
            toDate = CommonUtils.formatDateMdySlash(toCalendar);
        }
    };

}
