/*
 * Shows a staff member's certification progress for one level and lets them apply once the video
 * classes are done. onCreate reads the staff code, signature bytes, class totals and level from
 * the intent and posts a StaffCount request. Its reply fills the completed counts and, on success,
 * triggers a CertificatePending request whose Status decides what updateCountsView shows. The
 * requests run in a chain, and all three, including the submit call wired to the button, post to
 * teacherCertificationUrl and differ only in the body. Load failures go through showError and
 * close the screen, while submit failures use an alert not tied to onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCertificationCompletionStatusView extends AppCompatActivity implements LoadListener {

    /**
     * Totals come from the intent extras; getInt yields 0 when an extra is absent.
     */
    private int totalVideoClasses = 0;
    private int totalTheoryClasses = 0;
    /**
     * -1 marks a count not yet received; updateCountsView treats a video count still at -1 as no
     * data and closes the screen.
     */
    private int completedVideoClasses = -1;
    private int completedTheoryClasses = -1;
    private int levelId;
    /**
     * Defaults to "0", the value updateCountsView reads as no pending application, and keeps it
     * when the status reply has no rows.
     */
    private String certificationStatus = "0";
    private String uniqueCode;

    @BindView(R.id.total_video_classes_field)
    TextView mTotalVideoClassesField;
    @BindView(R.id.total_theory_classes_field)
    TextView mTotalTheoryClassesField;
    @BindView(R.id.completed_video_classes_field)
    TextView mCompletedVideoClassesField;
    @BindView(R.id.completed_theory_classes_field)
    TextView mCompletedTheoryClassesField;
    @BindView(R.id.course_completion_note_field)
    TextView mNoteField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    private ApiEndpoints apiConfig;
    /**
     * Signature bytes from the StaffSignature extra, sent Base64-encoded as Photo on submit.
     */
    private byte[] staffSignature;

    private void initViews() {

        // Must run after ButterKnife.bind, since mSubmitBtnField is null until then.
        apiConfig = ApiEndpoints.getInstance(this);

        // Submit's only click wiring; the generated binder attaches no listeners.
        mSubmitBtnField.setOnClickListener(view -> submitSelected());
    }

    private void fetchStaffCounts(JSONObject param) {

        DebugLog.logInfo("get teacher certification count URL ", apiConfig.teacherCertificationUrl);
        DebugLog.logInfo("get teacher certification count request ", param.toString());
        // Shown here and dismissed first in each callback; the status request that follows shows
        // its own.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                apiConfig.teacherCertificationUrl, param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();
                        try {

                            DebugLog.logInfo("get teacher certification count Response ", response.toString());
                            // optString gives an empty string when the key is missing, leaving the
                            // outcome to parseStatusResponse.
                            String result = response.optString("TeacherCertificationProgramResult");
                            NamedValue keyValue = CommonUtils.parseStatusResponse(SaCertificationCompletionStatusView.this, result);

                            if (keyValue.getKey().equalsIgnoreCase("success")) {

                                // On success the value is read as JSON array text; each row
                                // carries a ClassId and a StaffCount.
                                JSONArray details = new JSONArray((String) keyValue.getValue());

                                if (details.length() > 0) {

                                    for (int i = 0; i < details.length(); i++) {

                                        JSONObject object = details.getJSONObject(i);
                                        int classId = object.optInt("ClassId");
                                        // ClassId 1 fills the video count and 2 the theory count;
                                        // other ids are ignored, and a missing row leaves its
                                        // count at -1. For example, rows {ClassId:1,StaffCount:10}
                                        // and {ClassId:2,StaffCount:4} give 10 completed video and
                                        // 4 completed theory classes.
                                        if (classId == 1) {
                                            completedVideoClasses = object.optInt("StaffCount");
                                        } else if (classId == 2) {
                                            completedTheoryClasses = object.optInt("StaffCount");
                                        }
                                    }
                                }
                                // The status request goes out only after the counts are parsed, so
                                // updateCountsView sees this reply's counts; it is sent even for
                                // an empty array, leaving both counts at -1.
                                fetchCertificationStatus();

                            } else {
                                showError(getString(R.string.please_try_after_some_time));
                            }

                        } catch (Exception ex) {
                            DebugLog.logDebug("get teacher certification count Response Exception",
                                    ex.getMessage());
                            // Parse failures, including a value that is not array text, close the
                            // screen through the OK dialog.
                            showError(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // ErrorMessages turns the Volley error into display text.
                String errorMessage = ErrorMessages.getErrorMessage(volleyError,
                        SaCertificationCompletionStatusView.this);
                DebugLog.logDebug("get teacher certification Response error",
                        errorMessage);
                AppUtils.dismissLoadingDialog();

                showError(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void fetchCertificationStatus() {

        // Offline here closes the screen via showError, even though the counts request has already
        // succeeded.
        if (NetworkUtils.isNetworkAvailable(this)) {

            try {
                JSONArray certificationArray = new JSONArray();
                JSONObject certObj = new JSONObject();
                certObj.put("Mode", "CertificatePending");
                certObj.put("StaffId", uniqueCode);
                certObj.put("LevelId", levelId);
                certificationArray.put(certObj);

                // This local map shadows the String field certificationStatus; the field is set
                // only in sendStatusRequest.
                HashMap<String, String> certificationStatus = new HashMap<>();
                certificationStatus.put("TeacherCertificationProgram", certificationArray.toString());

                // The map's toString text, Key=[...], parses back into an object whose
                // TeacherCertificationProgram value is the array itself, e.g.
                // {"TeacherCertificationProgram":[{"Mode":"CertificatePending",...}]}.
                JSONObject certificationStatusObj = new JSONObject(certificationStatus.toString());
                sendStatusRequest(certificationStatusObj);

            } catch (Exception e) {
                // A failure here is only logged; the loading dialog is already closed and no
                // message appears.
                DebugLog.logInfo("Exception", e.getMessage());
            }

        } else {
            showError(getString(R.string.internet_fail));
        }

    }

    private void sendStatusRequest(JSONObject param) {

        DebugLog.logInfo("get teacher certification status URL ", apiConfig.teacherCertificationUrl);
        DebugLog.logInfo("get teacher certification count request ", param.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                apiConfig.teacherCertificationUrl, param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();
                        try {

                            DebugLog.logInfo("get teacher certification status Response ", response.toString());
                            // Same parse as the count reply: a status key and, on success, JSON
                            // array text.
                            String result = response.optString("TeacherCertificationProgramResult");
                            NamedValue keyValue = CommonUtils.parseStatusResponse(SaCertificationCompletionStatusView.this, result);
                            if (keyValue.getKey().equalsIgnoreCase("success")) {

                                JSONArray details = new JSONArray((String) keyValue.getValue());
                                if (details.length() > 0) {

                                    // Only the first row's Status is used; getString throws if
                                    // that row lacks Status, and the catch turns this into a
                                    // closing dialog.
                                    JSONObject object = details.getJSONObject(0);
                                    certificationStatus = object.getString("Status");

                                }
                                // Called on success even with an empty array, in which case the
                                // default "0" status applies.
                                updateCountsView();
                            } else {
                                // A non-success status closes the screen via showError.
                                showError(getString(R.string.please_try_after_some_time));
                            }

                        } catch (Exception ex) {
                            DebugLog.logDebug("get teacher certification status Response Exception",
                                    ex.getMessage());
                            showError(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                String errorMessage = ErrorMessages.getErrorMessage(volleyError,
                        SaCertificationCompletionStatusView.this);
                DebugLog.logDebug("get teacher certification status Response error",
                        errorMessage);
                AppUtils.dismissLoadingDialog();

                showError(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * OK dialog with this activity as listener. onOkClicked finishes it, so every load error closes
     * the screen. The isFinishing check skips dialogs on a closing activity.
     */
    private void showError(String message) {

        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Alert without this activity as listener, so dismissing it does not run onOkClicked; all
     * submit failures use it.
     */
    private void showSubmitError(String message) {

        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showSuccessMessage(String message) {

        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, message, this);
        }
    }

    private void submitSelected() {

        if (NetworkUtils.isNetworkAvailable(this)) {

            try {
                JSONArray certificationArray = new JSONArray();
                JSONObject certObj = new JSONObject();
                certObj.put("StaffId", uniqueCode);
                certObj.put("RoleId", "3");
                certObj.put("CreatedBy", uniqueCode);
                // Mode is numeric here, while the two load requests send it as a string name.
                certObj.put("Mode", 8);
                certObj.put("CertifiationStatus", 1);
                certObj.put("LevelId", levelId);
                // The signature bytes from the intent are sent Base64-encoded in this field.
                certObj.put("Photo", CommonUtils.encodeBytesBase64(staffSignature));
                certificationArray.put(certObj);

                HashMap<String, String> certificationStatus = new HashMap<>();
                certificationStatus.put("TeacherCertificationProgram", certificationArray.toString());

                JSONObject certificationStatusObj = new JSONObject(certificationStatus.toString());
                sendSubmission(certificationStatusObj);

            } catch (Exception e) {
                // Build failures are only logged; no dialog tells the user the submit did not go
                // out.
                DebugLog.logInfo("Exception", e.getMessage());
            }

        } else {
            showSubmitError(getString(R.string.internet_fail));
        }

    }

    private void sendSubmission(JSONObject param) {

        DebugLog.logInfo("submit staff certification completion URL ", apiConfig.teacherCertificationUrl);
        DebugLog.logInfo("submit staff certification completion  request ", param.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                apiConfig.teacherCertificationUrl, param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();
                        try {

                            DebugLog.logInfo("submit staff certification completion  Response ", response.toString());
                            String result = response.optString("TeacherCertificationProgramResult");

                            NamedValue keyValue = CommonUtils.parseStatusResponse(SaCertificationCompletionStatusView.this, result);
                            if (keyValue.getKey().equalsIgnoreCase("success")) {

                                // Fixed text, not a string resource, shown in the success dialog.
                                String message = "We received your request. Please wait for some time inorder to review your Certification Process";
                                showSuccessMessage(message);

                            } else {
                                // Uses the alert rather than showError, so this path does not go
                                // through onOkClicked.
                                showSubmitError(getString(R.string.please_try_after_some_time));
                            }

                        } catch (Exception ex) {
                            DebugLog.logDebug("submit staff certification completion Response Exception",
                                    ex.getMessage());
                            showSubmitError(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                String errorMessage = ErrorMessages.getErrorMessage(volleyError,
                        SaCertificationCompletionStatusView.this);
                DebugLog.logDebug("submit staff certification completion  Response error",
                        errorMessage);
                AppUtils.dismissLoadingDialog();

                showSubmitError(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(request);

    }

    private void updateCountsView() {

        String message;
        // Any status other than "0" leads to the already-applied message and, through showError,
        // closes the screen.
        if (certificationStatus.equalsIgnoreCase("0")) {

            //Status 0 means there is no pending certification application for the Staff
            //w.r.t selected level id.
            if (completedVideoClasses != -1) {

                // Reached only when the video count arrived; the theory count is shown as held, -1
                // if its row was missing.
                mTotalVideoClassesField.setText("" + totalVideoClasses);
                mTotalTheoryClassesField.setText("" + totalTheoryClasses);
                mCompletedVideoClassesField.setText("" + completedVideoClasses);
                mCompletedTheoryClassesField.setText("" + completedTheoryClasses);

                // Only video classes decide eligibility: totals 12 and completed 12 give 0, which
                // hides the note and enables submit; completed 10 gives 2, and both views stay as
                // the layout set them.
                int pendingVClasses = (totalVideoClasses + 0) - (completedVideoClasses + 0);
                if (pendingVClasses == 0) {
                    mNoteField.setVisibility(View.GONE);
                    AppUtils.enableView(mSubmitBtnField);
                }

                // Returns so the error dialog below is skipped once the counts are shown.
                return;
            }
            message = getString(R.string.no_information_available);
        } else {
            message = "You already applied for certification to these Level";
        }

        showError(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_certification_completion_status_view);

        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaCertificationCompletionStatusView");

        initViews();

        Bundle bundle = getIntent().getExtras();
        // Without extras the staff code stays null and the level and totals stay 0, yet the count
        // request is still sent.
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            staffSignature = bundle.getByteArray("StaffSignature");
            totalVideoClasses = bundle.getInt("TotalVideosClasses");
            totalTheoryClasses = bundle.getInt("TotalTheoryClasses");
            levelId = bundle.getInt("SelectedLevelID");
        }

        if (NetworkUtils.isNetworkAvailable(this)) {

            try {
                JSONArray certificationArray = new JSONArray();
                JSONObject certObj = new JSONObject();
                // This first request of the chain carries Mode StaffCount; fetchStaffCounts posts
                // it and reads the counts from the reply.
                certObj.put("Mode", "StaffCount");
                certObj.put("RoleId", "3");
                certObj.put("StaffId", uniqueCode);
                certObj.put("LevelId", levelId);
                certificationArray.put(certObj);

                HashMap<String, String> certificationCount = new HashMap<>();
                certificationCount.put("TeacherCertificationProgram", certificationArray.toString());

                JSONObject certificationCountObj = new JSONObject(certificationCount.toString());
                fetchStaffCounts(certificationCountObj);

            } catch (Exception e) {
                // If building the body fails, nothing is sent and no message is shown.
                DebugLog.logInfo("Exception", e.getMessage());
            }

        } else {
            showError(getString(R.string.internet_fail));
        }

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {

        // Null, or any value other than the string success_message compared case-insensitively, is
        // ignored.
        if (result == null)
            return;

        if (result instanceof String) {

            String strResult = (String) result;
            if (!TextUtils.isEmpty(strResult) && strResult.equalsIgnoreCase("success_message")) {
                openTeacherCertifications();
            }
        }
    }

    private void openTeacherCertifications() {

        Intent intent = new Intent(this, TeacherCertificationsView.class);
        // CLEAR_TOP closes the activities above an existing TeacherCertificationsView in the task,
        // this screen included, instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("UniqueCode", uniqueCode);

        // The scene transition is used only above LOLLIPOP, that is from API 22; older devices get
        // a plain start.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        else
            startActivity(intent);

    }
}
