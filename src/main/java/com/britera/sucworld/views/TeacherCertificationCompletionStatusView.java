/*
 * Shows a teacher's video and theory class progress for one certification level and lets them
 * apply for certification once every video class is done. onCreate reads the staff code, signature
 * bytes, totals and level from the extras and posts a StaffCount query. A successful answer fills
 * the completed counts and chains into loadCertificationStatus, whose answer sets
 * certificationStatus and calls updateCertificationViews. All three requests go to
 * teacherCertificationUrl and read the TeacherCertificationProgramResult field, parsed by
 * CommonUtils.parseStatusResponse. Submitting posts the level, the status and the Base64
 * signature, and a "success_message" result then leads to TeacherCertificationsView.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
 * Serves as the LoadListener for its own dialogs: onOkClicked finishes the screen and onResult
 * handles the success dialog.
 */
public class TeacherCertificationCompletionStatusView extends android.support.v7.app.AppCompatActivity implements LoadListener {


    /**
     * Filled by ButterKnife.bind in onCreate, so these fields are null until then; they are not
     * private because the binder in this package assigns them directly.
     */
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
    /**
     * Signature image bytes from the StaffSignature extra; they are read only when the application
     * is submitted.
     */
    private byte[] signature;
    /**
     * Totals come from the extras, and Bundle.getInt yields 0 when a key is missing.
     */
    private int totalVideoClasses = 0;
    private int totalTheoryClasses = 0;
    /**
     * -1 means no record with ClassId 1, or ClassId 2 for the theory count, has arrived;
     * updateCertificationViews tests for it.
     */
    private int completedVideoClasses = -1;
    private int completedTheoryClasses = -1;
    private ApiEndpoints session;
    /**
     * Stays "0" unless the status response has a first record, and "0" is the only value that lets
     * the progress be shown.
     */
    private String certificationStatus = "0";
    /**
     * Sent with every request; 0 when the SelectedLevelID extra is absent.
     */
    private int levelId;


