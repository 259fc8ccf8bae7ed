/*
 * Shows how many video and theory classes a staff member has completed against the totals passed
 * in by the previous screen, and lets them submit a certification request with their signature.
 * onCreate reads the extras and posts a StaffCount query. Its response fills the completed counts
 * and calls checkCertificationStatus, which posts a CertificatePending query whose response sets
 * status and calls populateCounts. The submit button, wired in setupViews, posts a request
 * carrying the Base64-encoded signature to the same teacherCertificationUrl. Each step depends on
 * the previous response having stored its results in the shared fields, and dialogs report back
 * through the LoadListener callbacks.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so dialogs shown with this activity as listener can call back
 * onOkClicked, which finishes the screen, and onResult, which can open the certifications list.
 */
public class ExecutiveCertificationCompletionStatusView extends AppCompatActivity implements LoadListener {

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

    private String uniqueCode;
    private int levelId;
    private ApiEndpoints apiConfig;
    /**
     * Totals come from the intent extras and stay 0 when the extras are absent.
     */
    private int totalVideoClasses = 0, totalTheoryClasses = 0;
    /**
     * -1 marks a completed count that no StaffCount response has set yet; populateCounts tests the
     * video one to decide whether any information arrived.
     */
    private int completedVideoCount = -1, completedTheoryCount = -1;
    /**
     * Signature image bytes handed over by the previous screen and sent only on submit.
     */
    private byte[] staffSignature;
    /**
     * Defaults to "0", the value populateCounts treats as not yet applied, and is replaced by the
     * Status of the first row of the CertificatePending response.
     */
    private String status = "0";

