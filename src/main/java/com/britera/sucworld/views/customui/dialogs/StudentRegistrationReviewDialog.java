/*
 * Shows a full-screen landscape review of a student registration built from a StudentRecord3 and a
 * SchoolProfile3 passed as arguments. onCreateDialog reads both records, binds the shared layout
 * and fills it, decoding the photo, logo and signature from bytes. The approve button disables
 * itself, builds one record under "SUCCODESenapathi" with the photo as Base64 and posts it to
 * parentSenapathiUrl. Every failure path re-enables the button so the user can retry. Success
 * opens an alert that cannot be cancelled, whose OK opens the login screen. The edit button and
 * the back key restore portrait orientation and close the dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.LoginScreenView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the edit and approve buttons and tells them apart by view id
 * in onClick.
 */
public class StudentRegistrationReviewDialog extends DialogFragment
        implements View.OnClickListener {
    private TextView studentNameView;
    private TextView fatherNameView;
    private TextView classNameView;
    private TextView dobView;
    private TextView contactView;
    private TextView addressView;
    private TextView organizationNameView;
    private TextView organizationAddressOneView;
    private TextView organizationAddressTwoView;
    private TextView organizationContactView;
    private Button submitButton;
    private ImageView organizationLogoView;
    private ImageView profileImageView;
    private ImageView signatureImageView;
    private StudentRecord3 studentInfo;
    private ApiEndpoints urls;
    private SchoolProfile3 organizationInfo;
    /**
     * Assigned in onCreateDialog before bindViews, which attaches the back-key listener to it.
     */
    private Dialog dialog;

    public void setListener(LoadListener listener) {
    }

    /**
     * Called after onClick has disabled the submit button. The branches that never reach
     * postRegistration re-enable it before showing their alert.
     */
    private void submitRegistration() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject oj = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                oj.put("OrganisationCode", studentInfo.getOrganisationCode());
                oj.put("StudentInitial", studentInfo.getStudentInitial());
                oj.put("StudentName", studentInfo.getStudentName());
                oj.put("DOB", studentInfo.getDob());
                oj.put("ClassId", studentInfo.getClassId());
                oj.put("ParentName", studentInfo.getFatherName());
                oj.put("PAddress", studentInfo.getFatherAddress());
                oj.put("PDesignation", "");
                oj.put("RollNo", studentInfo.getRollNo());
                oj.put("PContactNo", studentInfo.getFatherContactNumber());
                oj.put("PEmail", "");
                oj.put("IsDeleted", "0");
                oj.put("IsSystem", "0");
                oj.put("CreatedBy", "");
                oj.put("CreatedOn", "");
                oj.put("ModifiedBy", "");
                oj.put("ModifiedOn", "");
                // With Base64.DEFAULT the encoded photo text contains line breaks, which the JSON
                // string escapes.
                oj.put("Logo", Base64.encodeToString(studentInfo.getPhoto(), Base64.DEFAULT));

                array.put(oj);
                Map<String, String> map = new HashMap<>();
                map.put("SUCCODESenapathi", array.toString());
                // The map's toString text, {SUCCODESenapathi=[...]}, is parsed back into the
                // request body by the JSONObject constructor.
                postRegistration(new JSONObject(map.toString()));
            } catch (Exception e) {
                AppUtils.enableView(submitButton);
                showAlert(e.getMessage());
            }
        } else {
            AppUtils.enableView(submitButton);
            showAlert(getString(R.string.internet_fail));
        }
    }

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Undoes the landscape lock set in onCreateDialog, then closes the dialog.
     */
    private void closeScreen() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dismissDialog();
    }

    /**
     * Reached only from the success alert's OK button. It starts the login activity and then
     * closes this dialog.
     */
    private void openLoginScreen() {
        Intent intent = new Intent(getActivity(), LoginScreenView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        dismissDialog();
    }

    private void bindViews(View view) {
        // The inflated layout has several button rows. This screen shows the edit/finish row and
        // hides the next and reject buttons.
        view.findViewById(R.id.edit_or_finish_btn_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.next_btn_field).setVisibility(View.GONE);
        view.findViewById(R.id.reject_btn_field).setVisibility(View.GONE);

        View editBtn = view.findViewById(R.id.edit_btn_field);

        editBtn.setOnClickListener(this);
        submitButton = view.findViewById(R.id.approved_btn_field);
        submitButton.setOnClickListener(this);

        studentNameView = view.findViewById(R.id.student_name_field);
        fatherNameView = view.findViewById(R.id.father_name_field);
        classNameView = view.findViewById(R.id.class_name_field);
        dobView = view.findViewById(R.id.dob_field);
        contactView = view.findViewById(R.id.contact_no_field);
        organizationNameView = view.findViewById(R.id.organization_name_field);
        organizationAddressOneView = view.findViewById(R.id.organization_address_line_one_field);
        organizationAddressTwoView = view.findViewById(R.id.organization_address_line_two_field);
        organizationContactView = view.findViewById(R.id.organization_contact_no_field);
        addressView = view.findViewById(R.id.address_field);
        organizationLogoView = view.findViewById(R.id.organization_logo_image_field);
        profileImageView = view.findViewById(R.id.profile_image);
        signatureImageView = view.findViewById(R.id.signature_image_field);
        urls = ApiEndpoints.getInstance(getActivity());

        // Back goes through closeScreen so the orientation is reset. Returning true consumes the
        // key so the default cancel handling does not also run.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeScreen();
                return true;
            }

            return false;
        });
    }

    /**
     * Both records go into the Bundle as Serializable values, and onCreateDialog reads them back
     * under the same two keys.
     */
    public static StudentRegistrationReviewDialog newInstance(StudentRecord3 studentInfo,
                                                              SchoolProfile3 organizationInfo) {
        StudentRegistrationReviewDialog frag = new StudentRegistrationReviewDialog();
        Bundle args = new Bundle();
        args.putSerializable("StudentInfo", studentInfo);
        args.putSerializable("OrganizationInfo", organizationInfo);
        frag.setArguments(args);
        return frag;
    }

    private void showAlert(String message) {
        // Skips the alert while the host activity is finishing.
        if (!getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), message);
        }
    }

    private void showSuccessAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.dialog_message));
        alert.setMessage("Student details submitted successfully. You will get Confirmation SMS" +
                " to the register Mobile Number Shortly from the Organization.");
        // The only way out of the alert is its OK button.
        alert.setCancelable(false);
        // The lambda's dialog parameter hides the field of the same name. It dismisses the alert,
        // and openLoginScreen then dismisses the review dialog.
        alert.setNeutralButton(getString(R.string.dialog_ok), (dialog, whichButton) -> {
            dialog.dismiss();
            openLoginScreen();
        });

        alert.show();
    }

    private void postRegistration(final JSONObject json) {
        DebugLog.logInfo("student registration request : ", json.toString());
        DebugLog.logInfo("student registration request url : ", urls.parentSenapathiUrl);
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,
                urls.parentSenapathiUrl, json,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    // The response can arrive after the fragment is detached. In that case only
                    // the button is reset, because showAlert and getString need an attached
                    // fragment.
                    if (getActivity() == null || !isAdded()) {
                        AppUtils.enableView(submitButton);
                        return;
                    }
                    try {
                        DebugLog.logInfo("student registration response", response.toString());
                        String result =
                                response.getString("ParentSenapathiResult");
                        // The result value is a JSON array held as a string, and only the first
                        // element's STATUS is read. For example, [{"STATUS":"Success"}] opens the
                        // success alert, while an empty array or a blank status re-enables the
                        // button and shows the try-later alert.
                        JSONArray array = new JSONArray(result);
                        if (array.length() > 0) {
                            String status = array.getJSONObject(0).getString("STATUS");

                            if (!TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("success")) {
                                    showSuccessAlert();
                                    return;
                                }
                                AppUtils.enableView(submitButton);
                            } else {
                                AppUtils.enableView(submitButton);
                            }
                        } else {
                            AppUtils.enableView(submitButton);
                        }
                        // Reached for every outcome that is not success, after the button has been
                        // re-enabled.
                        showAlert(getString(R.string.please_try_after_some_time));
                    } catch (Exception e) {
                        AppUtils.enableView(submitButton);
                        showAlert(e.getMessage());
                    }
                }, error -> {
            AppUtils.dismissLoadingDialog();
            AppUtils.enableView(submitButton);
            // showAlert dereferences getActivity(), so the alert is skipped once the fragment is
            // detached. The loading dialog and the button are still reset first.
            if (getActivity() != null && isAdded()) {
                showAlert(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Text is set directly from the records. The school address lines and contact are set only
     * when they are not empty, so the layout's own text stays otherwise. Each image is replaced
     * only when decoding returns a bitmap.
     */
    private void populateViews() {
        studentNameView.setText(studentInfo.getStudentFullName());
        fatherNameView.setText(studentInfo.getFatherName());
        classNameView.setText(studentInfo.getClassName());
        // The date is shown after passing through parseMdyToDmy, while submitRegistration sends
        // the raw getDob value.
        String dob = CommonUtils.parseMdyToDmy(studentInfo.getDob());
        dobView.setText(dob);
        contactView.setText(studentInfo.getFatherContactNumber());
        addressView.setText(studentInfo.getFatherAddress());

        Bitmap studentBmp = CommonUtils.decodeBitmapBytes(studentInfo.getPhoto());
        if (null != studentBmp) {
            profileImageView.setImageBitmap(studentBmp);
        }
        organizationNameView.setText(organizationInfo.getSchoolNameOnIdCard());
        Bitmap logoBmp = CommonUtils.decodeProfileBitmap(organizationInfo.getLogo());
        if (null != logoBmp) {
            organizationLogoView.setImageBitmap(logoBmp);
        }
        if (!TextUtils.isEmpty(organizationInfo.getAddress1())) {
            organizationAddressOneView.setText(organizationInfo.getAddress1());
        }

        if (!TextUtils.isEmpty(organizationInfo.getAddress2())) {
            organizationAddressTwoView.setText(organizationInfo.getAddress2());
        }
        if (!TextUtils.isEmpty(organizationInfo.getContact())) {
            organizationContactView.setText(organizationInfo.getContact());
        }

        Bitmap signatureBitmap = CommonUtils.decodeProfileBitmap(organizationInfo.getSignature());
        if (null != signatureBitmap) {
            signatureImageView.setImageBitmap(signatureBitmap);
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the two buttons that bindViews registered with this listener.
        switch (view.getId()) {
            case R.id.edit_btn_field:
                closeScreen();
                break;
            case R.id.approved_btn_field:
                // Disabling before sending stops a second tap from posting a duplicate
                // registration until a failure re-enables the button.
                AppUtils.disableView(submitButton);
                submitRegistration();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("DialogFragment", "StudentNewRegistrationScreenThreeDialogView");
        dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Locks the host activity to landscape while the review is open. closeScreen sets portrait
        // again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        View view = View.inflate(getActivity(), R.layout.exe_org_selection_layout_view, null);
        dialog.setContentView(view);
        Bundle args = getArguments();
        if (null != args) {
            studentInfo = (StudentRecord3) args.getSerializable("StudentInfo");
            organizationInfo = (SchoolProfile3) args.getSerializable("OrganizationInfo");

            // When both records are missing, the dialog is returned without its views filled.
            if (null == studentInfo && null == organizationInfo) {
                return dialog;
            }
        }

        // bindViews must come before populateViews, which writes into the views it looks up.
        bindViews(view);
        populateViews();
        return dialog;
    }
}
