/*
 * Shows a landscape preview of a student registration with the school's header, logo, student
 * photo and signature, then either returns the user to editing or submits the registration.
 * newInstance puts the student and school records into the fragment arguments. onCreateDialog
 * reads them back, binds the views and fills them in. Approve serialises the student record to
 * JSON and POSTs it with Volley. A "Success" reply shows an alert whose OK closes the preview and
 * calls the listener. The landscape orientation set on creation is switched to portrait by
 * dismissDialog, so every exit path goes through that method.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentPreviewDialog extends DialogFragment implements View.OnClickListener {

    private LoadListener listener;
    /**
     * The dialog is kept in a field so bindViews can attach the back-key handler and dismissDialog
     * can close it.
     */
    private Dialog dialog;

    private TextView studentNameField;
    private TextView fatherNameField;
    private TextView classNameField;
    private TextView dobField;
    private TextView contactNoField;
    private TextView addressField;
    // Organization fields
    private TextView organizationNameField;
    private TextView organizationAddressLineOneField;
    private TextView organizationAddressLineTwoField;
    private TextView organizationContactNoField;
    // Images
    private ImageView organizationLogoImageView;
    private ImageView profileImageView;
    private ImageView signatureImageView;

    private StudentRecord3 studentInfo;
    private SchoolProfile3 organizationInfo;

    // Create instance
    public static StudentPreviewDialog newInstance(StudentRecord3 studentInfo, SchoolProfile3 profile) {
        // Both records are stored as Serializable in the arguments under the keys that
        // onCreateDialog reads.
        StudentPreviewDialog studentPreviewDialog = new StudentPreviewDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("StudentInfo", studentInfo);
        bundle.putSerializable("OrganizationInfo", profile);
        studentPreviewDialog.setArguments(bundle);
        return studentPreviewDialog;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        //Inflate the layout for this fragment
        dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Landscape is forced while the preview is open, and dismissDialog switches to portrait
        // when it closes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        View mainView = View.inflate(getActivity(), R.layout.exe_org_selection_layout_view, null);
        dialog.setContentView(mainView);
        DebugLog.logInfo("DialogFragment", "ExeStudentRegisteredPreviewScreenView");
        Bundle bundle = getArguments();
        if (bundle != null){
            studentInfo = (StudentRecord3) bundle.getSerializable("StudentInfo");
            organizationInfo = (SchoolProfile3) bundle.get("OrganizationInfo");
            // When either record is missing, the bare layout is returned without binding or
            // filling it, because populateViews dereferences both records.
            if(studentInfo == null || organizationInfo == null){
                return dialog;
            }
        }
        // Find views
        bindViews(mainView);
        // Populate values
        populateViews();
        return dialog;
    }

    /**
     * Requires bindViews to have run first and both records to be non-null.
     */
    private void populateViews() {
        // Student
        studentNameField.setText(studentInfo.getStudentFullName());
        fatherNameField.setText(studentInfo.getFatherName());
        classNameField.setText(studentInfo.getClassName());
        dobField.setText(studentInfo.getDob());
        contactNoField.setText(studentInfo.getFatherContactNumber());
        addressField.setText(studentInfo.getFatherAddress());
        // Organization
        organizationNameField.setText(organizationInfo.getSchoolNameOnIdCard());
        organizationAddressLineOneField.setText(organizationInfo.getAddress1());
        organizationAddressLineTwoField.setText(organizationInfo.getAddress2());
        organizationContactNoField.setText(organizationInfo.getContact());
        // Logo
        String logoString = organizationInfo.getLogo();
        // The logo is a Base64 string. An empty value leaves the layout's own image in place.
        if(!TextUtils.isEmpty(logoString)) {
            Bitmap logoBitmap = CommonUtils.decodeBase64Bitmap(logoString);
            organizationLogoImageView.setImageBitmap(logoBitmap);
        }
        // Profile
        Bitmap profileBitmap = CommonUtils.decodeBitmapBytes(studentInfo.getPhoto());
        if(profileBitmap != null) {
            profileImageView.setImageBitmap(profileBitmap);
        }
        // Signature
        String signatureString = organizationInfo.getSignature();
        if(!TextUtils.isEmpty(signatureString)) {
            Bitmap signatureBitmap = CommonUtils.decodeBase64Bitmap(signatureString);
            if(signatureBitmap != null)
            signatureImageView.setImageBitmap(signatureBitmap);
        }
    }

    private void bindViews(View view) {
        // Edit/Finish or Next buttons
        View editOrFinishButtonLayout = view.findViewById(R.id.edit_or_finish_btn_layout);
        // The shared layout has both a Next button and an Edit/Finish row. This preview shows the
        // row and hides Next.
        editOrFinishButtonLayout.setVisibility(View.VISIBLE);
        View nextBtnField = view.findViewById(R.id.next_btn_field);
        nextBtnField.setVisibility(View.GONE);
        View editButton = view.findViewById(R.id.edit_btn_field);
        editButton.setOnClickListener(this);
        View finishButton = view.findViewById(R.id.approved_btn_field);
        finishButton.setOnClickListener(this);
        // Student
        studentNameField = view.findViewById(R.id.student_name_field);
        fatherNameField = view.findViewById(R.id.father_name_field);
        classNameField = view.findViewById(R.id.class_name_field);
        dobField = view.findViewById(R.id.dob_field);
        contactNoField = view.findViewById(R.id.contact_no_field);
        // Organization
        organizationNameField = view.findViewById(R.id.organization_name_field);
        organizationAddressLineOneField = view.findViewById(R.id.organization_address_line_one_field);
        organizationAddressLineTwoField = view.findViewById(R.id.organization_address_line_two_field);
        organizationContactNoField = view.findViewById(R.id.organization_contact_no_field);
        addressField = view.findViewById(R.id.address_field);
        // Images
        organizationLogoImageView = view.findViewById(R.id.organization_logo_image_field);
        profileImageView = view.findViewById(R.id.profile_image);
        signatureImageView = view.findViewById(R.id.signature_image_field);
        // On back press
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeForEdit();
                return true;
            }
            return false;
        });
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    private void closeForEdit() {
        dismissDialog();
    }

    /**
     * The preview is closed first, then the listener is told with a null result that registration
     * is complete.
     */
    private void finishRegistration() {
        dismissDialog();
        listener.onResult(null);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // This runs even when the dialog was already closed, so the orientation is always switched
        // to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void showAlert(String message) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), message);
        }
    }

    private void postRegistration(JSONObject jsonObject) {
        // Request
        String postRegistrationUrl = com.britera.sucworld.utils.ApiEndpoints.resolve(getActivity(), "api/students");
        DebugLog.logInfo("student registration request url: ", postRegistrationUrl);
        // The password is left out of the logged request
        try {
            // The request is copied through a toString round trip, so removing Password from the
            // copy does not change the body that is sent.
            JSONObject loggedRequest = new JSONObject(jsonObject.toString());
            loggedRequest.remove("Password");
            DebugLog.logInfo("student registration request : ", loggedRequest.toString());
        } catch (JSONException ignored) {
            // Only the log line is affected
        }
        // Show loader
        AppUtils.showLoadingDialog(getActivity());
        // Send registration request (1 = POST)
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, postRegistrationUrl, jsonObject, response -> {
            // The loader is closed first in both callbacks so it never stays on screen. The
            // callback then stops if the fragment has detached, since getString and the alerts
            // need an attached activity.
            AppUtils.dismissLoadingDialog();
            if (getActivity() == null || !isAdded()) {
                return;
            }
            String errorMessage;
            try {
                DebugLog.logInfo("student registration response", response.toString());
                // For example, {"Messages":[{"Message":"Success"}]} shows the success alert and
                // {"Messages":[{"Message":"Class full"}]} shows "Class full". An empty array or an
                // empty message shows the generic retry text. A missing "Messages" key throws
                // JSONException, and its message is shown instead.
                if (!TextUtils.isEmpty(response.toString())) {
                    JSONArray messagesArray = response.getJSONArray("Messages");
                    if (messagesArray.length() > 0) {
                        JSONObject message = messagesArray.getJSONObject(0);
                        errorMessage = message.getString("Message");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            // The comparison ignores case, so "SUCCESS" also counts as success.
                            if (errorMessage.equalsIgnoreCase("Success")) {
                                showSuccessAlert();
                                return;
                            }
                        } else {
                            errorMessage = getString(R.string.please_try_after_some_time);
                        }
                    } else {
                        errorMessage = getString(R.string.please_try_after_some_time);
                    }
                } else {
                    errorMessage = getString(R.string.please_try_after_some_time);
                }
                showAlert(errorMessage);
            } catch (Exception e) {
                errorMessage = e.getMessage();
                showAlert(errorMessage);
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            if (getActivity() != null && isAdded()) {
                String detailedError = getString(R.string.webservice_error_found);
                showAlert(detailedError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The header map sets the JSON Content-Type explicitly.
                Map<String, String> contentTypeMap = new HashMap<>();
                contentTypeMap.put("Content-Type", "application/json; charset=utf-8");
                return contentTypeMap;
            }
        };
        // Add request to queue
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showSuccessAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.dialog_message));
        // The alert can't be cancelled, so OK is the only way out and finishRegistration always
        // runs after a success.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Student Registered successfully.");
        alertDialogBuilder.setNeutralButton(getString(R.string.dialog_ok), (dialog, id) -> {
            // This dialog parameter is the alert, not the field. Dismissing it is followed by
            // closing the preview in finishRegistration.
            dialog.dismiss();
            finishRegistration();
        });
        if (!getActivity().isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    private void submitRegistration() {
        String erroMessage;
        // Connectivity is checked before the body is built. Any exception while filling the JSON
        // is shown as an alert with its message.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("OrganisationId", studentInfo.getOrganisationId());
                jsonObject.put("OrganisationName", studentInfo.getOrganisationName());
                jsonObject.put("OrganisationCode", studentInfo.getOrganisationCode());
                jsonObject.put("ClassId", studentInfo.getClassId());
                jsonObject.put("ClassName", studentInfo.getClassName());
                jsonObject.put("StudentInitial", studentInfo.getStudentInitial());
                jsonObject.put("StudentName", studentInfo.getStudentName());
                jsonObject.put("StudentFullName", studentInfo.getStudentFullName());
                jsonObject.put("ClassLevel", studentInfo.getClassLevel());
                jsonObject.put("DOB", studentInfo.getDob());
                jsonObject.put("FatherName", studentInfo.getFatherName());
                jsonObject.put("FatherAddress", studentInfo.getFatherAddress());
                jsonObject.put("FatherEmail", studentInfo.getFatherEmail());
                jsonObject.put("FatherContactNumber", studentInfo.getFatherContactNumber());
                // The password is sent in the body but is removed from the logged copy in
                // postRegistration.
                jsonObject.put("Password", studentInfo.getPassword());
                jsonObject.put("AcademicYearId", studentInfo.getAcademicYearId());
                jsonObject.put("AcademicYearName", studentInfo.getAcademicYearName());
                jsonObject.put("IsDeleted", studentInfo.getDeleted());
                // Base64.DEFAULT breaks the encoded photo into lines.
                jsonObject.put("Photo", Base64.encodeToString(studentInfo.getPhoto(), Base64.DEFAULT));
                // The return skips the shared showAlert at the end, which is only for the error
                // paths.
                postRegistration(jsonObject);
                return;
            } catch (Exception e) {
                erroMessage = e.getMessage();
            }
        } else {
            erroMessage = getString(R.string.internet_fail);
        }
        showAlert(erroMessage);
    }

    @Override
    public void onClick(View view) {
        // Only the Edit and Approve buttons are registered with this listener, and other ids fall
        // through with no action.
        switch (view.getId()) {
            case R.id.edit_btn_field:
                closeForEdit();
                break;
            case R.id.approved_btn_field:
                submitRegistration();
                break;
        }
    }
}
