/*
 * Lets a logged-in student choose an exam and open a marks display for it. Loading runs as a chain
 * of POST requests. onCreate asks for the school's classes, and that handler ends in
 * removeDuplicateClasses, which starts the exam-types request. The exam types fill the spinner,
 * and each spinner selection requests marks for the cached login's class and the chosen exam. The
 * marks handler fills studentMarks, copies them into allStudentsMarks and picks the logged-in
 * student's record; the submit button then sends both on. Only dialogs from showAlert get this
 * activity as listener, and their OK closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SubjectMarks;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsAnalyticsView extends Activity implements LoadListener {


    private LoginUser loginInfo;
    private ApiEndpoints apiEndpoints;
    private String schoolCode;
    /**
     * This is the class of the logged-in student, taken from the cached login in initViews, or 0
     * when reading it throws. It is sent with each marks request.
     */
    private int classId = 0;
    private List<ClassDetails> classes;
    /**
     * Set from the spinner selection just before requestStudents builds its body.
     */
    private int examTypeId;
    /**
     * Holds only ExamType entries with a non-empty name. After deduplication and sorting, the same
     * list backs the spinner adapter, so spinner positions index it.
     */
    private List<Object> examTypes;
    private Spinner examsSpinner;
    /**
     * Raw marks for the selected exam, cleared only when a marks response arrives.
     */
    private List<Object> studentMarks;
    /**
     * Typed copy of studentMarks rebuilt by collectStudentNames, and null until the first
     * non-empty marks response.
     */
    private List<SubjectMarks> allStudentsMarks;
    /**
     * Stays null when no record matches the logged-in student's name.
     */
    private SubjectMarks selectedStudent;

    /**
     * The display opens only when the last marks response had records. At that point
     * allStudentsMarks and selectedStudent were set from that same response.
     */
    private void openStudentMarks() {

        if (!studentMarks.isEmpty()) {
            Intent intent = new Intent(this, SaAnalyticsStudentsWiseDisplayView.class);
            intent.putExtra("OrganizationCode", schoolCode);
            intent.putExtra("AllStudentsExamMarksList", (Serializable) allStudentsMarks);
            intent.putExtra("SelectedStudent", selectedStudent);
            startActivity(intent);
        } else {
            showToast(getString(R.string.no_marks_available));
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Keeps the first record that matches the name. When nothing matches, the selection is
     * cleared; when the name is empty, the previous selection stays. Both branches filter with the
     * same name and argument 1.
     */
    private void selectStudent(String studentName) {

        if (!TextUtils.isEmpty(studentName)) {

            List<Object> temp = new ArrayList<>();
            Collection<Object> outputs;
            List<Object> data;

            // On API 24 and later, Guava's live filtered view is used, and on older versions
            // AppUtils.filterByString. Both results are copied into temp before the first entry is
            // read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outputs = Collections2.filter(studentMarks, AppUtils.createStringFilter(studentName, 1));

                if (!outputs.isEmpty()) {
                    temp.addAll(outputs);
                }

            } else {
                data = AppUtils.filterByString(studentMarks, studentName, 1);

                if (!data.isEmpty()) {
                    temp.addAll(data);
                }
            }

            // The cast holds because studentMarks receives only SubjectMarks, added in
            // sendStudentsRequest.
            selectedStudent = temp.isEmpty() ? null : (SubjectMarks) temp.get(0);
        }
    }

    /**
     * A successful reply, even one that fails to parse, continues with removeDuplicateClasses and
     * so with the exam-types request. A network error stops the chain with a message.
     */
    private void requestClasses(JSONObject jsonObject) {

        DebugLog.logInfo("Student classes list URL ", apiEndpoints.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest strRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.classNamesByCodeUrl, jsonObject, response -> {

            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Get Organization Details Response ", response.toString());

                String result = response.getString("GetClassNamesbycodeResult");

                // Only a "success" status key has its payload parsed as a JSON array of
                // ClassDetails.
                NamedValue namedValue = CommonUtils.parseStatusResponse(PsAnalyticsView.this, result);

                if (namedValue.getKey().equalsIgnoreCase("success")) {

                    String jsonString = (String) namedValue.getValue();

                    if (!TextUtils.isEmpty(jsonString)) {

                        Gson jsonParser = new Gson();
                        ClassDetails[] classDetailsArray = jsonParser.fromJson(jsonString, ClassDetails[].class);

                        if (classDetailsArray != null && classDetailsArray.length > 0) {
                            classes.addAll(Arrays.asList(classDetailsArray));
                        }
                    }
                }

            } catch (Exception e) {
                DebugLog.logInfo("Get classes Details Exception", "" + e.getMessage());
            }

            // Runs after success and after a caught parse error alike, so the exam-types request
            // always follows a received reply.
            removeDuplicateClasses();

        }, error -> {

            DebugLog.logInfo("Get classes Details error", "" + error);

            AppUtils.dismissLoadingDialog();
            showToast(getString(R.string.webservice_error_found));

        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(strRequest);
    }

    private void requestExamTypes() {

        // The list is cleared first, so entries from any earlier call are dropped before the new
        // reply is added.
        examTypes.clear();

        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        String errorMsg = null;

        if (NetworkUtils.isNetworkAvailable(this)) {

            jsonObject = new JSONObject();
            jsonArray = new JSONArray();

            try {
                jsonObject.put("OrganisationId", schoolCode);
                jsonArray.put(jsonObject);

                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("TOPICM", jsonArray.toString());

                // As in onCreate, the lenient parse of {TOPICM=[...]} yields
                // {"TOPICM":[{"OrganisationId":…}]}.
                JSONObject parent = new JSONObject(dataMap.toString());

                sendExamTypesRequest(parent);
                return;

            } catch (Exception exception) {
                errorMsg = exception.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }

        // Reached only when building the body threw or there is no network.
        showToast(errorMsg);
    }

    private void sendExamTypesRequest(JSONObject jsonObject) {

        DebugLog.logInfo("get exams list URL ", apiEndpoints.examTypeByOcodeUrl);
        DebugLog.logInfo("get exams list request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest strRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.examTypeByOcodeUrl, jsonObject, response -> {

            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("get exams Response ", response.toString());

                // Unlike the classes reply, this result is parsed directly as an ExamType array,
                // with no status wrapper.
                String result = response.getString("GetExamTypebyOCODEResult");

                if (!TextUtils.isEmpty(result)) {

                    Gson jsonParser = new Gson();
                    ExamType[] examTypeArray = jsonParser.fromJson(result, ExamType[].class);

                    if (examTypeArray != null && examTypeArray.length > 0) {

                        for (ExamType examType : examTypeArray) {

                            // Exam types without a name are skipped, so the spinner never shows a
                            // blank row.
                            if (!TextUtils.isEmpty(examType.getExamTypeName())) {
                                examTypes.add(examType);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("get exams Response exception", e.getMessage());
            }

            // showExamTypes also runs after a caught parse error, and an empty list then ends in
            // the closing alert.
            showExamTypes();

        }, error -> {

            DebugLog.logInfo("get exams Response error", "" + error);

            AppUtils.dismissLoadingDialog();
            showToast(getString(R.string.webservice_error_found));

        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Builds {"TOPICM":[{"OrganisationId":…,"ExamTypeId":…,"ClassId":…}]} from the current fields
     * and sends it.
     */
    private void requestStudents() {

        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        String errorMsg = null;

        if (NetworkUtils.isNetworkAvailable(this)) {

            jsonObject = new JSONObject();
            jsonArray = new JSONArray();

            try {
                jsonObject.put("OrganisationId", schoolCode);
                jsonObject.put("ExamTypeId", examTypeId);
                jsonObject.put("ClassId", classId);
                jsonArray.put(jsonObject);

                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("TOPICM", jsonArray.toString());

                JSONObject parent = new JSONObject(dataMap.toString());

                sendStudentsRequest(parent);
                return;

            } catch (Exception exception) {
                errorMsg = exception.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        showToast(errorMsg);
    }

    private void sendStudentsRequest(JSONObject jsonObject) {

        DebugLog.logInfo("get students list URL ", apiEndpoints.examinationMarksUrl);
        DebugLog.logInfo("get students list request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest strRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.examinationMarksUrl, jsonObject, response -> {

            AppUtils.dismissLoadingDialog();

            try {
                // Clearing happens only when a reply arrives. After a network error, the previous
                // exam's marks stay and the submit button still opens them.
                studentMarks.clear();
                DebugLog.logInfo("get students list response ", response.toString());

                String result = response.getString("GetExaminationMarksResult");

                if (!TextUtils.isEmpty(result)) {

                    Gson jsonParser = new Gson();
                    SubjectMarks[] subjectMarksArray = jsonParser.fromJson(result, SubjectMarks[].class);

                    // A non-null array returns below even when it is empty. That case shows no
                    // message and leaves studentMarks empty, so the submit button later reports no
                    // marks. Only an empty result string or a null parse result reaches the
                    // no-marks message.
                    if (subjectMarksArray != null) {

                        if (subjectMarksArray.length > 0) {

                            studentMarks.addAll(Arrays.asList(subjectMarksArray));

                            collectStudentNames();

                            // Picks the logged-in student's own record, by name, out of the marks
                            // of all students.
                            selectStudent(loginInfo.getStudentName());
                        }
                        return;
                    }
                }

                showToast(getString(R.string.no_marks_available));

            } catch (Exception e) {
                // Any exception here, including one from collectStudentNames or selectStudent,
                // shows the try-later message.
                showToast(getString(R.string.please_try_after_some_time));
            }

        }, error -> {

            DebugLog.logInfo("get students list error", "" + error);

            AppUtils.dismissLoadingDialog();
            showToast(getString(R.string.webservice_error_found));

        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Reads loginInfo, so onCreate must set it before calling this.
     */
    private void initViews() {

        TextView studentNameField = (TextView) findViewById(R.id.student_name_field);
        TextView classNameField = (TextView) findViewById(R.id.class_name_field);
        examsSpinner = (Spinner) findViewById(R.id.exams_spinner_field);

        studentMarks = new ArrayList<>();
        classes = new ArrayList<>();
        examTypes = new ArrayList<>();

        studentNameField.setText(loginInfo.getStudentName());
        classNameField.setText(loginInfo.getClassName());

        try {
            // If getClassId throws, classId falls back to 0, which is then sent with the marks
            // request.
            classId = loginInfo.getClassId();
        } catch (Exception e) {
            classId = 0;
        }

        View submitBtn = findViewById(R.id.submit_btn_field);
        submitBtn.setOnClickListener(v -> openStudentMarks());

        // Setting an adapter on a Spinner triggers an initial onItemSelected for position 0. So
        // loading the exam types immediately requests marks for the first exam in sorted order.
        examsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ExamType examType = (ExamType) examTypes.get(position);
                examTypeId = examType.getId();
                requestStudents();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        apiEndpoints = ApiEndpoints.getInstance(this);
    }

    /**
     * HashSet deduplication relies on ClassDetails equality and does not keep the order.
     * requestExamTypes is called whether or not any classes arrived.
     */
    private void removeDuplicateClasses() {

        if (!classes.isEmpty()) {
            HashSet<ClassDetails> noDuplicates = new HashSet<>(classes);
            classes.clear();
            classes.addAll(noDuplicates);
        }

        requestExamTypes();
    }

    /**
     * Deduplication loses the order, but showExamTypes sorts the list right after.
     */
    private void removeDuplicateExamTypes() {

        if (!examTypes.isEmpty()) {
            HashSet<Object> noDuplicates = new HashSet<>(examTypes);
            examTypes.clear();
            examTypes.addAll(noDuplicates);
        }
    }

    /**
     * Rebuilds allStudentsMarks from studentMarks, keeping only SubjectMarks entries, so a typed
     * list can be passed to the display screen.
     */
    private void collectStudentNames() {

        if (!studentMarks.isEmpty()) {

            allStudentsMarks = new ArrayList<>();
            List<String> studentNames = new ArrayList<>();

            SubjectMarks subjectMarks;

            for (Object object : studentMarks) {

                if (object instanceof SubjectMarks) {

                    subjectMarks = (SubjectMarks) object;
                    allStudentsMarks.add(subjectMarks);
                    studentNames.add(subjectMarks.getStudentName());
                }
            }
            HashSet<String> noDuplicates = new HashSet<>(studentNames);
            studentNames.clear();
            studentNames.addAll(noDuplicates);
        }
    }

    /**
     * The list is deduplicated and sorted before the adapter sees it, so spinner positions match
     * examTypes. An empty list shows an alert whose OK closes the screen.
     */
    private void showExamTypes() {

        if (!examTypes.isEmpty()) {

            removeDuplicateExamTypes();
            Collections.sort(examTypes, new MultiTypeComparator());
            TextArrayAdapter spinnerAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, examTypes);
            examsSpinner.setAdapter(spinnerAdapter);

        } else {
            showAlert(getString(R.string.please_create_exams_first));
        }
    }

    private void showAlert(String message) {
        if (!isFinishing()) {
            // Passing this activity as listener means OK on this dialog calls onOkClicked and
            // finishes the screen.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showToast(String message) {

        if (!isFinishing()) {
            // Unlike showAlert, no listener is passed here, so these messages do not route through
            // onOkClicked.
            DialogUtils.showAlert(this, message);
        }
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_exams_selection_view);
        DebugLog.logInfo("Activity", "PsAnalyticsView");

        // The login is read from the object cache under a fixed key and cast to LoginUser.
        Object loginObject = ObjectCache.loadObject("cache_login_information", this);

        if (loginObject != null) {
            loginInfo = (LoginUser) loginObject;
        }

        // Without a cached login, the method returns before initViews, so the views are never
        // filled, and the alert's OK closes the screen.
        if (loginInfo == null) {
            showAlert(getString(R.string.no_information_available));
            return;
        }

        schoolCode = loginInfo.getOrganizationCode();

        initViews();

        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        String errorMsg = null;

        if (NetworkUtils.isNetworkAvailable(this)) {

            jsonObject = new JSONObject();
            jsonArray = new JSONArray();

            try {
                // After the lenient parse, the body becomes
                // {"SUCCODESenapathi":[{"SCHOOLCode":…}]}.
                jsonObject.put("SCHOOLCode", schoolCode);
                jsonArray.put(jsonObject);

                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("SUCCODESenapathi", jsonArray.toString());

                JSONObject parent = new JSONObject(dataMap.toString());

                requestClasses(parent);
                return;

            } catch (Exception exception) {
                errorMsg = exception.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }

        // Reached only when building the body threw or there is no network, and the alert's OK
        // then closes the screen.
        showAlert(errorMsg);
    }
}
