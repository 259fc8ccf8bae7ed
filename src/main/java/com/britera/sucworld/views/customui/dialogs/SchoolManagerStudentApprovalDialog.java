/*
 * Shows a full-screen landscape card for one pending student and lets a school manager approve,
 * reject or edit the registration. Each server call is a Volley POST with a JSON body. On creation
 * it reads the organization, class and student from the arguments, fetches the student's full
 * details, and fills the card from the returned record, which then replaces the one passed in.
 * Approval is a chain: the rating dialog hands a TripleHolder back through onResult, a
 * code-generation request carries the student's data, and only if that succeeds does a second
 * request record the rating. Rejection needs a non-empty comment and sends one request. Both end
 * in a success alert whose OK calls finishWithResult, which notifies the listener given to
 * setResultCallback with null.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolManagerStudentApprovalDialog extends DialogFragment implements View.OnClickListener, LoadListener {

    /**
     * The window returned from onCreateDialog; dismissDialog closes this object directly rather
     * than going through the fragment.
     */
    private Dialog dialog;
    /**
     * Starts as the record from the arguments and is replaced by the Gson-built record once the
     * detail fetch succeeds; later requests and the edit dialog use whichever record is current.
     */
    private StudentRecord2 studentRecord;
    private ClassDetails selectedClassInfo;
    private SchoolProfile3 organizationInfo;
    /**
     * Sent as the school code in the detail fetch and as both OrganizationID and OrganisationCode
     * in the registration request.
     */
    private String organizationCode;

    private Button rejectButton;
    private Button approveButton;
    private Button editButton;

    private TextView organizationNameField;
    private TextView organizationAddressLineOneField;
    private TextView organizationAddressLineTwoField;
    private TextView organizationContactNoField;
    private TextView studentNameField;
    private TextView parentNameField;
    private TextView dobField;
    private TextView contactNoField;
    private TextView addressField;
    private TextView classNameField;

    private ImageView organizationLogoImageField;
    private ImageView profileImageField;
    private ImageView organizationSignatureField;

    private ApiEndpoints apiEndpoints;
    /**
     * Caller's listener from setResultCallback; in this class it only ever receives
     * onResult(null), after a success alert is acknowledged.
     */
    private LoadListener resultListener;
    /**
     * Date of birth in the MDY form, set only by populateViews and sent as DOB on registration;
     * until the detail fetch succeeds it is null, and JSONObject.put with a null value leaves DOB
     * out of the request.
     */
    private String formattedDobMdyFormat;

    /**
     * Forces landscape while open. Every close path here (back key, onOkClicked, finishWithResult)
     * sets portrait again, so any new exit path must do the same.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The base dialog is discarded; the fragment returns the full-screen Holo dialog built
        // below instead.
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaManagerStudentApprovalsDialogView");
        dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps cannot close the card, so closing always goes through one of the paths that
        // reset orientation.
        dialog.setCanceledOnTouchOutside(false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        View rootView = View.inflate(getActivity(), R.layout.exe_org_selection_layout_view, null);
        dialog.setContentView(rootView);
        Bundle arguments = getArguments();
        if (arguments != null) {
            organizationInfo = (SchoolProfile3) arguments.getSerializable("OrganizationInfo");
            // newInstance stored this with putSerializable, and getString still returns it because
            // the stored object is a String.
            organizationCode = arguments.getString("OrganizationCode");
            studentRecord = (StudentRecord2) arguments.get("SelectedStudent");
            selectedClassInfo = (ClassDetails) arguments.getSerializable("SelectedClassInfo");
            // A missing student record shows an error, and the dialog closes as soon as it shows.
            if (studentRecord == null) {
                showError(getString(R.string.no_data_available));
                dialog.setOnShowListener(d -> dismissAndUnlockOrientation());
                // Returning here skips the key listener, view binding and fetch, so nothing is
                // bound for a missing record.
                return dialog;
            }
        }
        // Back key closes the dialog and restores portrait orientation
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAndUnlockOrientation();
                // Returning true consumes the key, so the dialog's own cancel does not run in
                // place of this close path.
                return true;
            }
            return false;
        });


        // Binding must come before the fetch, because the fetch reads apiEndpoints, which
        // bindViews sets, and its response fills the fields bound here.
        bindViews(rootView);


        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The detail request identifies the student by school code, class id, the parent's
            // contact number and the student's name, sent as one object inside an array.
            JSONObject requestObject = new JSONObject();
            JSONArray rootArray = new JSONArray();
            try {
                requestObject.put("SCHOOLCode", organizationCode);
                requestObject.put("Classname", selectedClassInfo.getId());
                requestObject.put("MobileNo", studentRecord.getPContactNo());
                requestObject.put("Name", studentRecord.getStudentName());
                rootArray.put(requestObject);

                // The request body wraps the JSON array under a single key
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("StuOC", rootArray.toString());
                // HashMap.toString renders the map as {StuOC=[...]}, and that text is parsed back
                // into the JSONObject sent as the body; a parse failure lands in the catch below.
                fetchStudentDetails(new JSONObject(requestMap.toString()));
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        } else {
            // Without a connection nothing is fetched, and the card keeps the layout's defaults.
            showMessage(getString(R.string.internet_fail));
        }

        return dialog;
    }

    /**
     * Shows the edit/finish row and hides the next button of the shared layout, wires the three
     * action buttons to onClick, and binds the fields populateViews fills. apiEndpoints is set
     * here too, so every request method depends on bindViews having run.
     */
    private void bindViews(View rootView) {
        rootView.findViewById(R.id.edit_or_finish_btn_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.next_btn_field).setVisibility(View.GONE);
        editButton = rootView.findViewById(R.id.edit_btn_field);
        editButton.setOnClickListener(this);
        rejectButton = rootView.findViewById(R.id.reject_btn_field);
        rejectButton.setOnClickListener(this);
        approveButton = rootView.findViewById(R.id.approved_btn_field);
        approveButton.setOnClickListener(this);


        studentNameField = rootView.findViewById(R.id.student_name_field);
        parentNameField = rootView.findViewById(R.id.father_name_field);
        classNameField = rootView.findViewById(R.id.class_name_field);
        dobField = rootView.findViewById(R.id.dob_field);
        contactNoField = rootView.findViewById(R.id.contact_no_field);
        organizationNameField = rootView.findViewById(R.id.organization_name_field);
        addressField = rootView.findViewById(R.id.address_field);
        profileImageField = rootView.findViewById(R.id.profile_image);
        organizationLogoImageField = rootView.findViewById(R.id.organization_logo_image_field);
        organizationAddressLineOneField = rootView.findViewById(R.id.organization_address_line_one_field);
        organizationAddressLineTwoField = rootView.findViewById(R.id.organization_address_line_two_field);
        organizationContactNoField = rootView.findViewById(R.id.organization_contact_no_field);
        organizationSignatureField = rootView.findViewById(R.id.signature_image_field);
        apiEndpoints = ApiEndpoints.getInstance(getActivity());
    }



    /**
     * Used by the back key, onOkClicked and the missing-record path. It resets portrait before
     * closing and does not notify the caller, unlike finishWithResult.
     */
    private void dismissAndUnlockOrientation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dismissDialog();
    }

    /**
     * Packs the four inputs into the arguments under the keys onCreateDialog reads; the model
     * types are Serializable, as putSerializable requires. Call setResultCallback on the result to
     * learn when an approval or rejection completes.
     */
    public static SchoolManagerStudentApprovalDialog newInstance(String organizationCode,
                                                                 ClassDetails selectedClassInfo,
                                                                 StudentRecord2 selectedStudent,SchoolProfile3 profile) {

        SchoolManagerStudentApprovalDialog dialog = new SchoolManagerStudentApprovalDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectedClassInfo", selectedClassInfo);
        bundle.putSerializable("OrganizationCode", organizationCode);
        bundle.putSerializable("SelectedStudent", selectedStudent);
        bundle.putSerializable("OrganizationInfo", profile);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Disables the action buttons, then opens a small comment dialog over the card. Cancel closes
     * it and re-enables the buttons. OK with a comment that is blank after trimming shows an error
     * and leaves both the comment dialog and the disabled buttons as they are. Otherwise the
     * trimmed comment goes to submitRejection.
     */
    private void showRejectDialog() {
        hideActionButtons();
        final Dialog rejectDialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        rejectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = View.inflate(getActivity(), R.layout.sa_manager_student_reject_view, null);
        rejectDialog.setContentView(rootView);
        final EditText rejectCommentsField = rootView.findViewById(R.id.reject_comments_field);
        Button cancelButton = rootView.findViewById(R.id.cancel_btn_field);
        Button okButton = rootView.findViewById(R.id.ok_btn_field);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectDialog.dismiss();
                showActionButtons();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rejectComment = rejectCommentsField.getText().toString().trim();
                if (TextUtils.isEmpty(rejectComment)) {
                    showError("Comments Cannot be empty");
                    return;
                }
                rejectDialog.dismiss();
                submitRejection(rejectComment);
            }
        });
        rejectDialog.show();
    }


    /**
     * Fills the card from studentRecord, selectedClassInfo and organizationInfo, and is called
     * only after a successful detail fetch. The name line joins the initial and the name with one
     * space.
     */
    private void populateViews() {
        studentNameField.setText(studentRecord.getStudentInitial() + " " + studentRecord.getStudentName());
        parentNameField.setText(studentRecord.getParentName());
        classNameField.setText(selectedClassInfo.getClassName());
        // The same millisecond string is formatted twice: the MDY form is kept for the
        // registration request, and the DMY form is displayed.
        formattedDobMdyFormat = CommonUtils.formatMillisStringMdy(studentRecord.getDob());
        dobField.setText(CommonUtils.formatMillisStringDmy(studentRecord.getDob()));
        contactNoField.setText(studentRecord.getPContactNo());
        addressField.setText(studentRecord.getPAddress());
        // Images are decoded only when present; a null photo, logo or signature leaves the
        // layout's default image.
        if (studentRecord.getStudentPhoto() != null) {
            Bitmap bitmap = CommonUtils.decodeProfileBitmap(studentRecord.getStudentPhoto());
            profileImageField.setImageBitmap(bitmap);
        }
        // Organization text fields are set only when non-empty, so blank values keep whatever the
        // layout shows.
        if (organizationInfo != null) {
            organizationNameField.setText(organizationInfo.getSchoolNameOnIdCard());
            if (organizationInfo.getLogo() != null) {
                Bitmap bitmap = CommonUtils.decodeProfileBitmap(organizationInfo.getLogo());
                organizationLogoImageField.setImageBitmap(bitmap);
            }
            if (!TextUtils.isEmpty(organizationInfo.getAddress1())) {
                organizationAddressLineOneField.setText(organizationInfo.getAddress1());
            }
            if (!TextUtils.isEmpty(organizationInfo.getAddress2())) {
                organizationAddressLineTwoField.setText(organizationInfo.getAddress2());
            }
            if (!TextUtils.isEmpty(organizationInfo.getContact())) {
                organizationContactNoField.setText(organizationInfo.getContact());
            }
            if (organizationInfo.getSignature() != null) {
                Bitmap bitmap = CommonUtils.decodeProfileBitmap(organizationInfo.getSignature());
                organizationSignatureField.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * First step of approval: sends the student's full registration to the code-generation
     * endpoint. Fields the card does not collect go as empty strings, and the class supplies its
     * name, level and id. On success, postSchoolApproval passes the rating triple on to
     * submitApproval. A JSON error or a missing connection shows an error and sends nothing.
     */
    private void submitStudentRegistration(final TripleHolder thirdClassInputsDetails) {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject objectPrimaryObject = new JSONObject();
            JSONArray rootArray = new JSONArray();
            try {
                objectPrimaryObject.put("StudentName", studentRecord.getStudentName());
                objectPrimaryObject.put("StudentInitial", studentRecord.getStudentInitial());
                objectPrimaryObject.put("Address", "");
                objectPrimaryObject.put("Designation", "");
                objectPrimaryObject.put("ContactNo", "");
                objectPrimaryObject.put("Email", "");
                objectPrimaryObject.put("OrganizationID", organizationCode);
                objectPrimaryObject.put("OrganisationCode", organizationCode);
                objectPrimaryObject.put("ClassName", selectedClassInfo.getClassName());
                objectPrimaryObject.put("ClassLevel", selectedClassInfo.getClassLevel());
                objectPrimaryObject.put("ClassId", selectedClassInfo.getId());
                objectPrimaryObject.put("ParentName", studentRecord.getParentName());
                objectPrimaryObject.put("PAddress", studentRecord.getPAddress());
                objectPrimaryObject.put("PDesignation", "");
                objectPrimaryObject.put("PContactNo", studentRecord.getPContactNo());
                objectPrimaryObject.put("RollNo", studentRecord.getRollNo());
                objectPrimaryObject.put("DOB", formattedDobMdyFormat);
                objectPrimaryObject.put("PEmail", "");
                objectPrimaryObject.put("CreatedOn", "");
                objectPrimaryObject.put("ModifiedBy", "");
                objectPrimaryObject.put("ModifiedOn", "");
                objectPrimaryObject.put("IsDeleted", "");
                String token = "";
                // The stored photo is decoded and re-encoded as JPEG, then as Base64 with DEFAULT
                // flags, which wraps lines. If decoding gives null, StudentPhoto is sent as an
                // empty string.
                Bitmap bitmap = CommonUtils.decodeProfileBitmap(studentRecord.getStudentPhoto());
                if (bitmap != null) {
                    byte[] imageByteArray = CommonUtils.bitmapToJpegBytes(bitmap);
                    token = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
                }
                objectPrimaryObject.put("StudentPhoto", token);
                rootArray.put(objectPrimaryObject);

                Map<String, String> requestParameters = new HashMap<>();
                // Same map-to-text-to-JSON wrapping as the detail request, this time under the key
                // SUCCODESenapathi.
                requestParameters.put("SUCCODESenapathi", rootArray.toString());
                postSchoolApproval(new JSONObject(requestParameters.toString()), thirdClassInputsDetails);
                // Returning skips showError below, which is reached only from the catch or the
                // offline branch.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showError(errorMessage);
    }


    /**
     * Builds the rejection body from the parent's contact number, the student's name and the
     * comment. It uses the same StuApp key as approval, but is posted to the rejection endpoint.
     * When offline, it re-enables the buttons showRejectDialog disabled before showing the error.
     */
    private void submitRejection(String comment) {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject objectPrimaryObject = new JSONObject();
            JSONArray rootArray = new JSONArray();
            try {
                objectPrimaryObject.put("ContactNo", studentRecord.getPContactNo());
                objectPrimaryObject.put("Name", studentRecord.getStudentName());
                objectPrimaryObject.put("Comment", comment);
                rootArray.put(objectPrimaryObject);
                Map<String, String> requestParameters = new HashMap<>();
                requestParameters.put("StuApp", rootArray.toString());
                postRejection(new JSONObject(requestParameters.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            showActionButtons();
            errorMessage = getString(R.string.internet_fail);
        }
        showError(errorMessage);
    }

    /**
     * Second approval step, run only after code generation reports success. postApproval
     * disables the buttons again before sending.
     */
    private void submitApproval(final TripleHolder thirdClassInputsDetails) {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject objectPrimaryObject = new JSONObject();
            JSONArray rootArray = new JSONArray();
            try {
                objectPrimaryObject.put("ContactNo", studentRecord.getPContactNo());
                objectPrimaryObject.put("Name", studentRecord.getStudentName());
                // The rating triple maps in order to PhotoQuality, WithinTime and FullDetails.
                objectPrimaryObject.put("PhotoQuality", thirdClassInputsDetails.getFirst());
                objectPrimaryObject.put("WithinTime", thirdClassInputsDetails.getSecond());
                objectPrimaryObject.put("FullDetails", thirdClassInputsDetails.getThird());
                rootArray.put(objectPrimaryObject);
                Map<String, String> requestParameters = new HashMap<>();
                requestParameters.put("StuApp", rootArray.toString());
                postApproval(new JSONObject(requestParameters.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showError(errorMessage);
    }

    /**
     * Loads the full student record. GetStuCompleteDetailsResult holds a JSON array as a string,
     * and its first element carries STATUS and VALUE. On success, VALUE is itself a stringified
     * array whose first object becomes the new studentRecord before populateViews runs; an empty
     * inner array changes nothing. A failed status shows VALUE, an empty status or empty outer
     * array shows the retry message, and parse errors show the exception text, all through
     * showMessage.
     */
    private void fetchStudentDetails(JSONObject object) {
        AppUtils.showLoadingDialog(getActivity());
        String url = apiEndpoints.GET_STU_COMPLETE_DETAILS;
        DebugLog.logInfo("Student approve info URL ", url);
        DebugLog.logInfo("Student approve info request ", object.toString());
        // Both callbacks close the loading dialog opened above before doing anything else.
        JsonObjectRequest approvalRequest = new JsonObjectRequest(Request.Method.POST, url, object, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student approve info Response ", response.toString());
                String webServiceResponse = response.getString("GetStuCompleteDetailsResult");
                JSONArray responseArray = new JSONArray(webServiceResponse);
                if (responseArray.length() > 0) {
                    JSONObject json = responseArray.getJSONObject(0);
                    String status = json.getString("STATUS");
                    if (!TextUtils.isEmpty(status)) {
                        String value = json.getString("VALUE");
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray array = new JSONArray(value);
                            if (array.length() > 0) {
                                JSONObject jsonObject = array.getJSONObject(0);
                                // Gson builds a new StudentRecord2 from the first object,
                                // replacing the record passed in the arguments.
                                studentRecord = new Gson().fromJson(jsonObject.toString(), StudentRecord2.class);
                                populateViews();
                            }
                        } else {
                            showMessage(value);
                        }
                    } else {
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                } else {
                    showMessage(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                DebugLog.logInfo("Student approve info Response exception ", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Student approve info Response error", error.toString());
            AppUtils.dismissLoadingDialog();
            // Errors are shown only while the fragment is attached, since getString needs a
            // context.
            if (getActivity() != null && isAdded()) {
                showError(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(approvalRequest);
    }

    /**
     * Posts the rejection; the buttons stay disabled until either callback re-enables them.
     * StuRejectResult is a plain string. A value equal to "success", ignoring case, shows the
     * success alert, which leads to finishWithResult. Any other non-empty text is shown as the
     * error itself, and an empty result shows the retry message.
     */
    private void postRejection(JSONObject object) {
        hideActionButtons();
        DebugLog.logInfo("student rejected request url : ", apiEndpoints.STUDENT_REJECTED);
        DebugLog.logInfo("student rejected request : ", object.toString());
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest approvalRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.STUDENT_REJECTED, object, response -> {
            AppUtils.dismissLoadingDialog();
            showActionButtons();
            try {
                DebugLog.logInfo("student rejected response", response.toString());
                String webServiceResponse = response.getString("StuRejectResult");
                if (!TextUtils.isEmpty(webServiceResponse)) {
                    if (webServiceResponse.equalsIgnoreCase("success")) {
                        showSuccessAlert("Student Rejected successfully");
                        return;
                    }
                } else {
                    webServiceResponse = getString(R.string.please_try_after_some_time);
                }
                showError(webServiceResponse);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            showActionButtons();
            if (getActivity() != null && isAdded()) {
                showError(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(approvalRequest);
    }

    /**
     * Second request of the approval chain. Success is judged by the key of the pair
     * CommonUtils.parseStatusResponse builds from StuApprovalResult. Any other key shows a fixed
     * failure message rather than the server's text.
     */
    private void postApproval(JSONObject object) {
        hideActionButtons();
        DebugLog.logInfo("student approved request : ", object.toString());
        DebugLog.logInfo("student approved request url: ", apiEndpoints.STUDENT_APPROVED);
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest approvalRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.STUDENT_APPROVED, object, response -> {
            AppUtils.dismissLoadingDialog();
            showActionButtons();
            try {
                DebugLog.logInfo("student approved response", response.toString());
                String webServiceResponse = response.getString("StuApprovalResult");
                if (CommonUtils.parseStatusResponse(getActivity(), webServiceResponse).getKey().equalsIgnoreCase("success")) {
                    showSuccessAlert("Student registered successfully.");
                } else {
                    showError("Student registered Failed");
                }
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            showActionButtons();
            if (getActivity() != null && isAdded()) {
                showError(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(approvalRequest);
    }

    /**
     * Posts the registration for code generation. StudentCodeGenerationSenapathiResult is a
     * stringified array. If its first element has STATUS "success", submitApproval runs with the
     * rating triple. Another non-empty STATUS shows its VALUE, and an empty STATUS or empty array
     * shows the retry message. Buttons are re-enabled on any response before submitApproval runs.
     */
    private void postSchoolApproval(JSONObject object, final TripleHolder thirdClassInputsDetails) {
        hideActionButtons();
        AppUtils.showLoadingDialog(getActivity());
        DebugLog.logInfo("School Manager student approval request : ", object.toString());
        DebugLog.logInfo("School Manager student approval request url: ", apiEndpoints.CODE_GEN_SENAPATHI);
        JsonObjectRequest approvalRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.CODE_GEN_SENAPATHI, object, response -> {
            AppUtils.dismissLoadingDialog();
            showActionButtons();
            try {
                DebugLog.logInfo("School Manager student approval response", response.toString());
                String webServiceResponse = response.getString("StudentCodeGenerationSenapathiResult");
                JSONArray resultArray = new JSONArray(webServiceResponse);
                if (resultArray.length() > 0) {
                    JSONObject jsonObject = resultArray.getJSONObject(0);
                    String status = jsonObject.getString("STATUS");
                    if (!TextUtils.isEmpty(status)) {
                        String value = jsonObject.getString("VALUE");
                        if (status.equalsIgnoreCase("success")) {
                            submitApproval(thirdClassInputsDetails);
                        } else {
                            showError(value);
                        }
                        // Returning here means the retry message below is reached only for an
                        // empty STATUS or an empty array.
                        return;
                    }
                    webServiceResponse = getString(R.string.please_try_after_some_time);
                } else {
                    webServiceResponse = getString(R.string.please_try_after_some_time);
                }
                showError(webServiceResponse);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            showActionButtons();
            if (getActivity() != null && isAdded()) {
                showError(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(approvalRequest);
    }

    /**
     * Approve opens the rating dialog and sends nothing itself; the request chain starts only when
     * that dialog returns a TripleHolder to onResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approved_btn_field:
                showRatingDialog();
                break;
            case R.id.edit_btn_field:
                openEditDialog();
                break;
            case R.id.reject_btn_field:
                showRejectDialog();
                break;
        }
    }

    /**
     * Shows an OK dialog with this fragment as its LoadListener, whereas showError passes no
     * listener. Both are skipped when the activity is gone or finishing.
     */
    private void showMessage(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), message, this);
        }
    }

    private void showError(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), message);
        }
    }

    /**
     * If no listener is set, finishWithResult still closes the card but notifies no one.
     */
    public void setResultCallback(LoadListener resultCallback) {
        this.resultListener = resultCallback;
    }

    /**
     * LoadListener callback; closes the card and restores portrait.
     */
    @Override
    public void onOkClicked() {
        dismissAndUnlockOrientation();
    }

    /**
     * Receives the rating dialog's result. Null and any type other than TripleHolder are ignored;
     * a TripleHolder starts registration.
     */
    @Override
    public void onResult(Object data) {
        if (data == null) {
            return;
        }
        if (data instanceof TripleHolder) {
            TripleHolder thirdClassInputsDetails = (TripleHolder) data;
            submitStudentRegistration(thirdClassInputsDetails);
        }
    }

    /**
     * Opens the edit dialog over this one with the current record, which after a successful fetch
     * is the server's copy.
     */
    private void openEditDialog() {
        DialogFragment editDialog = StudentEditDialog.newInstance(selectedClassInfo, studentRecord, organizationInfo, organizationCode);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (!getActivity().isFinishing()) {
            editDialog.show(fragmentTransaction, "Edit Student");
        }
    }

    /**
     * While disabled, the buttons cannot start another approval, rejection or edit;
     * showActionButtons reverses this.
     */
    private void hideActionButtons() {
        AppUtils.disableView(editButton);
        AppUtils.disableView(rejectButton);
        AppUtils.disableView(approveButton);
    }

    private void showActionButtons() {
        AppUtils.enableView(editButton);
        AppUtils.enableView(rejectButton);
        AppUtils.enableView(approveButton);
    }


    /**
     * The isShowing check lets several close paths call this without dismissing twice.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the card, reports completion to the caller with onResult(null), and restores
     * portrait. It is called only from the success alert's OK button.
     */
    private void finishWithResult() {
        dismissDialog();
        if (resultListener != null) {
            resultListener.onResult(null);
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Shown through the activity's fragment manager with this fragment as listener, so the rating
     * comes back through onResult.
     */
    private void showRatingDialog() {
        RatingDialogFragment ratingDialog = RatingDialogFragment.newInstance();
        ratingDialog.setListener(this);
        if (!getActivity().isFinishing()) {
            ratingDialog.show(getActivity().getFragmentManager(), "Rating Pop up");
        }
    }

    /**
     * The alert cannot be cancelled, so OK is its only way out and always leads to
     * finishWithResult. If the activity is finishing, the alert is not shown and finishWithResult
     * does not run.
     */
    private void showSuccessAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.dialog_message));
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishWithResult();
            }
        });
        if (!getActivity().isFinishing()) {
            alert.show();
        }
    }
}
