/*
 * Lets a user edit a student's details in a dialog and then runs a two-step approval for that
 * student. The dialog reads the class, student, organization and organization code from its
 * arguments and fills the form. The user can change the date of birth with a date picker and the
 * photo with the camera and a crop dialog; dateOfBirth, calendar and photoBytes hold what those
 * flows leave behind for submission. Approving runs as a chain: validateForm opens a rating
 * dialog, its three-value result reaches onResult, buildStudentRequest posts a code-generation
 * request, submitApproval posts a second request, and an OK dialog then opens the approvals
 * screen. Request failures are reported through showError.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.StudentRecord2;
import com.britera.sucworld.models.TripleHolder;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.SaManageApprovalsTwoView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for three child dialogs: the crop dialog (onBitmapLoaded), the rating
 * dialog (onResult) and the success OK dialog (onOkClicked).
 */
public class StudentEditDialog extends DialogFragment implements BitmapCallback, LoadListener {
    private Dialog dialog;
    private SchoolProfile3 organization;
    private StudentRecord2 student;
    private ClassDetails classInfo;
    private EditText initialNameField;
    private EditText studentNameField;
    private EditText fatherNameField;
    private EditText mobileNoField;
    private EditText addressField;
    private EditText rollNoField;
    private TextView dateOfBirthView;
    private TextView classNameView;
    private ImageView profileImage;
    private Button approveButton;
    private ApiEndpoints config;
    private Calendar calendar;
    private Uri photoUri;
    /**
     * Stays null until a photo is decoded in populateFields or returned by the crop dialog, and
     * validateForm refuses to go on while it is null. It holds JPEG bytes, which
     * buildStudentRequest decodes and re-encodes before sending.
     */
    private byte[] photoBytes = null;
    /**
     * The value sent as DOB, in the form that CommonUtils.formatDateMdySlash produces.
     * showDatePicker reads it back with parseMdySlashToCalendar, while the screen shows the
     * formatDateDmySlash form of the same calendar.
     */
    private String dateOfBirth;
    private String organizationCode;
    /**
     * Writes the picked date into the shared calendar, then refreshes the submitted string and the
     * displayed text from it. That keeps the two formats in step.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dateOfBirth = CommonUtils.formatDateMdySlash(calendar);
        dateOfBirthView.setText(CommonUtils.formatDateDmySlash(calendar));
    };

    /**
     * The rating result comes back asynchronously through onResult, because this fragment is
     * registered as the listener.
     */
    private void showRatingDialog() {
        RatingDialogFragment ratingsDialog = RatingDialogFragment.newInstance();
        ratingsDialog.setListener(StudentEditDialog.this);
        ratingsDialog.show(getActivity().getFragmentManager(), "Rating Pop up");
    }

