/*
 * Lets a user pick a class and an exam, then loads that class's examination marks and hands them
 * to SaSelectSubjectWiseView. onCreate posts a class-list request. A usable class list fills the
 * class spinner and only then triggers the exam-type request, so the two spinners are filled in
 * that order. The spinner listeners keep selectedClass and selectedExam current, and the submit
 * button sends both ids with the organization code to fetch marks. Load failures go through
 * showError, whose dialog finishes the activity, while marks failures use showMessage and leave
 * the screen open for another try.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SubjectMarks;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own LoadListener, so the error dialogs from showError call back into
 * onOkClicked here.
 */
public class SaAnalyticsClassWiseView extends Activity implements LoadListener {
    /**
     * All three are read from the launching intent's extras, and organizationCode goes into every
     * request body.
     */
    private String organizationCode, roleId, uniqueCode = null;
    private ApiEndpoints urls;
    /**
     * Typed as Object lists so they can be handed to TextArrayAdapter; each spinner's adapter is
     * built from the same list object, so a spinner position indexes the list directly.
     */
    private List<Object> classes, exams;
    private List<SubjectMarks> marks;
    private Spinner classSpinner, examSpinner;
    /**
     * Set only by the spinner listeners, so each stays null until its spinner reports a selection.
     */
    private ExamType selectedExam;
    private ClassDetails selectedClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_analytics_class_wise_view);
        DebugLog.logInfo("Activity", "SaAnalyticsClassWiseView");
        // With no extras the three codes stay null, and a null roleId makes populateClasses throw
        // inside the response handler's try, which routes to showError.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            roleId = extras.getString("role_id");
            uniqueCode = extras.getString("UniqueCode");
        }
        // initViews sets urls, which fetchClasses reads, and creates the lists the response
        // handlers write into, so it has to run before any request is built.
        initViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject request = new JSONObject();
            JSONArray topicArray = new JSONArray();
            try {
                request.put("Mode", "GetClassTeachersList");
                request.put("OrganizationCode", organizationCode);
                topicArray.put(request);
                Map<String, String> params = new HashMap<>();
                params.put("StaffClassMapping", topicArray.toString());
                // Map.toString renders {StaffClassMapping=[...]}, which the lenient org.json
                // parser accepts, so the body becomes an object whose one key holds the parsed
                // array rather than a string.
                request = new JSONObject(params.toString());
                fetchClasses(request);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    private void close() {
        finish();
    }

    /**
     * Reached from the dialog shown by showError, so every load failure that goes through it ends
     * this screen.
     */
    @Override
    public void onOkClicked() {
        close();
    }

    /**
     * Left empty; this screen acts only on onOkClicked.
     */
    @Override
    public void onResult(Object result) {
    }

    private void initViews() {
        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        examSpinner = (Spinner) findViewById(R.id.select_exam_spinner_field);
        exams = new ArrayList<Object>();
        classes = new ArrayList<Object>();
        marks = new ArrayList<SubjectMarks>();
        // Pressing submit before both spinners have reported a selection leaves a null selection
        // for submitSelection.
        findViewById(R.id.submit_btn_field).setOnClickListener(view -> submitSelection());
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The class adapter is built from this same list, so the position maps straight to
                // the ClassDetails shown.
                selectedClass = (ClassDetails) classes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is valid because populateExams dedupes and sorts exams in place before
                // building the adapter from it, so list order and spinner order agree.
                selectedExam = (ExamType) exams.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        urls = ApiEndpoints.getInstance(this);
    }

    /**
     * Posts the class-mapping request while a loading dialog shows. The string under
     * StaffClassMappingResult goes through parseStatusResponse, and only a "success" key with a
     * non-empty value is parsed by Gson into ClassDetails and passed to populateClasses.
     */
    private void fetchClasses(JSONObject request) {
        String url = urls.staffClassMappingUrl;
        DebugLog.logInfo("Student classes list URL ", url);
        DebugLog.logInfo("Student classes list request ", request.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest resRequest = new JsonObjectRequest(Request.Method.POST, url, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        String data = response.getString("StaffClassMappingResult");
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, data);
                        // Any other status, and an empty payload, both report no classes found and
                        // close the screen through showError.
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            data = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(data)) {
                                ClassDetails[] temp = new Gson().fromJson(data, ClassDetails[].class);
                                populateClasses(temp);
                            } else {
                                showError(getString(R.string.no_classes_found));
                            }
                        } else {
                            showError(getString(R.string.no_classes_found));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Get classes Details exception ", e.getMessage());
                        showError(e.getMessage());
                    }
                },
                error -> {
                    // The Volley error is turned into text first, then the loading dialog is
                    // dismissed before the closing error dialog appears.
                    String message = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Get classes Details error", message);
                    AppUtils.dismissLoadingDialog();
                    showError(message);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Queued on the app-wide request queue; the response and error lambdas run later, after
        // the calling method has returned.
        SucApplicationController.getInstance().addToRequestQueue(resRequest);
    }


    /**
     * Posts the exam-type request. Entries with an empty name are dropped and the rest are
     * appended to exams, which nothing here clears. populateExams then either fills the spinner or
     * shows the preset message.
     */
    private void fetchExams(JSONObject request) {
        String url = urls.examTypeByOcodeUrl;
        DebugLog.logInfo("get exams list URL ", url);
        DebugLog.logInfo("get exams list request ", request.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest resRequest = new JsonObjectRequest(Request.Method.POST, url, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    // Preset as the message for an empty result: if no named exam comes back, the
                    // user is told to create exams first.
                    String message = getString(R.string.please_create_exams_first);
                    try {
                        DebugLog.logInfo("create exams Response ", response.toString());
                        String data = response.getString("GetExamTypebyOCODEResult");
                        if (!TextUtils.isEmpty(data)) {
                            ExamType[] temp = new Gson().fromJson(data, ExamType[].class);
                            if (temp != null && temp.length > 0) {
                                for (ExamType exam : temp) {
                                    if (!TextUtils.isEmpty(exam.getExamTypeName()))
                                        exams.add(exam);
                                }
                            }
                        }
                        // Runs for an empty payload too, so that case reaches the error path
                        // inside populateExams.
                        populateExams(message);
                    } catch (Exception e) {
                        showError(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("Get exams Details error", String.valueOf(error));
                    AppUtils.dismissLoadingDialog();
                    // Network failures show a generic message instead of the converted Volley text
                    // used for the class list.
                    showError(getString(R.string.no_information_available));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(resRequest);
    }

    /**
     * Role "14" sees only classes whose staff id holds uniqueCode as a whole token, so "S1" does
     * not match "S12". An empty or null uniqueCode leaves the list empty. Every other role sees all
     * classes.
     */
    private void populateClasses(ClassDetails[] temp) {
        // An empty array skips straight to the no-classes error at the end.
        if (temp.length > 0) {
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (ClassDetails classDetails : temp) {
                        String code = classDetails.getStaffId();
                        if (!TextUtils.isEmpty(code))
                            if (CommonUtils.containsCode(code, uniqueCode))
                                classes.add(classDetails);
                    }
                }
            } else classes.addAll(Arrays.asList(temp));
            // Exams are requested only after at least one class is in the spinner, so the exam
            // list never appears without classes.
            if (!classes.isEmpty()) {
                TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
                classSpinner.setAdapter(adapter);
                loadExams();
                // Returning here skips the shared no-classes error below, which every other path
                // reaches.
                return;
            }
        }
        showError(getString(R.string.no_classes_found));
    }

    /**
     * Builds {TOPICM:[{OrganisationId:...}]} through the same Map.toString round trip as onCreate;
     * with no network the closing error dialog is shown instead.
     */
    private void loadExams() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject request = new JSONObject();
            JSONArray topicArray = new JSONArray();
            try {
                request.put("OrganisationId", organizationCode);
                topicArray.put(request);
                Map<String, String> params = new HashMap<>();
                params.put("TOPICM", topicArray.toString());
                request = new JSONObject(params.toString());
                fetchExams(request);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * The message is shown only when no exam survived filtering; an empty message falls back to
     * the generic no-information text.
     */
    private void populateExams(String message) {
        if (!exams.isEmpty()) {
            removeDuplicateExams();
            // The sort comes after deduplication because the HashSet pass loses the list order.
            Collections.sort(exams, new MultiTypeComparator());
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, exams);
            examSpinner.setAdapter(adapter);
        } else {
            if (TextUtils.isEmpty(message)) message = getString(R.string.no_information_available);
            showError(message);
        }
    }

    /**
     * Deduplication relies on ExamType's equals and hashCode, so two entries collapse into one
     * only if those methods treat them as equal.
     */
    private void removeDuplicateExams() {
        if (!exams.isEmpty()) {
            Set<Object> set = new HashSet<>(exams);
            exams.clear();
            exams.addAll(set);
        }
    }


    /**
     * Used for load failures. The dialog receives this activity as its LoadListener, whose
     * onOkClicked finishes the screen.
     */
    private void showError(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Used for marks failures. It passes no listener, so onOkClicked is not called and the screen
     * stays open for another submit.
     */
    private void showMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Needs both selections set by the spinner listeners; a null selection throws inside the try
     * and ends in showError, which closes the screen.
     */
    private void submitSelection() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject request = new JSONObject();
            JSONArray topicArray = new JSONArray();
            try {
                request.put("OrganisationId", organizationCode);
                request.put("ExamTypeId", selectedExam.getId());
                request.put("ClassId", selectedClass.getClassId());
                topicArray.put(request);
                Map<String, String> params = new HashMap<>();
                params.put("TOPICM", topicArray.toString());
                // After the round trip the body reads {TOPICM:[{OrganisationId:...,
                // ExamTypeId:..., ClassId:...}]}.
                request = new JSONObject(params.toString());
                fetchSubjects(request);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    private void fetchSubjects(JSONObject request) {
        // Cleared before each request so marks from an earlier submit never mix with the new
        // result.
        marks.clear();
        String url = urls.examinationMarksUrl;
        DebugLog.logInfo("get subjects list URL ", url);
        DebugLog.logInfo("get subjects list request ", request.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest resRequest = new JsonObjectRequest(Request.Method.POST, url, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get subjects list response ", response.toString());
                        String res = response.getString("GetExaminationMarksResult");
                        if (!TextUtils.isEmpty(res)) {
                            SubjectMarks[] temp = new Gson().fromJson(res, SubjectMarks[].class);
                            // A null or empty parse leaves marks empty, which openSubjectWiseView
                            // reports as no marks available.
                            if (temp != null && temp.length > 0)
                                marks.addAll(Arrays.asList(temp));
                        }
                        openSubjectWiseView();
                    } catch (Exception e) {
                        // Parse failures use showMessage, not showError, so the user can pick
                        // again and resubmit.
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("get subjects list error", String.valueOf(error));
                    AppUtils.dismissLoadingDialog();
                    showMessage(getString(R.string.please_try_after_some_time));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(resRequest);
    }

    private void openSubjectWiseView() {
        if (!marks.isEmpty()) {
            Intent intent = new Intent(this, SaSelectSubjectWiseView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            // The cast holds because initViews creates marks as an ArrayList, which is
            // Serializable.
            intent.putExtra("ExaminationMarksList", (Serializable) marks);
            startActivity(intent);
        } else showMessage(getString(R.string.no_marks_available));
    }
}