    /**
     * Posts the StaffCount query and, on success, copies each row's StaffCount into the completed
     * video count for ClassId 1 or the completed theory count for ClassId 2, then chains into the
     * status check. Rows with any other ClassId are ignored, and a count stays -1 if no row
     * carries its ClassId. The loading dialog shown here is dismissed in both the success and the
     * error callback.
     */
    private void fetchStaffCount(JSONObject postData) {

        DebugLog.logInfo("get teacher certification count URL ", apiConfig.teacherCertificationUrl);
        DebugLog.logInfo("get teacher certification count request ", postData.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.teacherCertificationUrl, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("get teacher certification count Response ", jsonResponse.toString());

                    String response1 = jsonResponse.optString("TeacherCertificationProgramResult");
                    NamedValue response = CommonUtils.parseStatusResponse(ExecutiveCertificationCompletionStatusView.this, response1);

                    if (response.getKey().equalsIgnoreCase("success")) {
                        String responseMessage = (String) response.getValue();
                        // The success value is a JSON array in string form; a malformed one throws
                        // and lands in the catch below, which shows the exception message.
                        JSONArray jsonArray = new JSONArray(responseMessage);

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // optInt returns 0 when ClassId is missing, so such rows match
                                // neither branch.
                                int classId = object.optInt("ClassId");

                                // Example: rows [{ClassId:1, StaffCount:12}, {ClassId:2,
                                // StaffCount:5}] leave completedVideoCount at 12 and
                                // completedTheoryCount at 5; a repeated ClassId keeps the last
                                // row's value.
                                if (classId == 1) {
                                    completedVideoCount = object.optInt("StaffCount");
                                } else if (classId == 2) {
                                    completedTheoryCount = object.optInt("StaffCount");
                                }
                            }
                        }

                        // Called even for an empty array, so the status check still runs, and
                        // populateCounts later reports no information because the video count is
                        // still -1.
                        checkCertificationStatus();
                    } else {
                        // showDialogMessage passes this activity as listener, whose onOkClicked
                        // finishes the screen once the message is acknowledged.
                        showDialogMessage(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logDebug("get teacher certification count Response Exception", e.getMessage());
                    showDialogMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String rError = ErrorMessages.getErrorMessage(error, ExecutiveCertificationCompletionStatusView.this);

                DebugLog.logDebug("get teacher certification Response error", rError);
                AppUtils.dismissLoadingDialog();
                // The loading dialog opened in fetchStaffCount must be dismissed here as well,
                // since the success callback does not run on error.
                showDialogMessage(rError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The request runs asynchronously on the application-wide queue, so the method returns
        // before either callback fires.
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Second step of the startup chain: asks the server, through a CertificatePending query for
     * this staff id and level, whether a certification request already exists. Without network it
     * shows the internet-failure dialog and stops, leaving the counts unshown.
     */
    private void checkCertificationStatus() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", "CertificatePending");
                jsonObject.put("StaffId", uniqueCode);
                jsonObject.put("LevelId", levelId);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("TeacherCertificationProgram", jsonArray.toString());

                // The body object is built by parsing the map's string form, which puts the
                // one-element array under the single key TeacherCertificationProgram.
                JSONObject parameters = new JSONObject(params.toString());
                fetchCertificationStatus(parameters);
            } catch (Exception e) {
                DebugLog.logInfo("Exception", e.getMessage());
            }
        } else {
            showDialogMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the CertificatePending query; on success it stores the Status of the first returned
     * row, or keeps the current status when the array is empty, and then calls populateCounts.
     */
    private void fetchCertificationStatus(JSONObject postData) {

        DebugLog.logInfo("get teacher certification status URL ", apiConfig.teacherCertificationUrl);
        DebugLog.logInfo("get teacher certification count request ", postData.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.teacherCertificationUrl, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("get teacher certification status Response ", jsonResponse.toString());

                    String response1 = jsonResponse.optString("TeacherCertificationProgramResult");
                    NamedValue response = CommonUtils.parseStatusResponse(ExecutiveCertificationCompletionStatusView.this, response1);

                    if (response.getKey().equalsIgnoreCase("success")) {
                        String responseMessage = (String) response.getValue();
                        JSONArray jsonArray = new JSONArray(responseMessage);

                        if (jsonArray.length() > 0) {
                            JSONObject object = jsonArray.getJSONObject(0);
                            // getString throws if the first row has no Status; the catch below
                            // turns that into a dialog, and populateCounts is skipped.
                            status = object.getString("Status");
                        }

                        // Runs only after both responses have been handled, so populateCounts sees
                        // the completed counts and the status together.
                        populateCounts();
                    } else {
                        showDialogMessage(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logDebug("get teacher certification status Response Exception", e.getMessage());
                    showDialogMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String rError = ErrorMessages.getErrorMessage(error, ExecutiveCertificationCompletionStatusView.this);

                DebugLog.logDebug("get teacher certification status Response error", rError);
                AppUtils.dismissLoadingDialog();
                showDialogMessage(rError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Returns to the certifications list and is reached from onResult after the success dialog.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that activity in the task forward and
     * closes the activities above it, including this one.
     */
    private void openCertificationsView() {
        Intent intent = new Intent(this, ExecutiveCertificationsView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("UniqueCode", uniqueCode);

        // The check is strictly above LOLLIPOP (API 21), so API 21 takes the plain start.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Bundle bndlAnimation = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
            startActivity(intent, bndlAnimation);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Must run before any request is posted because all three request methods read
     * apiConfig.teacherCertificationUrl; onCreate calls it before the startup query.
     */
    private void setupViews() {
        apiConfig = ApiEndpoints.getInstance(this);

        mSubmitBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelected();
            }
        });
    }

    /**
     * All three dialog helpers do nothing once the activity is finishing, so late network
     * callbacks never show a dialog over a closing screen.
     */
    private void showDialogMessage(String msg) {
        if (!isFinishing())
            DialogUtils.showOkDialog(this, msg, this);
    }

    /**
     * Alerts are shown without a listener, so unlike showDialogMessage they leave the screen open
     * for another submit attempt.
     */
    private void showErrorMessage(String msg) {
        if (!isFinishing())
            DialogUtils.showAlert(this, msg);
    }

    /**
     * Passing this activity as listener lets the success dialog report back through onResult.
     */
    private void showSuccessMessage(String msg) {
        if (!isFinishing())
            DialogUtils.showSuccessDialog(this, msg, this);
    }

    /**
     * Posts the completion request built by submitSelected. Success shows the confirmation dialog;
     * any failure, including a non-success status, shows an alert that keeps the user on this
     * screen.
     */
    private void submitCertificationCompletion(JSONObject postData) {

        DebugLog.logInfo("submit staff certification completion URL ", apiConfig.teacherCertificationUrl);
        DebugLog.logInfo("submit staff certification completion  request ", postData.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.teacherCertificationUrl, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("submit staff certification completion  Response ", jsonResponse.toString());

                    String response1 = jsonResponse.optString("TeacherCertificationProgramResult");
                    NamedValue response = CommonUtils.parseStatusResponse(ExecutiveCertificationCompletionStatusView.this, response1);

                    if (response.getKey().equalsIgnoreCase("success")) {
                        showSuccessMessage("We received your request. Please wait for some time inorder to review your Certification Process");
                    } else {
                        showErrorMessage(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logDebug("submit staff certification completion Response Exception", e.getMessage());
                    showErrorMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String rError = ErrorMessages.getErrorMessage(error, ExecutiveCertificationCompletionStatusView.this);

                DebugLog.logDebug("submit staff certification completion  Response error", rError);
                AppUtils.dismissLoadingDialog();
                showErrorMessage(rError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Fills the four count fields only when status is "0" and a video count arrived. Any other
     * status means a request was already filed and shows a dialog that closes the screen on
     * acknowledgement.
     */
    private void populateCounts() {
        if (status.equalsIgnoreCase("0")) {
            if (completedVideoCount != -1) {
                mTotalVideoClassesField.setText(String.valueOf(totalVideoClasses));
                mTotalTheoryClassesField.setText(String.valueOf(totalTheoryClasses));
                mCompletedVideoClassesField.setText(String.valueOf(completedVideoCount));
                mCompletedTheoryClassesField.setText(String.valueOf(completedTheoryCount));

                // Example: 20 total video classes with 20 completed gives 0 pending, which hides
                // the note and enables submit; with 18 completed, 2 remain and the button stays as
                // the layout set it. Theory counts are shown but do not affect this check.
                int pendingVideoClasses = totalVideoClasses - completedVideoCount;
                if (pendingVideoClasses == 0) {
                    mNoteField.setVisibility(View.GONE);

                    AppUtils.enableView(mSubmitBtnField);
                }
            } else {
                showDialogMessage(getString(R.string.no_information_available));
            }
        } else {
            showDialogMessage("You already applied for certification to these Level");
        }
    }

    /**
     * Builds the completion request for this staff id and level, with the signature bytes
     * Base64-encoded into Photo, and hands it to submitCertificationCompletion. Without network it
     * shows an alert and sends nothing; a JSON failure is only logged.
     */
    private void submitSelected() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("StaffId", uniqueCode);
                jsonObject.put("RoleId", "14");
                jsonObject.put("CreatedBy", uniqueCode);
                jsonObject.put("Mode", 8);
                jsonObject.put("CertifiationStatus", 1);
                jsonObject.put("LevelId", levelId);
                jsonObject.put("Photo", CommonUtils.encodeBytesBase64(staffSignature));

                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("TeacherCertificationProgram", jsonArray.toString());

                JSONObject parameters = new JSONObject(params.toString());
                submitCertificationCompletion(parameters);
            } catch (Exception e) {
                DebugLog.logInfo("Exception", e.getMessage());
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Invoked for dialogs shown through showDialogMessage, so an error or already-applied message
     * ends the screen.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Only the string tag success_message acts; null, other tags and non-string data are ignored.
     */
    @Override
    public void onResult(Object data) {
        if (data == null)
            return;

        if (data instanceof String) {
            String tag = (String) data;

            if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase("success_message")) {
                openCertificationsView();
            }
        }
    }

    /**
     * Order matters: the layout is set and bound before setupViews wires the button, and the
     * extras are read before the StaffCount query because the query carries uniqueCode and
     * levelId. Missing extras leave uniqueCode null, levelId 0 and both totals 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.executive_certification_completion_status_view);

        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "ExecutiveCertificationCompletionStatusView");
        setupViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            staffSignature = bundle.getByteArray("StaffSignature");
            totalVideoClasses = bundle.getInt("TotalVideosClasses");
            totalTheoryClasses = bundle.getInt("TotalTheoryClasses");
            levelId = bundle.getInt("SelectedLevelID");
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", "StaffCount");
                jsonObject.put("RoleId", "14");
                jsonObject.put("StaffId", uniqueCode);
                jsonObject.put("LevelId", levelId);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("TeacherCertificationProgram", jsonArray.toString());

                JSONObject parameters = new JSONObject(params.toString());
                fetchStaffCount(parameters);
            } catch (Exception e) {
                DebugLog.logInfo("Exception", e.getMessage());
            }
        } else {
            showDialogMessage(getString(R.string.internet_fail));
        }
    }
}