    /**
     * Passes this fragment as the OK callback, so pressing OK leads to onOkClicked and then
     * openManageApprovals. The guard avoids showing a dialog on an activity that is finishing or
     * detached.
     */
    private void showRegisteredMessage() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), "Student registered successfully.", this);
        }
    }

    /**
     * Second request in the chain, and it runs only after the code-generation response reports
     * success.
     */
    private void submitApproval(TripleHolder quality) {
        String errorMsg;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject jsonBody = new JSONObject();
            JSONArray jsonDataArray = new JSONArray();

            try {
                // Contact number and name come from the StudentRecord2 passed in, not from the
                // edited fields.
                jsonBody.put("ContactNo", student.getPContactNo());
                jsonBody.put("Name", student.getStudentName());
                jsonBody.put("PhotoQuality", quality.getFirst());
                jsonBody.put("WithinTime", quality.getSecond());
                jsonBody.put("FullDetails", quality.getThird());
                // The body is a one-element array holding a single student entry.
                jsonDataArray.put(jsonBody);

                final Map<String, String> map = new HashMap<>();
                map.put("StuApp", jsonDataArray.toString());

                // HashMap.toString gives text like {StuApp=[...]}, and org.json's parser accepts
                // '=' as a key separator. Parsing that text yields an object with the single key
                // StuApp. Any JSON exception ends up in the catch and its message is shown.
                JSONObject params = new JSONObject(map.toString());
                postStudentApproval(params);

            } catch (Exception e) {
                errorMsg = e.getMessage();
                showError(errorMsg);
            }

        } else {
            errorMsg = getString(R.string.internet_fail);
            showError(errorMsg);
        }
    }

    /**
     * Posts the approval body. The loading dialog opened here is dismissed first in both the
     * success and the error callbacks, so it never outlives the request.
     */
    private void postStudentApproval(JSONObject params) {
        String url = config.studentApprovalUrl;
        DebugLog.logInfo("student approved request : ", params.toString());
        DebugLog.logInfo("student approved request url: ", url);

        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("student approved response", response.toString());
                        String studentApprovalResult = response.getString("StuApprovalResult");
                        // StuApprovalResult is handed to CommonUtils.parseStatusResponse, and only
                        // a key equal to "success" (ignoring case) counts as registered. Any other
                        // key shows a failure alert, which also re-enables the button.
                        if (CommonUtils.parseStatusResponse(getActivity(), studentApprovalResult).getKey().equalsIgnoreCase("success")) {
                            showRegisteredMessage();
                        } else {
                            showError("Student registered Failed");
                        }
                    } catch (Exception e) {
                        // getString throws when the fragment is no longer attached, so the generic
                        // message is only built while it is attached.
                        if (getActivity() != null && isAdded()) {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    }
                }, error -> {
            AppUtils.dismissLoadingDialog();
            if (getActivity() != null && isAdded()) {
                showError(getString(R.string.webservice_error_found));
            }
        }) {
            // Sends a JSON content type with the request headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Requires student and classInfo to be set, and must run after bindViews because it writes
     * into the bound views. It also replaces the "now" calendar that bindViews created with the
     * stored birth date.
     */
    private void populateFields() {
        initialNameField.setText(student.getStudentInitial());
        studentNameField.setText(student.getStudentName());
        fatherNameField.setText(student.getParentName());
        rollNoField.setText(String.valueOf(student.getRollNo()));
        classNameView.setText(classInfo.getClassName());

        // The stored DOB is turned into a Calendar once, and both the submitted and displayed
        // strings are derived from it.
        calendar = CommonUtils.calendarFromDigitMillis(student.getDob());
        dateOfBirth = CommonUtils.formatDateMdySlash(calendar);
        dateOfBirthView.setText(CommonUtils.formatDateDmySlash(calendar));

        mobileNoField.setText(student.getPContactNo());
        addressField.setText(student.getPAddress());

        // A photo that decodes here is kept as JPEG bytes, so the photo check in validateForm
        // passes without taking a new picture. A photo that fails to decode leaves photoBytes
        // null.
        if (student.getStudentPhoto() != null) {
            Bitmap b = CommonUtils.decodeProfileBitmap(student.getStudentPhoto());
            if (b != null) {
                photoBytes = CommonUtils.bitmapToJpegBytes(b);
                profileImage.setImageBitmap(b);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Empty fields get an inline
     * setError, while the phone format, date and photo problems get an alert. The initial field is
     * not checked. No request starts from here; passing every check only opens the rating dialog.
     */
    private void validateForm() {
        AppUtils.hideKeyboard(getActivity(), approveButton);

        String name = studentNameField.getText().toString().trim();
        String dad = fatherNameField.getText().toString().trim();
        String rollStr = rollNoField.getText().toString().trim();
        String mobile = mobileNoField.getText().toString().trim();
        String address = addressField.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            studentNameField.setError(getString(R.string.student_name_cannot_be_empty));
        } else if (TextUtils.isEmpty(dad)) {
            fatherNameField.setError(getString(R.string.father_name_cannot_be_empty));
        } else if (TextUtils.isEmpty(rollStr)) {
            rollNoField.setError(getString(R.string.roll_no_cannot_be_empty));
        } else if (TextUtils.isEmpty(mobile)) {
            mobileNoField.setError(getString(R.string.mobile_no_cannot_be_empty));
        } else if (!CommonUtils.isPhoneNumber(mobile)) {
            showError(getString(R.string.enter_valid_mobile_no));
        } else if (TextUtils.isEmpty(address)) {
            addressField.setError(getString(R.string.address_cannot_be_empty));
        } else if (TextUtils.isEmpty(dateOfBirth)) {
            showError(getString(R.string.date_of_birth_cannot_be_empty));
        } else if (photoBytes == null) {
            showError(getString(R.string.please_upload_profile_image));
        } else {
            showRatingDialog();
        }
    }

    /**
     * Disables the approve button so a second tap cannot start a duplicate submission. Only
     * showError re-enables it, so a success keeps it disabled until the dialog closes.
     */
    private void sendSchoolManagerRequest(JSONObject params, final TripleHolder quality) {
        AppUtils.disableView(approveButton);
        AppUtils.showLoadingDialog(getActivity());
        String url = config.studentCodeGenerationUrl;
        DebugLog.logInfo("School Manager student approval request : ", params.toString());
        DebugLog.logInfo("School Manager student approval request url: ", url);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("School Manager student approval response", response.toString());
                        // The result field is a string that itself holds a JSON array. Only its
                        // first element's STATUS and VALUE are read.
                        String teacherApprovalResult = response.getString("StudentCodeGenerationSenapathiResult");
                        JSONArray jsonArray = new JSONArray(teacherApprovalResult);
                        if (jsonArray.length() > 0) {
                            JSONObject innerObj = jsonArray.getJSONObject(0);

                            String status = innerObj.getString("STATUS");
                            if (!TextUtils.isEmpty(status)) {
                                // VALUE is read before STATUS is compared, so a response without
                                // VALUE falls into the catch even when STATUS is success.
                                String value = innerObj.getString("VALUE");
                                if (status.equalsIgnoreCase("success")) {
                                    // Chains to the second request and passes along the same
                                    // rating values.
                                    submitApproval(quality);
                                } else {
                                    showError(value);
                                }
                            } else {
                                String errorStr = getString(R.string.please_try_after_some_time);
                                showError(errorStr);
                            }
                        } else {
                            String errorStr = getString(R.string.please_try_after_some_time);
                            showError(errorStr);
                        }
                    } catch (Exception e) {
                        if (getActivity() != null && isAdded()) {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    }
                }, error -> {
            AppUtils.dismissLoadingDialog();
            if (getActivity() != null && isAdded()) {
                showError(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Builds the registration body from the current contents of the form fields, not from the
     * StudentRecord2. Several keys are sent as empty strings, and the organization code fills both
     * OrganizationID and OrganisationCode.
     */
    private void buildStudentRequest(TripleHolder quality) {
        String errorMsg;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject jsonBody = new JSONObject();
            JSONArray jsonDataArray = new JSONArray();
            try {
                jsonBody.put("StudentName", studentNameField.getText().toString().trim());
                jsonBody.put("StudentInitial", initialNameField.getText().toString().trim());
                jsonBody.put("Address", "");
                jsonBody.put("Designation", "");
                jsonBody.put("ContactNo", "");
                jsonBody.put("Email", "");
                jsonBody.put("OrganizationID", organizationCode);
                jsonBody.put("OrganisationCode", organizationCode);
                jsonBody.put("ClassName", classInfo.getClassName());
                jsonBody.put("ClassLevel", classInfo.getClassLevel());
                jsonBody.put("ClassId", classInfo.getId());
                jsonBody.put("ParentName", fatherNameField.getText().toString().trim());
                jsonBody.put("PAddress", addressField.getText().toString().trim());
                jsonBody.put("PDesignation", "");
                jsonBody.put("PContactNo", mobileNoField.getText().toString().trim());
                jsonBody.put("RollNo", rollNoField.getText().toString().trim());
                jsonBody.put("DOB", dateOfBirth);
                jsonBody.put("PEmail", "");
                jsonBody.put("CreatedOn", "");
                jsonBody.put("ModifiedBy", "");
                jsonBody.put("ModifiedOn", "");
                jsonBody.put("IsDeleted", "");

                String encodedImage = "";
                // If photoBytes cannot be decoded, StudentPhoto is sent as an empty string.
                // Otherwise the image is re-encoded as JPEG and then Base64 with DEFAULT flags,
                // which wraps the text in lines.
                Bitmap bm = CommonUtils.decodeBitmapBytes(photoBytes);
                if (bm != null) {
                    encodedImage = Base64.encodeToString(CommonUtils.bitmapToJpegBytes(bm), Base64.DEFAULT);
                }

                jsonBody.put("StudentPhoto", encodedImage);

                jsonDataArray.put(jsonBody);

                final Map<String, String> map = new HashMap<>();
                map.put("SUCCODESenapathi", jsonDataArray.toString());

                // Same map-to-text round trip as in submitApproval, which wraps the array under
                // the single key SUCCODESenapathi.
                JSONObject params = new JSONObject(map.toString());
                sendSchoolManagerRequest(params, quality);

            } catch (Exception e) {
                errorMsg = e.getMessage();
                showError(errorMsg);
            }

        } else {
            errorMsg = getString(R.string.internet_fail);
            showError(errorMsg);
        }
    }

    private void dismissDialog() {
        // Checking isShowing makes a repeated call harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDatePicker() {
        AppUtils.hideKeyboard(getActivity(), approveButton);

        DatePickerDialogFragment dobDatePicker = new DatePickerDialogFragment();
        // Reseeds the shared calendar from the current value, so the picker opens on the chosen
        // date, or on today when none is set. dateSetListener then writes the pick into this same
        // instance.
        calendar = !TextUtils.isEmpty(dateOfBirth) ? CommonUtils.parseMdySlashToCalendar(dateOfBirth) : Calendar.getInstance();
        // Supply the date to date picker dialog.
        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, and the listener receives it back in the same form.
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));

        bundle.putInt("calender_min_max_type", 1);

        dobDatePicker.setArguments(bundle);
        // set the listener to the dialog and pass the selected date.
        dobDatePicker.setOnDateSetListener(dateSetListener);
        // Skips showing the picker while the activity is finishing.
        if (!getActivity().isFinishing()) {
            dobDatePicker.show(getFragmentManager(), "Date Picker");
        }
    }

    /**
     * The camera writes its photo to photoUri, so the crop dialog loads it from there. The cropped
     * bitmap comes back through onBitmapLoaded.
     */
    private void startImageCrop() {
        if (photoUri == null) {
            showError(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(photoUri.toString());

        cropImageDialog.setCropListener(this);
        if (!getActivity().isFinishing()) {
            cropImageDialog.show(ft, "Crop Image");
        }
    }

    /**
     * Reached only from the OK of the success dialog. It hands the approvals screen the
     * organization code, class and organization, clearing activities above it if one is already in
     * the stack.
     */
    private void openManageApprovals() {
        Intent intent = new Intent(getActivity(), SaManageApprovalsTwoView.class);
        intent.putExtra("OrganizationID", organizationCode);
        intent.putExtra("SelectedClassInfo", classInfo);
        intent.putExtra("OrganizationInfo", organization);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        dismissDialog();
    }

    /**
     * Wires the click handlers and loads the endpoint config and the camera output URI. Every
     * request and the camera flow depend on config and photoUri, so this must run before any of
     * them.
     */
    private void bindViews(View view) {
        initialNameField = view.findViewById(R.id.student_initial_name_field);
        studentNameField = view.findViewById(R.id.student_name_field);
        fatherNameField = view.findViewById(R.id.father_name_field);
        mobileNoField = view.findViewById(R.id.mobile_no_field);
        addressField = view.findViewById(R.id.address_field);
        dateOfBirthView = view.findViewById(R.id.date_of_birth_field);
        approveButton = view.findViewById(R.id.approve_btn_field);
        classNameView = view.findViewById(R.id.class_name_field);
        profileImage = view.findViewById(R.id.profile_image_field);
        rollNoField = view.findViewById(R.id.roll_no_field);

        calendar = Calendar.getInstance();
        dateOfBirthView.setOnClickListener(v -> showDatePicker());
        profileImage.setOnClickListener(view1 -> openCamera());

        approveButton.setOnClickListener(v -> validateForm());

        config = ApiEndpoints.getInstance(getActivity());
        photoUri = AppUtils.getPhotoFileUri(getActivity());
    }

    /**
     * These argument keys must match the ones onCreateDialog reads. The code is stored as a
     * Serializable String, which getString can still return.
     */
    public static StudentEditDialog newInstance(ClassDetails classDetails, StudentRecord2 details, SchoolProfile3 organization, String orgId) {
        StudentEditDialog fragment = new StudentEditDialog();
        Bundle args = new Bundle();
        args.putSerializable("SelectedClassInfo", classDetails);
        args.putSerializable("OrganizationCode", orgId);
        args.putSerializable("SelectedStudent", details);
        args.putSerializable("OrganizationInfo", organization);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the activity back to landscape, undoing the portrait lock set in onCreateDialog,
     * then closes the dialog.
     */
    private void handleBackPressed() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        dismissDialog();
    }

    private void openCamera() {
        AppUtils.hideKeyboard(getActivity(), approveButton);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to photoUri instead of the result Intent, which is why onActivityResult
        // ignores its data.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // Start the image capture intent to take photo
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Request code 0 must match the case in onActivityResult. If no camera app resolves
            // the intent, the tap does nothing.
            startActivityForResult(takePictureIntent, 0);
        }
    }

    private void showError(String string) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Every failure path comes through here, which is what re-enables the approve button.
            // Nothing is shown once the activity is finishing or gone.
            AppUtils.enableView(approveButton);
            DialogUtils.showAlert(getActivity(), string);
        }
    }

    /**
     * Callback from the success OK dialog shown in showRegisteredMessage.
     */
    @Override
    public void onOkClicked() {
        openManageApprovals();
    }

    // Rating result: register the student first, then submit the approval.
    @Override
    public void onResult(Object result) {
        // A dismissed rating dialog can deliver null, and any result that is not a TripleHolder is
        // ignored as well, so nothing is sent.
        if (result == null) return;
        if (result instanceof TripleHolder) {
            TripleHolder data = (TripleHolder) result;
            buildStudentRequest(data);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap b) {
        // The stored bytes come from a scaled copy, while the view shows the bitmap as received.
        // This replaces any photo loaded by populateFields.
        photoBytes = CommonUtils.bitmapToJpegBytes(AppUtils.scaleBitmap(b));
        profileImage.setImageBitmap(b);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the current photo unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                startImageCrop();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is discarded and a custom-styled Dialog is built instead, with outside
        // touches unable to close it.
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaEditStudentDetailsDialogView");
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        // Locks portrait while the dialog is up; handleBackPressed restores landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        View rootView = View.inflate(getActivity(), R.layout.edit_student_details_view, null);
        dialog.setContentView(rootView);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            organization = (SchoolProfile3) arguments.getSerializable("OrganizationInfo");
            student = (StudentRecord2) arguments.get("SelectedStudent");
            classInfo = (ClassDetails) arguments.getSerializable("SelectedClassInfo");
            organizationCode = arguments.getString("OrganizationCode");

            // Returns early only when all three objects are missing. populateFields still expects
            // both student and classInfo.
            if (student == null && organization == null && classInfo == null) {
                showError(getString(R.string.no_data_available));
                return null;
            }
        }

        // Consuming KEYCODE_BACK replaces the default cancel, so the orientation change in
        // handleBackPressed always runs before the dialog closes.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handleBackPressed();
                return true;
            } else {
                return false;
            }
        });

        // bindViews must come before populateFields, which writes into the views and replaces the
        // calendar that bindViews created.
        bindViews(rootView);
        populateFields();
        return dialog;
    }


}
