/*
 * Shows one staff member's profile in a title-less dialog and lets the user edit or delete it.
 * onCreateDialog reads the organization id and staff unique code from the arguments and uses the
 * cached login's role id to decide whether edit, delete and dialing are offered. It then fetches
 * the profile with a GET request, which fills both the read-only text views and the hidden edit
 * fields. Edit mode swaps those views; a photo taken or picked goes through CropImageDialog, and
 * its scaled JPEG bytes are kept for the update POST. Update and delete each POST a JSON body, and
 * the success dialog calls back into onResult, where pendingAction decides whether the listener
 * receives the edited StaffProfile or the deleted code.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Staff details info dialog.
 */
public class StaffDetailsInfoDialog extends DialogFragment implements View.OnClickListener, BitmapCallback, LoadListener {
    private Dialog dialog;
    private String organizationId;
    private String staffUniqueCode;
    private ApiEndpoints appConfig;
    private TextView staffNameField;
    private TextView contactNumberField;
    private TextView addressField;
    private ImageView photoImageField;
    private TextView emailField;
    private TextView fatherNameField;
    private TextView dateOfBirthField;
    private TextView designationField;
    private TextView guardianNameField;
    private TextView staffIdNumberField;
    private Button editButton;
    private Button deleteButton;
    private Button updateButton;
    private EditText staffNameEdit;
    private EditText contactNumberEdit;
    private EditText addressEdit;
    private EditText emailEdit;
    private TextView fatherNameEdit;
    private TextView dateOfBirthEdit;
    private LinearLayout emailLayout;
    private EditText designationEdit;
    private LinearLayout dateOfBirthEditLayout;
    private String selectedEmail;
    private Calendar calendar;
    /**
     * Holds the target uri for the camera's output, or the content uri returned by the gallery;
     * openCropper reads the image from it.
     */
    private Uri imageUri;
    /**
     * JPEG bytes of the current photo, either decoded from the server's Base64 logo or produced
     * from a cropped image. submitUpdate will not send while this is null.
     */
    private byte[] photoBytes;
    private LoadListener listener;
    /**
     * Replaced by the fetched profile. submitUpdate writes the edited values into it, and onResult
     * hands it to the listener after a successful update.
     */
    private StaffProfile staffModel;
    /**
     * Role id from the cached login; the value "14" makes the dialog read-only.
     */
    private String loginType;
    /**
     * Records which request the next success message belongs to; it is -1 until the user starts an
     * update or a delete.
     */
    private int pendingAction = -1;
    private static final int ACTION_UPDATE = 0;
    private static final int ACTION_DELETE = 1;
    /**
     * The value sent as DOB, formatted by formatDateMdySlash, while the edit field shows the
     * formatDateDmySlash form of the same calendar.
     */
    private String dateOfBirth;
    /**
     * True between tapping Edit and the next back key, which then restores view mode instead of
     * closing the dialog.
     */
    private boolean editMode = false;

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // The shown text and the value sent are both derived from calendar, so they always
            // describe the same date even though their formats differ.
            dateOfBirthEdit.setText(CommonUtils.formatDateDmySlash(calendar));
            dateOfBirth = CommonUtils.formatDateMdySlash(calendar);
        }
    };

    /**
     * New instance staff details info dialog.
     *
     * @param organizationId     the organization id
     * @param staffUniqueCode the selected staff unique code
     * @return the staff details info dialog
     */
    public static StaffDetailsInfoDialog newInstance(String organizationId, String staffUniqueCode) {
        // The organization id goes in through putSerializable, and onCreateDialog reads it back
        // with getString; the stored object is a String.
        StaffDetailsInfoDialog staffDetailsInfoDialog = new StaffDetailsInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("OrganizationID", organizationId);
        bundle.putString("SelectedStaffUniqueCode", staffUniqueCode);
        staffDetailsInfoDialog.setArguments(bundle);
        return staffDetailsInfoDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key is handled by the key listener set in bindViews.
        dialog.setCanceledOnTouchOutside(false);

        View dialogView = View.inflate(getActivity(), R.layout.sa_staff_details_info_view, null);
        dialog.setContentView(dialogView);
        // bindViews must run first, because it creates staffModel and appConfig, and the request
        // URL below is built from appConfig.
        bindViews(dialogView);
        DebugLog.logInfo("DialogFragment", "SaStaffDetailsInfoDialogView");
        Bundle arguments = getArguments();
        if (arguments != null) {
            organizationId = arguments.getString("OrganizationID");
            staffUniqueCode = arguments.getString("SelectedStaffUniqueCode");
        }

        // When both the code and the organization id are empty, only a dialog that closes
        // everything is shown, and no fetch is made.
        if (TextUtils.isEmpty(staffUniqueCode) && TextUtils.isEmpty(organizationId)) {
            showRetryDialog();
            return dialog;
        }
        // The role id comes from the login cached under "cache_login_information"; with no cached
        // login, loginType stays null and neither branch below runs.
        LoginUser loginUser = (LoginUser) ObjectCache.loadObject("cache_login_information",
                getActivity());
        if (loginUser != null) {
            loginType = loginUser.getRoleId();
        }

        if (!TextUtils.isEmpty(loginType)) {
            // login type "14" gets a read-only view without edit, delete or dialing
            if (loginType.equalsIgnoreCase("14")) {
                dialogView.findViewById(R.id.edit_and_delete_btn_layout_field).setVisibility(View.GONE);
            } else {
                // Other roles can tap the number and are asked to confirm before it is dialed.
                contactNumberField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDial();
                    }
                });
            }
        }

        // The staff unique code is appended directly to teacherDetailsUrl to form the GET address.
        String url = appConfig.teacherDetailsUrl + staffUniqueCode;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadStaffDetails(url);
        } else {
            // When offline, the info dialog's OK closes the whole dialog, because there is no
            // profile to show.
            showInfoDialog(getString(R.string.internet_fail));
        }
        return dialog;
    }

    private void bindViews(View dialogView) {
        staffNameField = dialogView.findViewById(R.id.staff_name_field);
        contactNumberField = dialogView.findViewById(R.id.contact_number_field);
        addressField = dialogView.findViewById(R.id.address_field);
        photoImageField = dialogView.findViewById(R.id.photo_image_field);
        emailField = dialogView.findViewById(R.id.email_field);
        emailEdit = dialogView.findViewById(R.id.email_edit_field);
        dateOfBirthField = dialogView.findViewById(R.id.date_of_birth_field);
        dateOfBirthEdit = dialogView.findViewById(R.id.date_of_birth_edit_field);
        dateOfBirthEditLayout = dialogView.findViewById(R.id.date_of_birth_edit_layout_field);
        fatherNameField = dialogView.findViewById(R.id.father_name_field);
        fatherNameEdit = dialogView.findViewById(R.id.father_name_edit_field);
        guardianNameField = dialogView.findViewById(R.id.guardian_name_field);
        emailLayout = dialogView.findViewById(R.id.email_id_layout_field);
        staffIdNumberField = dialogView.findViewById(R.id.staff_id_number_field);
        editButton = dialogView.findViewById(R.id.edit_btn_field);
        deleteButton = dialogView.findViewById(R.id.delete_btn_field);
        updateButton = dialogView.findViewById(R.id.update_btn_field);
        staffNameEdit = dialogView.findViewById(R.id.staff_name_edit_field);
        contactNumberEdit = dialogView.findViewById(R.id.contact_number_edit_field);
        addressEdit = dialogView.findViewById(R.id.address_edit_field);
        designationField = dialogView.findViewById(R.id.designation_field);
        designationEdit = dialogView.findViewById(R.id.designation_edit_field);
        // A single onClick handles all five views by switching on the view id.
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        photoImageField.setOnClickListener(this);
        dateOfBirthEditLayout.setOnClickListener(this);

        // Gives staffModel a blank profile so it is not null before the fetch returns.
        staffModel = new StaffProfile();
        // The photo accepts taps only in edit mode; enableEditMode and handleBack toggle this.
        photoImageField.setClickable(false);
        photoImageField.setEnabled(false);
        // Consuming the back key lets handleBack leave edit mode first; only a back press in view
        // mode closes the dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handleBack();
                return true;
            } else {
                return false;
            }
        });
        // Supplies the endpoint URLs used by the fetch, update and delete requests.
        appConfig = ApiEndpoints.getInstance(getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_btn_field:
                // The flag is set here, beside the view swap, so that handleBack knows to undo it.
                editMode = true;
                enableEditMode();
                break;
            case R.id.delete_btn_field:
                confirmDelete();
                break;
            case R.id.photo_image_field:
                checkPermissionsAndPickImage();
                break;
            case R.id.update_btn_field:
                submitUpdate();
                break;

            case R.id.date_of_birth_edit_layout_field:
                showDatePicker();
                break;
        }
    }

    private void checkPermissionsAndPickImage() {
        // Camera and storage permission are both required before the chooser opens; otherwise only
        // the permissions dialog is shown.
        if (AndroidUtils.INSTANCE.hasCameraPermission(getActivity()) && AndroidUtils.INSTANCE.hasStoragePermission(getActivity())) {
            // Passes this dialog as the callback; onResult handles the "camera" and "gallery"
            // strings.
            DialogUtils.showImageChooser(getActivity(), this);
        } else {
            DialogUtils.showPermissionsDialog(getActivity());
        }
    }

    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The uri is stored before launch because onActivityResult reuses imageUri for request
        // code 0 rather than reading it from the result intent.
        imageUri = AppUtils.getPhotoFileUri(getActivity());
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // When no app handles image capture, nothing is launched and no result comes back.
        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(cameraIntent, 0);
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // Request code 1 tells onActivityResult to take the image uri from the returned
            // intent.
            startActivityForResult(
                    Intent.createChooser(intent, "Complete action using"),
                    1);
        } catch (ActivityNotFoundException e) {
            // Nothing to do
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Only the scaled copy is kept for upload; the view shows the bitmap as received.
        Bitmap resizedBitmap = AppUtils.scaleBitmap(bitmap);
        photoBytes = CommonUtils.bitmapToJpegBytes(resizedBitmap);
        photoImageField.setImageBitmap(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed pick leaves the current photo and photoBytes unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0: // camera
            case 1: // gallery
                // Camera results reuse the imageUri set in launchCamera, while gallery results
                // replace it with the picked content uri.
                if (requestCode == 1) {
                    imageUri = intent.getData();
                }
                openCropper();
                break;
        }
    }

    private void openCropper() {
        // With no known image location, the user is asked to try again later instead of opening
        // the cropper.
        if (imageUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(imageUri.toString());
        // Passes this dialog as the crop listener; onBitmapLoaded is where a cropped bitmap
        // becomes photoBytes.
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(fragmentTransaction, "Crop Image");
    }

    private void submitUpdate() {
        AppUtils.hideKeyboard(getActivity(), updateButton);
        // Set before validation, so a later success message is read as an update even if this
        // attempt stopped at a check.
        pendingAction = ACTION_UPDATE;

        // The checks run in screen order and stop at the first failure, which either marks that
        // field with an error or shows an alert.
        String name = staffNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            staffNameEdit.setError(getString(R.string.name_cannot_be_empty));
            return;
        }
        String fatherName = fatherNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(fatherName)) {
            fatherNameEdit.setError(getString(R.string.father_name_cannot_be_empty));
            return;
        }
        String contactNo = contactNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contactNo)) {
            contactNumberEdit.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        }
        if (!CommonUtils.isPhoneNumber(contactNo)) {
            showAlert(getString(R.string.enter_valid_mobile_no));
            return;
        }
        String address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            addressEdit.setError(getString(R.string.address_cannot_be_empty));
            return;
        }

        String designation = designationEdit.getText().toString().trim();
        if (TextUtils.isEmpty(designation)) {
            designationEdit.setError(getString(R.string.designation_cannot_be_empty));
            return;
        }
        String email = emailEdit.getText().toString().trim();
        // Email is optional; only a non-empty value has to pass isValidEmail.
        if (!TextUtils.isEmpty(email) && !CommonUtils.isValidEmail(email)) {
            emailEdit.setError(getString(R.string.enter_valid_email_id));
            return;
        }
        // A photo is required; it exists after a profile with a logo was loaded or an image was
        // cropped.
        if (photoBytes == null) {
            showAlert(getString(R.string.photo_cannot_be_empty));
            return;
        }

        // The model is updated before sending so that onResult can hand back the edited profile
        // after success.
        staffModel.setName(name);
        staffModel.setAddress(address);
        staffModel.setEmail(email);
        staffModel.setFatherName(fatherName);
        staffModel.setDesignation(designation);
        staffModel.setContactNo(contactNo);
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Name", name);
                jsonObject.put("Address", address);
                jsonObject.put("Designation", designation);
                jsonObject.put("ContactNo", contactNo);
                jsonObject.put("Email", email);
                jsonObject.put("FatherName", fatherName);
                // Gender is always sent as an empty string.
                jsonObject.put("Gender", "");
                // DOB is sent as the month/day/year string held in dateOfBirth, not the text shown
                // in the edit field.
                jsonObject.put("DOB", dateOfBirth);
                jsonObject.put("UCODE", staffUniqueCode);
                // The photo travels Base64-encoded in LogoPath, the same field the fetch decodes.
                jsonObject.put("LogoPath", CommonUtils.encodeBytesBase64(photoBytes));
                jsonArray.put(jsonObject);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("Staff", jsonArray.toString());
                // The map's text form, {Staff=[...]}, is parsed back into a JSONObject, so the
                // request body carries the array under Staff.
                JSONObject requestJson = new JSONObject(requestMap.toString());
                sendUpdateRequest(requestJson);
            } catch (Exception exception) {
                showAlert(exception.getMessage());
            }
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    private void sendUpdateRequest(JSONObject request) {
        DebugLog.logInfo("Update Staff URL ", appConfig.staffUpdateUrl);
        DebugLog.logInfo("Update Staff request ", request.toString());
        // The loading dialog is closed on both the response path and the error path.
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.staffUpdateUrl, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Update Staff Response ", response.toString());
                        String resultString = response.getString("StaffUpdateResult");
                        // Only a StaffUpdateResult equal to "success", ignoring case, counts as
                        // success; anything else asks the user to retry.
                        if (!TextUtils.isEmpty(resultString) && resultString.equalsIgnoreCase("success")) {
                            // The success dialog calls back into onResult, which closes this
                            // dialog and notifies the listener.
                            showSuccessMessage(getString(R.string.staff_information_updated_successfully));
                        } else {
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception exception) {
                        showAlert(exception.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("Update Staff error", "" + error);
            AppUtils.dismissLoadingDialog();
            // The fragment may have been detached while the request ran, and then no alert is
            // shown.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            showAlert(getString(R.string.webservice_error_found));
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

    private void populateFields(StaffProfile profile) {
        // Fills the read-only views and the matching edit fields together, so edit mode starts
        // from the fetched values.
        staffIdNumberField.setText(profile.getUcode());
        staffNameField.setText(profile.getName());
        emailField.setText(profile.getEmail());
        addressField.setText(profile.getAddress());
        designationField.setText(profile.getDesignation());
        fatherNameField.setText(profile.getFatherName());
        String dateOfBirth = profile.getDob();
        // calendar, built from the server's date string, is what the date picker opens on and what
        // onDateSet changes.
        calendar = CommonUtils.parseDmyDashToCalendar(dateOfBirth);
        dateOfBirthField.setText(dateOfBirth);
        dateOfBirthEdit.setText(dateOfBirth);
        // Converted at once, so an update made without touching the picker still sends the
        // month/day/year form.
        this.dateOfBirth = CommonUtils.formatDateMdySlash(calendar);
        staffNameEdit.setText(profile.getName());
        addressEdit.setText(profile.getAddress());
        designationEdit.setText(profile.getDesignation());
        contactNumberEdit.setText(profile.getContactNo());
        fatherNameEdit.setText(profile.getFatherName());
        selectedEmail = profile.getEmail();
        // The email row appears in view mode only when the profile has an email; handleBack uses
        // selectedEmail for the same choice.
        if (!TextUtils.isEmpty(selectedEmail)) {
            emailLayout.setVisibility(View.VISIBLE);
            emailEdit.setText(selectedEmail);
        }
        String guardian = profile.getGuardian();
        // An empty guardian value is treated as "0"; only "2" selects the spouse label, and every
        // other value selects the father label.
        if (TextUtils.isEmpty(guardian)) {
            guardian = "0";
        }
        if (guardian.equalsIgnoreCase("2")) {
            guardianNameField.setText(getString(R.string.spouse_name));
        } else {
            guardianNameField.setText(getString(R.string.father_name));
        }

        if (!TextUtils.isEmpty(loginType)) {
            if (loginType.equalsIgnoreCase("14")) {
                contactNumberField.setText(profile.getContactNo());
            } else {
                // For roles that can dial, the number is underlined with HTML that fromHtml
                // renders, marking it as tappable.
                String underLinePhone = "<u>" + profile.getContactNo() + "</u>";
                contactNumberField.setText(CommonUtils.fromHtml(underLinePhone));
            }
        }
        if (!TextUtils.isEmpty(profile.getLogoPath())) {
            String base64EncodedImage = profile.getLogoPath();
            // The logo arrives as Base64 text, and its decoded bytes become photoBytes, so an
            // update can resend an unchanged photo.
            photoBytes = Base64.decode(base64EncodedImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            photoImageField.setImageBitmap(bitmap);
        }
    }

    private void loadStaffDetails(String url) {
        AppUtils.showLoadingDialog(getActivity());
        DebugLog.logInfo("Faculty info details URL ", url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        // The loading dialog is dismissed first, so a parsing failure below still
                        // closes it.
                        AppUtils.dismissLoadingDialog();
                        DebugLog.logInfo("Faculty list response ", response.toString());
                        // The result field is a string that itself holds a JSON array, so it is
                        // parsed a second time; only the first element is used.
                        String jsonString = response.getString("GetTeacherDetailsResult");
                        JSONArray jsonArray = new JSONArray(jsonString);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            Gson jsonParser = new Gson();
                            StaffProfile staffProfile = jsonParser.fromJson(jsonObject.toString(), StaffProfile.class);
                            // staffModel takes the parsed profile before the null check below.
                            staffModel = staffProfile;
                            if (staffProfile != null) {
                                populateFields(staffProfile);
                            } else {
                                showInfoDialog(getString(R.string.no_information_available));
                            }
                        } else {
                            showInfoDialog(getString(R.string.no_information_available));
                        }
                    } catch (Exception exception) {
                        // Parsing error
                        DebugLog.logInfo("Faculty list exception ", "" + exception.getMessage());
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        showInfoDialog(getString(R.string.webservice_error_found));
                    }
                }, error -> {
            // ErrorMessages turns the Volley error into user-facing text, which is logged and then
            // shown.
            String messageToDisplay = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("Faculty list error", messageToDisplay);
            AppUtils.dismissLoadingDialog();
            if (getActivity() == null || !isAdded()) {
                return;
            }
            showInfoDialog(messageToDisplay);
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void enableEditMode() {
        // Hides each read-only view and shows its edit counterpart; handleBack performs the exact
        // reverse.
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        staffNameField.setVisibility(View.GONE);
        contactNumberField.setVisibility(View.GONE);
        addressField.setVisibility(View.GONE);
        emailField.setVisibility(View.GONE);
        designationField.setVisibility(View.GONE);
        photoImageField.setClickable(true);
        photoImageField.setEnabled(true);

        dateOfBirthField.setVisibility(View.GONE);
        fatherNameField.setVisibility(View.GONE);

        // The email row is forced visible so that an email can be added even when the profile had
        // none.
        emailLayout.setVisibility(View.VISIBLE);

        staffNameEdit.setVisibility(View.VISIBLE);
        contactNumberEdit.setVisibility(View.VISIBLE);
        addressEdit.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.VISIBLE);

        emailEdit.setVisibility(View.VISIBLE);
        designationEdit.setVisibility(View.VISIBLE);
        dateOfBirthEditLayout.setVisibility(View.VISIBLE);
        fatherNameEdit.setVisibility(View.VISIBLE);
    }

    private void confirmDelete() {
        // Marks the action before the confirmation, so onResult treats the next success message as
        // a deletion.
        pendingAction = ACTION_DELETE;
        if (getActivity().isFinishing()) {
            return;
        }
        String message = getString(R.string.delete_staff_message);
        // The confirm dialog is tagged "delete", and the request is sent only when onResult
        // receives that same string.
        DialogUtils.showConfirmDialog(getActivity(), message, "delete", new LoadListener() {
            @Override
            public void onOkClicked() {

            }

            @Override
            public void onResult(Object data) {
                if (data instanceof String && data.equals("delete")) {
                    submitDelete();
                }
            }
        });
    }

    private void submitDelete() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                // A delete sends only the unique code, wrapped under Staff in the same way as the
                // update body.
                jsonObject.put("UCODE", staffUniqueCode);
                jsonArray.put(jsonObject);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("Staff", jsonArray.toString());
                JSONObject requestJson = new JSONObject(requestMap.toString());
                sendDeleteRequest(requestJson);
            } catch (Exception exception) {
                showAlert(exception.getMessage());
            }
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    private void sendDeleteRequest(JSONObject request) {
        DebugLog.logInfo("Delete Staff URL ", appConfig.staffDeleteUrl);
        DebugLog.logInfo("Delete Students  request ", request.toString());
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.staffDeleteUrl, request,
                response -> {

                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Delete Staff Response ", response.toString());
                        String resultString = response.getString("StaffDeleteResult");
                        // Uses the same success test as the update, applied to StaffDeleteResult.
                        if (!TextUtils.isEmpty(resultString) && resultString.equalsIgnoreCase("success")) {
                            showSuccessMessage(getString(R.string.staff_information_deleted_successfully));
                        } else {
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception exception) {
                        showAlert(exception.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("Delete Staff error", "" + error);
            AppUtils.dismissLoadingDialog();
            if (getActivity() == null || !isAdded()) {
                return;
            }
            showAlert(getString(R.string.webservice_error_found));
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

    private void showDatePicker() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        // Passes the current calendar date, with the month still zero-based, so the picker opens
        // on it.
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", (calendar.get(Calendar.MONTH)));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 1);
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.setOnDateSetListener(onDateSetListener);
        datePickerDialogFragment.show(getFragmentManager(), "Date Picker");
    }

    private void dialPhone() {
        // Reads the displayed text, so for roles that can dial this is the rendered number without
        // the underline markup.
        String phoneNo = contactNumberField.getText().toString();
        AppUtils.dialPhone(getActivity(), phoneNo);
    }

    private void confirmDial() {
        String dialNo = contactNumberField.getText().toString();
        // An empty number produces an alert instead of the confirmation dialog.
        if (TextUtils.isEmpty(dialNo)) {
            showAlert(getString(R.string.no_contact_found));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.do_you_want_dial_this_no));
        builder.setPositiveButton(getString(R.string.dialog_ok),
                (dialog, which) -> {
                    dialog.dismiss();
                    dialPhone();
                });
        builder.setNegativeButton(getString(R.string.dialog_cancel),
                (dialog, which) -> dialog.dismiss());
        // The confirmation is shown only while the activity is not finishing.
        if (!getActivity().isFinishing()) {
            builder.show();
        }
    }

    private void showInfoDialog(String message) {
        if (getActivity().isFinishing()) {
            return;
        }
        // OK closes this whole dialog, so each info message ends the profile view; it is used for
        // load failures and empty results.
        DialogUtils.showOkDialog(getActivity(), message, new LoadListener() {
            @Override
            public void onOkClicked() {
                dismissDialog();
            }

            @Override
            public void onResult(Object data) {

            }
        });
    }

    /**
     * This alert cannot be cancelled; its only button closes both the alert and this dialog.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.please_try_after_some_time));
        builder.setCancelable(false);
        builder.setNeutralButton(getString(R.string.dialog_cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                    dismissDialog();
                });
        if (!getActivity().isFinishing()) {
            builder.show();
        }
    }

    private void showAlert(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), message);
        }
    }

    private void showSuccessMessage(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Passes this dialog as the listener, so the success dialog's answer reaches onResult
            // or onOkClicked.
            DialogUtils.showSuccessDialog(getActivity(), message, this);
        }
    }

    @Override
    public void onResult(Object data) {
        // Handles strings from the image chooser and from the success dialog; non-string data is
        // ignored.
        if (data == null) {
            return;
        }
        if (data instanceof String) {
            String mesageType = (String) data;
            if (TextUtils.isEmpty(mesageType)) {
                return;
            }
            if (mesageType.equalsIgnoreCase("camera")) {
                launchCamera();
            } else if (mesageType.equalsIgnoreCase("gallery")) {
                openGallery();
            } else if (mesageType.equalsIgnoreCase("success_message")) {
                dismissDialog();
                // Any pendingAction other than ACTION_UPDATE is handled as a delete.
                if (pendingAction == ACTION_UPDATE) {
                    // The listener receives a NamedValue keyed "update" with the edited
                    // staffModel, or one keyed "delete" with the removed code.
                    NamedValue namedValue = new NamedValue();
                    namedValue.setKey("update");
                    namedValue.setValue(staffModel);
                    if (listener != null) {
                        listener.onResult(namedValue);
                    } else {
                        showAlert(getString(R.string.please_try_after_some_time));
                    }
                } else {
                    if (listener != null) {
                        NamedValue namedValue = new NamedValue();
                        namedValue.setKey("delete");
                        namedValue.setValue(staffUniqueCode);
                        listener.onResult(namedValue);
                    } else {
                        showAlert(getString(R.string.please_try_after_some_time));
                    }
                }
            }
        }
    }

    /**
     * Handle back.
     */
    public void handleBack() {
        // In edit mode the back key restores view mode; the edit fields keep their typed text for
        // the next Edit.
        if (editMode) {
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            staffNameField.setVisibility(View.VISIBLE);
            contactNumberField.setVisibility(View.VISIBLE);
            addressField.setVisibility(View.VISIBLE);
            emailField.setVisibility(View.VISIBLE);
            designationField.setVisibility(View.VISIBLE);
            photoImageField.setClickable(false);
            photoImageField.setEnabled(false);
            dateOfBirthField.setVisibility(View.VISIBLE);
            fatherNameField.setVisibility(View.VISIBLE);

            staffNameEdit.setVisibility(View.GONE);
            contactNumberEdit.setVisibility(View.GONE);
            addressEdit.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            emailEdit.setVisibility(View.GONE);
            designationEdit.setVisibility(View.GONE);
            dateOfBirthEditLayout.setVisibility(View.GONE);
            fatherNameEdit.setVisibility(View.GONE);
            editMode = false;
            // The email row returns to its loaded state: visible only when the profile had an
            // email.
            if (!TextUtils.isEmpty(selectedEmail)) {
                emailLayout.setVisibility(View.VISIBLE);
            } else {
                emailLayout.setVisibility(View.GONE);
            }
        } else {
            // In view mode the back key closes the dialog.
            dismissDialog();
        }

    }

    private void dismissDialog() {
        if (dialog != null
                && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(LoadListener listener) {
        // Must be set before an update or delete succeeds, or the NamedValue result is not
        // delivered.
        this.listener = listener;
    }

    @Override
    public void onOkClicked() {
        // OK from any dialog that was given this object as its listener closes this dialog.
        dismissDialog();
    }
}
