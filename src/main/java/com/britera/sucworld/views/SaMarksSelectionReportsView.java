/*
 * Acts as a hub of buttons that open the subject, exam, marks-details, marks-insertion, voice-call
 * and video screens. Where a screen needs them, it passes on the organization code, unique code,
 * role id and organization name read from the launching intent. onClick dispatches on the view id
 * to one open method per button. Only the exam-and-subject button contacts the server:
 * loadExamsFromServer clears exams and posts the organization id, fetchExams fills exams from the
 * reply, and openExamInsert forwards the list. showError dialogs finish the screen on OK, while
 * showMessage alerts leave it open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The marks,reports View.
 */
public class SaMarksSelectionReportsView extends Activity implements View.OnClickListener, LoadListener {

    /**
     * Read from the intent in onCreate after initViews has run. They stay null when there are no
     * extras.
     */
    private String organizationCode, uniqueCode, roleId, organizationName;
    /**
     * Refilled on each exam-and-subject tap: cleared in loadExamsFromServer, appended to by
     * fetchExams, then passed whole to the next screen.
     */
    private List<ExamType> exams;
    private ApiEndpoints urlConfig;

    /**
     * Open Video playing View
     */
    private void openVideo() {
        Intent videoIntent = new Intent(this, VideoPlayingView.class);
        videoIntent.putExtra("VideoMode", 7);
        // The scene-transition options are handed to startActivity so the switch to the video
        // screen is animated.
        Bundle compat = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        startActivity(videoIntent, compat);
    }