    /**
     * First request of the chain. Only a success key continues to loadCertificationStatus; a
     * failure key, a thrown exception or a network error each end in showAlert, the dialog wired
     * to onOkClicked.
     */
    private void loadStaffCount(JSONObject json) {
        DebugLog.logInfo("get teacher certification count URL ", session.teacherCertificationUrl);
        DebugLog.logInfo("get teacher certification count request ", json.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, session.teacherCertificationUrl, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get teacher certification count Response ", response.toString());
                    String responseValue = response.optString("TeacherCertificationProgramResult");
                    NamedValue val = CommonUtils.parseStatusResponse(TeacherCertificationCompletionStatusView.this, responseValue);
                    if (val.getKey().equalsIgnoreCase("success")) {
                        String data = (String) val.getValue();
                        JSONArray jsonArray = new JSONArray(data);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Records are matched by ClassId: 1 feeds the video count, 2 the
                                // theory count, and any other id is ignored; a repeated id
                                // overwrites, so the last one wins. Example:
                                // [{"ClassId":1,"StaffCount":8}] sets the video count to 8 and
                                // leaves theory at -1.
                                int classId = object.optInt("ClassId");
                                if (classId == 1) {
                                    completedVideoClasses = object.optInt("StaffCount");
                                } else if (classId == 2) {
                                    completedTheoryClasses = object.optInt("StaffCount");
                                }
                            }
                        }
                        // Runs for an empty array too, leaving both counts at -1.
                        loadCertificationStatus();
                    } else {
                        showAlert(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logDebug("get teacher certification count Response Exception", e.getMessage());
                    showAlert(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = ErrorMessages.getErrorMessage(error, TeacherCertificationCompletionStatusView.this);
                DebugLog.logDebug("get teacher certification Response error", message);
                AppUtils.dismissLoadingDialog();
                showAlert(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Built like the StaffCount query but with Mode CertificatePending and no RoleId; an exception
     * while building is only logged, so no dialog appears in that case.
     */
    private void loadCertificationStatus() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray paramArray = new JSONArray();
                JSONObject param = new JSONObject();
                param.put("Mode", "CertificatePending");
                param.put("StaffId", uniqueCode);
                param.put("LevelId", levelId);
                paramArray.put(param);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("TeacherCertificationProgram", paramArray.toString());
                // the map's string form is lenient JSON that JSONObject accepts
                JSONObject obj = new JSONObject(parameters.toString());
                sendCertificationStatusRequest(obj);
            } catch (Exception e) {
                DebugLog.logInfo("Exception", e.getMessage());
            }
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    private void sendCertificationStatusRequest(JSONObject json) {
        DebugLog.logInfo("get teacher certification status URL ", session.teacherCertificationUrl);
        DebugLog.logInfo("get teacher certification count request ", json.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, session.teacherCertificationUrl, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get teacher certification status Response ", response.toString());
                    String responseValue = response.optString("TeacherCertificationProgramResult");
                    NamedValue val = CommonUtils.parseStatusResponse(TeacherCertificationCompletionStatusView.this, responseValue);
                    if (val.getKey().equalsIgnoreCase("success")) {
                        String data = (String) val.getValue();
                        JSONArray jsonArray = new JSONArray(data);
                        if (jsonArray.length() > 0) {
                            // Only the first record's Status is used; getString throws when it is
                            // missing, and the catch turns that into an alert.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            certificationStatus = jsonObject.getString("Status");
                        }

                        // Also runs for an empty array, so the default "0" applies.
                        updateCertificationViews();
                    } else {
                        showAlert(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logDebug("get teacher certification status Response Exception", e.getMessage());
                    showAlert(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = ErrorMessages.getErrorMessage(error, TeacherCertificationCompletionStatusView.this);
                DebugLog.logDebug("get teacher certification status Response error", message);
                AppUtils.dismissLoadingDialog();
                showAlert(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void openCertificationsView() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses a TeacherCertificationsView already in the task and
        // removes the activities above it, this one included.
        Intent intent = new Intent(TeacherCertificationCompletionStatusView.this, TeacherCertificationsView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("UniqueCode", uniqueCode);
        // The check is strictly greater than LOLLIPOP, so API 21 itself takes the plain
        // startActivity without the scene transition.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(TeacherCertificationCompletionStatusView.this);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Requires ButterKnife.bind to have run, since mSubmitBtnField is set there; session must
     * exist before any request reads its URL.
     */
    private void initViews() {
        session = ApiEndpoints.getInstance(this);
        mSubmitBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelected();
            }
        });
    }

    private void showAlert(String message) {
        // Dialogs are skipped once the activity is finishing, because a network answer can arrive
        // after the screen is closing; this one passes the activity as listener, wiring it to
        // onOkClicked.
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    private void showToast(String message) {
        // Passes no listener, so onOkClicked is not wired to this dialog; the submit path reports
        // its failures here.
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    private void showMessage(String message) {
        // Registers this activity as listener; onResult reacts only to "success_message".
        if (!isFinishing())
            DialogUtils.showSuccessDialog(this, message, this);
    }

    /**
     * Unlike the two load requests, failures here go to showToast rather than to the dialog wired
     * to onOkClicked.
     */
    private void submitCertificationRequest(JSONObject json) {
        DebugLog.logInfo("submit staff certification completion URL ", session.teacherCertificationUrl);
        DebugLog.logInfo("submit staff certification completion  request ", json.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, session.teacherCertificationUrl, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("submit staff certification completion  Response ", response.toString());
                    String responseValue = response.optString("TeacherCertificationProgramResult");
                    NamedValue val = CommonUtils.parseStatusResponse(TeacherCertificationCompletionStatusView.this, responseValue);
                    if (val.getKey().equalsIgnoreCase("success")) {
                        showMessage("We received your request. Please wait for some time inorder to review your Certification Process");
                    } else {
                        showToast(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logDebug("submit staff certification completion Response Exception", e.getMessage());
                    showToast(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = ErrorMessages.getErrorMessage(error, TeacherCertificationCompletionStatusView.this);
                DebugLog.logDebug("submit staff certification completion  Response error", message);
                AppUtils.dismissLoadingDialog();
                showToast(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Three outcomes. A status other than "0" gives the already-applied alert. Status "0" with no
     * video count gives no_information_available. Otherwise the four counts are written and the
     * method returns without any alert.
     */
    private void updateCertificationViews() {
        String message = "";
        if (certificationStatus.equalsIgnoreCase("0")) {

            if (completedVideoClasses != -1) {
                mTotalVideoClassesField.setText(String.valueOf(totalVideoClasses));
                mTotalTheoryClassesField.setText(String.valueOf((totalTheoryClasses)));
                mCompletedVideoClassesField.setText(String.valueOf(completedVideoClasses));
                // Theory progress is optional: -1 shows the no-information text in place of a
                // number.
                mCompletedTheoryClassesField.setText(completedTheoryClasses != -1
                        ? String.valueOf(completedTheoryClasses)
                        : getString(R.string.no_information_available));
                // Only video classes gate submission. Example: 12 total and 12 completed gives 0,
                // so the note is hidden and the button enabled; 9 completed gives 3, and the note
                // and button are left unchanged.
                int data = (totalVideoClasses - completedVideoClasses);
                if (data == 0) {
                    mNoteField.setVisibility(View.GONE);
                    AppUtils.enableView(mSubmitBtnField);
                }
                return;
            } else {
                message = getString(R.string.no_information_available);
            }
        } else {
            message = "You already applied for certification to these Level";
        }
        showAlert(message);
    }

    /**
     * Mode 8 with CertifiationStatus 1 is the application itself; StaffId and CreatedBy both carry
     * uniqueCode, and the signature bytes go as Base64 in Photo.
     */
    private void submitSelected() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray paramArray = new JSONArray();
                JSONObject param = new JSONObject();
                param.put("StaffId", uniqueCode);
                param.put("RoleId", "14");
                param.put("CreatedBy", uniqueCode);
                param.put("Mode", 8);
                param.put("CertifiationStatus", 1);
                param.put("LevelId", levelId);
                param.put("Photo", CommonUtils.encodeBytesBase64(signature));
                paramArray.put(param);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("TeacherCertificationProgram", paramArray.toString());
                // Same one-key map wrapping as the other requests, producing
                // {"TeacherCertificationProgram":[{...}]} with the array parsed, not quoted.
                JSONObject obj = new JSONObject(parameters.toString());
                submitCertificationRequest(obj);
            } catch (Exception e) {
                DebugLog.logInfo("Exception", e.getMessage());
            }
        } else {
            showToast(TeacherCertificationCompletionStatusView.this.getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_certification_completion_status_view);
        // bind must come before initViews, which sets a listener on mSubmitBtnField.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "TeacherCertificationCompletionStatusView");
        initViews();
        // Extras are read before the request is built so that uniqueCode and levelId are in it;
        // with a null uniqueCode JSONObject.put drops StaffId.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            signature = bundle.getByteArray("StaffSignature");
            totalVideoClasses = bundle.getInt("TotalVideosClasses");
            totalTheoryClasses = bundle.getInt("TotalTheoryClasses");
            levelId = bundle.getInt("SelectedLevelID");
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray paramArray = new JSONArray();
                JSONObject param = new JSONObject();
                param.put("Mode", "StaffCount");
                param.put("RoleId", "14");
                param.put("StaffId", uniqueCode);
                param.put("LevelId", levelId);
                paramArray.put(param);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("TeacherCertificationProgram", paramArray.toString());
                JSONObject obj = new JSONObject(parameters.toString());
                loadStaffCount(obj);
            } catch (Exception e) {
                DebugLog.logInfo("Exception", e.getMessage());
            }
        } else {
            // Offline, nothing loads and the message uses the dialog wired to onOkClicked.
            showAlert(getString(R.string.internet_fail));
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {
        // Only the string "success_message", with case ignored, does anything; null, non-string
        // and other values are ignored.
        if (object == null) return;
        if (object instanceof String) {
            String message = (String) object;
            if (!TextUtils.isEmpty(message)) {
                if (message.equalsIgnoreCase("success_message")) {
                    openCertificationsView();
                }
            }
        }
    }


}
