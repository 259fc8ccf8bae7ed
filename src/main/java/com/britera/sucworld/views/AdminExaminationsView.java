/*
 * Admin menu screen with three actions: open the examinations mapping screen, or fetch class and
 * subject lists and then open the questionnaire insert screen for either questionnaires or video
 * classes. The two fetch buttons set videosSelected and then run a fixed chain. requestClasses
 * posts Mode 0, and its response fills classes and calls requestSubjects. requestSubjects posts
 * Mode 1 to the same URL, and that response fills subjects and calls openInsertIfSubjects. Missing
 * network, request errors and empty lists are reported through showError as an alert instead of
 * navigating.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminExaminationsView extends android.support.v7.app.AppCompatActivity {

    /**
     * Declared as List<Object> but created as ArrayList in initState. openInsertQuestionnaire
     * casts both lists to Serializable for the intent, so they must remain a serializable list
     * type.
     */
    private List<Object> classes;
    private List<Object> subjects;
    /**
     * Received as the UniqueCode extra and forwarded unchanged to both next screens; it stays null
     * when the intent has no extras.
     */
    private String uniqueCode;
    private ApiEndpoints config;
    /**
     * Records which insert button started the fetch chain. It is read only when the insert screen
     * is launched, so it must be set before requestClasses.
     */
    private boolean videosSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_examinations_view);
        // ButterKnife.bind connects the @OnClick methods below to the layout's buttons, so it must
        // follow setContentView.
        ButterKnife.bind(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            uniqueCode = b.getString("UniqueCode");
        }

        DebugLog.logInfo("Activity", "AdminExaminationsView");
        // initState creates the lists and the endpoint config. Clicks can only arrive after
        // onCreate returns, so the handlers can rely on these being non-null.
        initState();
    }

    @OnClick(R.id.insert_questionnaire_btn_field)
    public void insertQuestionnaireSelected() {
        videosSelected = false;
        requestClasses();
    }

    @OnClick(R.id.mapping_btn_field)
    public void mappingSelected() {
        Intent intent = new Intent(this, AdminExaminationsMappingView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        // Opens the mapping screen with the same code, using request code 0 and a scene transition
        // animation.
        startActivityForResult(intent, 0, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @OnClick(R.id.video_classes_btn_field)
    public void videoClassesSelected() {
        videosSelected = true;
        requestClasses();
    }

    private void requestClasses() {
        // Clearing first means a repeated tap replaces the list rather than appending to it. It
        // also guarantees that a non-success response leaves the list empty, which requestSubjects
        // reports as no classes found.
        classes.clear();
        String errMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArr = new JSONArray();
                JSONObject jsonObj = new JSONObject();
                // Mode 0 asks the questionnaire endpoint for classes, and requestSubjects sends
                // Mode 1 to the same URL. OCODE is a fixed "9" here, not uniqueCode.
                jsonObj.put("Mode", 0);
                jsonObj.put("OCODE", "9");
                jsonArr.put(jsonObj);


                // The array goes as a string under the Questionar key, and the map's string form
                // is parsed back into the JSONObject body. Any exception while building it lands
                // in the catch, and its message is shown.
                Map<String, String> params = new HashMap<>();
                params.put("Questionar", jsonArr.toString());
                sendClassesRequest(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        showError(errMsg);
    }

    private void sendClassesRequest(JSONObject payload) {
        final String url = config.questionarUrl;
        DebugLog.logInfo("get classes list URL ", url);
        DebugLog.logInfo("get classes list request ", payload.toString());
        // The loading dialog is dismissed first thing in both callbacks. On success,
        // requestSubjects shows it again for the second call.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, payload, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get classes Response ", response.toString());
                String result = response.optString("QuestionarResult");
                NamedValue pair = CommonUtils.parseStatusResponse(AdminExaminationsView.this, result);
                // Only a success status is parsed into a ClassDetails array; any other status
                // leaves classes empty. requestSubjects is still called either way, so it can show
                // the no-classes alert.
                if (pair.getKey().equalsIgnoreCase("success")) {
                    result = (String) pair.getValue();
                    ClassDetails[] tempList = new Gson().fromJson(result, ClassDetails[].class);
                    if (tempList != null && tempList.length > 0) {
                        for (ClassDetails classDetails : tempList) {
                            // Entries without a class name are dropped, so a response whose
                            // entries all lack names counts as no classes.
                            if (!TextUtils.isEmpty(classDetails.getClassName())) {
                                classes.add(classDetails);
                            }
                        }
                    }
                }
                // Runs after every parsed response, success or not. An exception while parsing is
                // caught below and shown as an alert.
                requestSubjects();
            } catch (Exception e) {
                DebugLog.logDebug("get classes list Response Exception", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, AdminExaminationsView.this);
            DebugLog.logDebug("get classes list Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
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

    private void requestSubjects() {
        int errRsId;
        // Subjects are fetched only when at least one named class was found.
        if (!classes.isEmpty()) {
            subjects.clear();
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    JSONArray jsonArr = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("Mode", 1);
                    jsonObj.put("OCODE", "9");
                    jsonArr.put(jsonObj);

                    Map<String, String> params = new HashMap<>();
                    params.put("Questionar", jsonArr.toString());
                    sendSubjectsRequest(new JSONObject(params.toString()));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            errRsId = R.string.internet_fail;
        } else {
            errRsId = R.string.no_classes_found;
        }
        showError(getString(errRsId));
    }

    private void sendSubjectsRequest(JSONObject payload) {
        final String url = config.questionarUrl;
        DebugLog.logInfo("get subjects list URL ", url);
        DebugLog.logInfo("get subjects list request ", payload.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, payload, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get subjects Response ", response.toString());
                String result = response.optString("QuestionarResult");
                NamedValue pair = CommonUtils.parseStatusResponse(AdminExaminationsView.this, result);
                // As with classes, only a success status is parsed, here into SubjectItem entries
                // that have a non-empty subject name. Any other status leaves subjects empty, and
                // openInsertIfSubjects then shows the no-subjects alert.
                if ((pair.getKey()).equalsIgnoreCase("success")) {
                    result = (String) pair.getValue();
                    SubjectItem[] tempList = new Gson().fromJson(result, SubjectItem[].class);
                    if (tempList != null && tempList.length > 0) {
                        for (SubjectItem subjectItem : tempList) {
                            if (!TextUtils.isEmpty(subjectItem.getSubjectName())) {
                                subjects.add(subjectItem);
                            }
                        }
                    }
                }
                openInsertIfSubjects();
            } catch (Exception e) {
                DebugLog.logDebug("get subjects list Response Exception", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, AdminExaminationsView.this);
            DebugLog.logDebug("get subjects list Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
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

    private void openInsertIfSubjects() {
        if (!subjects.isEmpty()) {
            openInsertQuestionnaire();
        } else {
            showError(getString(R.string.no_subjects_available));
        }
    }

    private void openInsertQuestionnaire() {
        Intent intent = new Intent(this, AdminInsertQuestionnaireOneView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        // Both lists go as Serializable extras, together with the flag that tells the next screen
        // whether video classes or questionnaires were chosen.
        intent.putExtra("ClassesList", (Serializable) classes);
        intent.putExtra("SubjectsList", (Serializable) subjects);
        intent.putExtra("IsVideosSelected", videosSelected);
        startActivityForResult(intent, 0, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void initState() {
        config = ApiEndpoints.getInstance(this);
        classes = new ArrayList<>();
        subjects = new ArrayList<>();
    }

    private void showError(String errMsg) {
        // The isFinishing guard stops a late Volley callback from opening a dialog on a screen
        // that is closing.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errMsg);
        }
    }
}