    /**
     * Load exams from server.
     */
    private void loadExamsFromServer() {
        // Clearing first keeps repeated taps from appending the same exams twice.
        exams.clear();     //Clear Exam List
        String errorMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                //create json based on data provided
                JSONObject postMessage = new JSONObject();
                JSONArray array = new JSONArray();
                //set organization id
                postMessage.put("OrganisationId", organizationCode);
                //adding json object to array.
                array.put(postMessage);
                //create an request data object.
                Map<String, String> requestData = new HashMap<>();
                // The map's printed form, {TOPICM=[{"OrganisationId":...}]}, is parsed back into
                // the request body below. This is the same shape the marks-insertion screen sends.
                requestData.put("TOPICM", array.toString());
                //create post request
                postMessage = new JSONObject(requestData.toString());
                //fetch exams
                fetchExams(postMessage);
                // The reply is handled asynchronously, so nothing more is shown here on success.
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            // Without a network the error dialog closes this screen on OK.
            errorMsg = getString(R.string.internet_fail);
        }
        //set error message
        showError(errorMsg);
    }

    /**
     * Create exam button clicked.
     */
    private void openExamCreation() {
        Intent creationIntent = new Intent(this, SaCreateExamsListView.class);
        creationIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(creationIntent);
    }

    /**
     * Passing data to backend for getting data.
     *
     * @param postMessage - Messageto be passed.
     */
    private void fetchExams(JSONObject postMessage) {
        final String URL = urlConfig.examTypeByOCODEUrl;
        DebugLog.logInfo("get exams list URL ", URL);
        DebugLog.logInfo("get exams list request ", postMessage.toString());
        //loading dialog
        AppUtils.showLoadingDialog(this);
        // Method 1 is Volley's POST. The loading dialog is dismissed first in both callbacks.
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (1, URL, postMessage, response -> {
                    //dismiss dialog
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("create exams Response ", response.toString());
                        // A missing key throws, and the catch shows the exception message in a
                        // dialog that closes the screen on OK.
                        String result = response.getString("GetExamTypebyOCODEResult");
                        //if error pop up show
                        String error;
                        // An empty result means no exams exist for the organization.
                        if (TextUtils.isEmpty(result)) {
                            error = getString(R.string.please_create_exams_first);
                        } else {
                            Gson parser = new Gson();
                            ExamType[] examslist = parser.fromJson(result,
                                    ExamType[].class);
                            //check array not emty
                            if (examslist != null) {
                                // A non-null but empty array skips openExamInsert and returns
                                // without any dialog.
                                if (examslist.length > 0) {
                                    for (ExamType examType : examslist) {
                                        // Unnamed exams are skipped. If every exam is unnamed,
                                        // exams stays empty and openExamInsert shows a plain alert
                                        // instead of opening the next screen.
                                        if (!TextUtils.isEmpty(examType.getExamTypeName())) {
                                            //add exam to exams list
                                            exams.add(examType);
                                        }
                                    }
                                    //open exams list
                                    openExamInsert();
                                }
                                // Returning here skips the error dialog below for any parsed
                                // array.
                                return;
                            } else {
                                // Gson returns null for a JSON null literal, so that reply shows
                                // the no-exams message.
                                error = getString(R.string.please_create_exams_first);
                            }
                        }
                        //show error message.
                        showError(error);
                    } catch (Exception e) {
                        //show exception
                        showError(e.getMessage());
                    }
                }, error -> {
                    // Transport failures are turned into a readable message and shown in the
                    // closing error dialog.
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Get exams Details error", error + "");
                    //dismiss dialog
                    AppUtils.dismissLoadingDialog();
                    //show error
                    showError(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        //add to requests queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Open examination list
     */
    private void openExamInsert() {
        // An empty list shows a plain alert, which keeps this screen open, unlike showError.
        if (!exams.isEmpty()) {
            Intent examInsertIntent = new Intent(this, SaExamInsertAndUpdateView.class);
            examInsertIntent.putExtra("OrganizationCode", organizationCode);
            // The list is cast to Serializable so it travels as one extra. Its elements must be
            // serializable too for the intent to be delivered.
            examInsertIntent.putExtra("ExamsList", (Serializable) exams);
            examInsertIntent.putExtra("UniqueCode", uniqueCode);
            examInsertIntent.putExtra("role_id", roleId);
            startActivity(examInsertIntent);
        } else {
            //show error message
            showMessage(getString(R.string.please_create_exams_first));
        }

    }

    /**
     * Initialize view ui.
     */
    private void initViews() {
        //subject creation
        findViewById(R.id.subject_creation_btn_field).setOnClickListener(this);
        //exams creation
        findViewById(R.id.examinations_creation_btn_field).setOnClickListener(this);
        //marks details
        findViewById(R.id.marks_details_btn_field).setOnClickListener(this);
        //exams and subjects
        findViewById(R.id.exam_and_subject_btn_field).setOnClickListener(this);
        //marks insertion
        findViewById(R.id.marks_insertions_btn_field).setOnClickListener(this);
        //marks voice calls
        findViewById(R.id.marks_voice_calls_btn_field).setOnClickListener(this);
        //url config
        urlConfig = ApiEndpoints.getInstance(this);
        //exams
        exams = new ArrayList<>();
        //video btn click listener
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
    }

    /**
     * Open Marks Voice Calls
     */
    private void openVoiceCalls() {
        // Only the organization code is forwarded to the voice-call screen.
        Intent voiceCallIntent = new Intent(this, SaMarksVoiceCallsView.class);
        voiceCallIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(voiceCallIntent);
    }

    /**
     * Open Marks details current activity
     */
    private void openMarksDetails() {
        //create explicit intent
        Intent marksDetails = new Intent(this, SaMarksDetailsView.class);
        //send organization code
        marksDetails.putExtra("OrganizationCode", organizationCode);
        // The details screen receives the same unique code and role id this screen got.
        marksDetails.putExtra("UniqueCode", uniqueCode);
        marksDetails.putExtra("role_id", roleId);
        //start activity
        startActivity(marksDetails);
    }

    /**
     * Open Marks insertion current activity
     */
    private void openMarksInsertion() {
        //create explicit intent
        Intent marksInsertion = new Intent(this, SaMarksInsertionView.class);
        //send organization code
        marksInsertion.putExtra("OrganizationCode", organizationCode);
        // These keys match the ones SaMarksInsertionView.onCreate reads. That screen uses role_id
        // and UniqueCode to filter its class list.
        marksInsertion.putExtra("UniqueCode", uniqueCode);
        marksInsertion.putExtra("role_id", roleId);
        marksInsertion.putExtra("OrganizationName", organizationName);
        //start activity
        startActivity(marksInsertion);
    }

    /**
     * Show simple error message to user
     *
     * @param error - error message
     */
    private void showError(String error) {
        // Skipped while finishing. OK on this dialog reaches onOkClicked and closes the screen.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, error, this);
        }
    }

    /**
     * Show any message.
     *
     * @param message show custom message.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            // showAlert takes no listener, so dismissing it leaves the screen open.
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Open Subject creation view
     */
    private void openSubjectCreation() {
        // Only the organization code is forwarded to the subject-creation screen.
        Intent subjectCreationIntent = new Intent(this, SaCreateSubjectsListView.class);
        subjectCreationIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(subjectCreationIntent);
    }


    @Override
    public void onOkClicked() {
        // Every showError dialog ends here.
        finish();
    }

    @Override
    public void onResult(Object value) {
        //No result
    }

    @Override
    public void onClick(final View view) {
        // Each button id maps to one action, and any other id is ignored.
        switch (view.getId()) {
            case R.id.subject_creation_btn_field:
                openSubjectCreation();
                break;

            case R.id.exam_and_subject_btn_field:
                // The only case that contacts the server before navigating.
                loadExamsFromServer();
                break;

            case R.id.marks_details_btn_field:
                openMarksDetails();
                break;

            case R.id.examinations_creation_btn_field:
                openExamCreation();
                break;

            case R.id.marks_insertions_btn_field:
                openMarksInsertion();
                break;

            case R.id.marks_voice_calls_btn_field:
                openVoiceCalls();
                break;

            case R.id.video_icon_btn_field:
                openVideo();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_selection_reports_view);
        DebugLog.logInfo("Activity", "SaMarksSelectionReportsView");
        //initialize view.
        initViews();
        //get bundle object
        Bundle extras = getIntent().getExtras();
        // initViews has already created urlConfig and exams before this point. The extras only
        // fill the strings that get forwarded.
        if (extras != null) {
            //get organization code
            organizationCode = extras.getString("OrganizationCode");
            //get unique code
            uniqueCode = extras.getString("UniqueCode");
            //get role id
            roleId = extras.getString("role_id");
            //get Organization name
            organizationName = extras.getString("OrganizationName");
        }
    }
}
