/*
 * Lets a user pick an exam, a class and a student, then opens SaAnalyticsStudentsWiseDisplayView
 * with that class's marks for the exam. Loading is chained: onCreate fetches exam types, and their
 * handler fills the exam spinner and only then fetches classes. Each class or exam selection
 * refetches the marks for the current pair. The marks response fills marksList, which yields the
 * de-duplicated, sorted names for the student spinner, and picking a name looks up that student's
 * first marks row. Requests go through the shared Volley queue behind a loading dialog that both
 * callbacks dismiss, and showMessage dialogs report to onOkClicked, which finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.callbacks.LoadListener;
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

import com.android.volley.Request.Method;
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

/**
 * Implements LoadListener so it can be handed to DialogUtils.showOkDialog; of its two callbacks
 * only onOkClicked does anything.
 */
public class SaAnalyticsStudentsWiseView extends Activity implements LoadListener {

    /**
     * organizationCode, roleId and uniqueCode come from the launching intent; className,
     * studentName and examName follow the current spinner choices and are forwarded to the display
     * screen.
     */
    private String organizationCode, roleId, uniqueCode = null, className, studentName, examName;
    private Spinner classSpinner, examSpinner, studentSpinner;
    /**
     * These List<Object> fields are what TextArrayAdapter and MultiTypeComparator receive.
     * studentSpinnerItems backs the student spinner, so its positions match the listener's
     * position argument, and marksList holds the SubjectMarks rows of the last marks response.
     */
    private List<Object> classes, examTypes, studentNames, marksList, studentSpinnerItems;
    /**
     * Rebuilt from marksList by collectStudentNames and passed whole to the display screen.
     */
    private List<SubjectMarks> allStudentsMarks;
    private ClassDetails selectedClass;
    /**
     * The first marks row matching studentName; it stays null until a student is picked and keeps
     * its old value when no row matches.
     */
    private SubjectMarks selectedStudent;
    private ExamType selectedExam;
    private LinearLayout studentLayout;
    private ApiEndpoints urls;

    /**
     * Binds the views, creates the backing lists and wires the three spinner listeners; it must
     * run before loadExamTypes because the response handlers write into these lists and spinners.
     */
    private void initViews() {
        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        examSpinner = (Spinner) findViewById(R.id.select_exam_spinner_field);
        studentSpinner = (Spinner) findViewById(R.id.select_student_spinner_field);
        studentLayout = (LinearLayout) findViewById(R.id.select_student_layout_field);
        examTypes = new ArrayList<>();
        classes = new ArrayList<>();
        studentNames = new ArrayList<>();
        studentSpinnerItems = new ArrayList<>();
        marksList = new ArrayList<>();

        View submitBtn = findViewById(R.id.submit_btn_field);
        // The display screen opens only after a marks response has filled marksList; otherwise an
        // alert is shown.
        submitBtn.setOnClickListener(v -> {
            openStudentDisplay();
        });

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new class makes earlier marks and names stale, so both lists are emptied and
                // the student spinner is detached before the refetch; collectStudentNames appends,
                // so names from two classes would otherwise mix.
                selectedClass = (ClassDetails) classes.get(position);
                className = selectedClass.getClassName();

                marksList.clear();
                studentNames.clear();

                studentSpinner.setAdapter(null);

                loadStudents();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The exam spinner is filled before classes are requested, so its first selection
                // can arrive while classes is empty or no class is chosen; the guards skip the
                // marks request then, and the class listener issues it once a class is selected.
                selectedExam = (ExamType) examTypes.get(position);
                examName = selectedExam.getExamTypeName();
                if (!classes.isEmpty()) {

                    marksList.clear();
                    studentNames.clear();

                    studentSpinner.setAdapter(null);

                    if (null != selectedClass) {
                        loadStudents();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        studentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only String items count as names; each becomes studentName and is resolved to a
                // marks row at once, so openStudentDisplay sends the row for the name on screen.
                Object o = studentSpinnerItems.get(position);
                if (o instanceof String) {
                    studentName = (String) o;
                    findSelectedStudent();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        urls = ApiEndpoints.getInstance(this);
    }

    /**
     * De-duplicates through a HashSet, so equality is whatever ExamType's equals and hashCode
     * define; the set drops the server order, which is why onExamTypesLoaded sorts afterwards.
     */
    private void removeDuplicateExamTypes() {
        if (!examTypes.isEmpty()) {
            HashSet<Object> hashSet = new HashSet<>(examTypes);
            examTypes.clear();
            examTypes.addAll(hashSet);
        }
    }

    /**
     * Copies every SubjectMarks row into a fresh allStudentsMarks and appends each row's name to
     * studentNames, then collapses repeats. Example: rows X/Maths, X/Science and Y/Maths give [X,
     * X, Y], and the HashSet leaves X and Y in no fixed order for onStudentsLoaded to sort.
     */
    private void collectStudentNames() {
        if (!marksList.isEmpty()) {
            allStudentsMarks = new ArrayList<>();
            for (Object o:marksList) {
                if (o instanceof SubjectMarks) {
                    SubjectMarks subjectMarks = (SubjectMarks) o;
                    allStudentsMarks.add(subjectMarks);
                    studentNames.add(subjectMarks.getStudentName());
                }
            }
            HashSet<Object> hashSet = new HashSet<>(studentNames);
            studentNames.clear();
            studentNames.addAll(hashSet);
        }
    }

    /**
     * Runs once per classes response and appends to classes without clearing it; an empty server
     * array and a fully filtered one end in the same no-classes OK dialog.
     */
    private void onClassesLoaded(ClassDetails[] classesArray) {
        if (classesArray.length > 0) {

            // For role "14" a class is listed only when its staffId holds uniqueCode as a whole
            // token. If uniqueCode is empty, no class is added and the "no classes" message is
            // shown.
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (ClassDetails classDetails : classesArray) {
                        String staffId = classDetails.getStaffId();
                        if (!TextUtils.isEmpty(staffId)) {
                            if (CommonUtils.containsCode(staffId, uniqueCode)) {
                                classes.add(classDetails);
                            }
                        }
                    }
                }
            } else {
                // Any role other than the filtered one is shown every returned class.
                classes.addAll(Arrays.asList(classesArray));
            }

            if (!classes.isEmpty()) {
                // Once the adapter is set the spinner selects position 0, which fires the class
                // listener and so issues the first marks request.
                TextArrayAdapter adapter = new TextArrayAdapter(this,R.layout.custom_spinner_view, classes);
                classSpinner.setAdapter(adapter);
            } else {
                showMessage(getString(R.string.no_classes_found));
            }
        } else {
            showMessage(getString(R.string.no_classes_found));
        }
    }

    /**
     * The message is shown only when no named exam type arrived; an empty message falls back to
     * the generic no-information text.
     */
    private void onExamTypesLoaded(String message) {
        if (!examTypes.isEmpty()) {
            removeDuplicateExamTypes();

            Collections.sort(examTypes, new MultiTypeComparator());

            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, examTypes);
            examSpinner.setAdapter(adapter);

            // Classes are requested only once at least one exam type exists; with none, the screen
            // stops at the message dialog.
            loadClasses();

        } else {
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.no_information_available);
            }
            showMessage(message);
        }
    }

    /**
     * Called after marksList has been refilled from a response. With rows it reveals the student
     * picker and rebuilds its items from the sorted unique names; with none it hides the picker
     * and shows an alert that leaves the screen open for another class or exam.
     */
    private void onStudentsLoaded() {
        if (!marksList.isEmpty()) {

            studentLayout.setVisibility(View.VISIBLE);
            collectStudentNames();

            // sort based on name
            Collections.sort(studentNames, new MultiTypeComparator());

            // The adapter is given studentSpinnerItems rather than studentNames, and the student
            // listener reads its positions from this same list.
            studentSpinnerItems.clear();
            studentSpinnerItems.addAll(studentNames);

            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, studentSpinnerItems);
            studentSpinner.setAdapter(adapter);
        } else {
            studentLayout.setVisibility(View.GONE);
            showError(getString(R.string.generate_analytics_error));
        }
    }

    /**
     * Passes this activity as the LoadListener, so the dialog can call back into onOkClicked.
     * showError passes no listener.
     */
    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showError(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Forwards the organization, every row of the current response, the selected row and the three
     * display names.
     */
    private void openStudentDisplay() {
        if (!marksList.isEmpty()) {
            Intent intent = new Intent(SaAnalyticsStudentsWiseView.this, SaAnalyticsStudentsWiseDisplayView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            // The cast holds because allStudentsMarks is an ArrayList; it is set whenever
            // marksList is non-empty, since collectStudentNames ran for that same response.
            intent.putExtra("AllStudentsExamMarksList", (Serializable) allStudentsMarks);
            intent.putExtra("SelectedStudent", selectedStudent);
            intent.putExtra("StudentName", studentName);
            intent.putExtra("ClassName", className);
            intent.putExtra("ExamName", examName);
            startActivity(intent);
        } else {
            showError(getString(R.string.generate_analytics_error));
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Filters marksList for rows matching studentName: from API 24 through Guava's
     * Collections2.filter with an AppUtils predicate, below that through AppUtils.filterByString.
     * The first match wins, and with no match selectedStudent keeps its previous value.
     */
    private void findSelectedStudent() {
        List<Object> filteredList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collection<Object> items = Collections2.filter(marksList, AppUtils.createStringFilter(studentName, 1));
            if (!items.isEmpty()) {
                filteredList.addAll(items);
            }
        } else {
            List<Object> items = AppUtils.filterByString(marksList, studentName, 1);
            if (!items.isEmpty()) {
                filteredList.addAll(items);
            }
        }

        if (!filteredList.isEmpty()) {
            selectedStudent = (SubjectMarks) filteredList.get(0);
        }
    }

    /**
     * Asks the staff-class mapping endpoint for the organization's classes; the request object is
     * wrapped in a one-element array placed under StaffClassMapping.
     */
    private void loadClasses() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject json = new JSONObject();
                JSONArray requestArray = new JSONArray();
                json.put("Mode", "GetClassTeachersList");
                json.put("OrganizationCode", organizationCode);
                requestArray.put(json);

                Map<String, String> params = new HashMap<>();
                params.put("StaffClassMapping", requestArray.toString());
                // HashMap.toString gives text like {StaffClassMapping=[...]}, which org.json
                // parses because it accepts '=' between key and value, so the body carries the
                // array itself rather than a quoted string.
                requestClasses(new JSONObject(params.toString()));

            } catch (Exception e) {
                // Any failure while building the body, such as a JSON error, goes through
                // showMessage, so pressing OK finishes the activity.
                showMessage(e.getMessage());
            }

        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the body; the loading dialog shown here stays up until one of the two callbacks
     * dismisses it.
     */
    private void requestClasses(JSONObject jsonObject) {

        String url = urls.staffClassMappingUrl;

        DebugLog.logInfo("Student classes list URL ", url);
        DebugLog.logInfo("Student classes list request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST, url,
                jsonObject, response -> {
             AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());

                // StaffClassMappingResult is a status string that parseStatusResponse splits into
                // key and value; on a case-insensitive "success" key the value is the JSON array
                // of classes, and every other outcome shows the no-classes message.
                String result = response.getString("StaffClassMappingResult");

                NamedValue namedValue = CommonUtils.parseStatusResponse(SaAnalyticsStudentsWiseView.this, result);

                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String statusValue = (String) namedValue.getValue();
                    if (!TextUtils.isEmpty(statusValue)) {
                        Gson jsonParser = new Gson();
                        ClassDetails[] classes = jsonParser.fromJson(statusValue, ClassDetails[].class);
                        onClassesLoaded(classes);
                    } else {
                        showMessage(getString(R.string.no_classes_found));
                    }
                } else {
                    showMessage(getString(R.string.no_classes_found));
                }

            } catch (Exception e) {
                DebugLog.logInfo("Get classes Details exception ", e.getMessage());
                showMessage(e.getMessage());
            }

        }, errorResponse -> {
            String errMsg = ErrorMessages.getErrorMessage(errorResponse, SaAnalyticsStudentsWiseView.this);

            DebugLog.logInfo("Get classes Details error", errMsg);
            AppUtils.dismissLoadingDialog();
            showMessage(errMsg);
        }) {

            // Adds an explicit Content-Type header to the request alongside its JSON body.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Requests the organization's exam types under the TOPICM key, built the same way as in
     * loadClasses; a failure here is only printed, leaving the screen without data.
     */
    private void loadExamTypes() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject json = new JSONObject();
                JSONArray requestArray = new JSONArray();
                json.put("OrganisationId", organizationCode);

                requestArray.put(json);

                Map<String, String> params = new HashMap<>();
                params.put("TOPICM", requestArray.toString());
                requestExamTypes(new JSONObject(params.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void requestExamTypes(JSONObject jsonObject) {

        String url = urls.examTypeByOcodeUrl;

        DebugLog.logInfo("get exams list URL ", url);
        DebugLog.logInfo("get exams list request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST, url,
                jsonObject, response -> {
            AppUtils.dismissLoadingDialog();

            // Default text for the case where the response yields no named exam type.
            String message = getString(R.string.please_create_exams_first);
            try {
                DebugLog.logInfo("create exams Response ", response.toString());

                String result = response.getString("GetExamTypebyOCODEResult");

                if (!TextUtils.isEmpty(result)) {
                    Gson jsonParser = new Gson();
                    ExamType[] examTypeArray = jsonParser.fromJson(result, ExamType[].class);
                    if (examTypeArray != null && examTypeArray.length > 0) {
                        // Entries with an empty or null name are skipped, so onExamTypesLoaded can
                        // see an empty list even when the array was not.
                        for (ExamType examType : examTypeArray) {
                            if (!TextUtils.isEmpty(examType.getExamTypeName())) {
                                examTypes.add(examType);
                            }
                        }
                    }
                }

                onExamTypesLoaded(message);

            } catch (Exception e) {
                e.printStackTrace();
                showError(e.getMessage());
            }

        }, errorResponse -> {
            DebugLog.logInfo("Get exams Details error", errorResponse + "");
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.no_information_available));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Requests the marks rows for the current exam and class, reading both selections at call
     * time, so each listener sets its field before calling here.
     */
    private void loadStudents() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject json = new JSONObject();
                JSONArray requestArray = new JSONArray();
                json.put("OrganisationId", organizationCode);
                json.put("ExamTypeId", selectedExam.getId());

                json.put("ClassId", selectedClass.getClassId());

                requestArray.put(json);

                Map<String, String> params = new HashMap<>();
                params.put("TOPICM", requestArray.toString());
                requestStudents(new JSONObject(params.toString()));

            } catch (Exception e) {
                showMessage(e.getMessage());
            }

        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void requestStudents(JSONObject jsonObject) {

        String url = urls.examinationMarksUrl;

        DebugLog.logInfo("get students list URL ", url);
        DebugLog.logInfo("get students list request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST, url,
                jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            // Cleared again on arrival so that each response replaces, never extends, the rows
            // used for names and for openStudentDisplay.
            marksList.clear();
            try {
                DebugLog.logInfo("get students list response ", response.toString());
                String result = response.getString("GetExaminationMarksResult");

                if (!TextUtils.isEmpty(result)) {
                    Gson jsonParser = new Gson();
                    SubjectMarks[] marksArray = jsonParser.fromJson(result, SubjectMarks[].class);
                    if (marksArray != null && marksArray.length > 0) {
                        marksList.addAll(Arrays.asList(marksArray));
                    }
                }

                // Also reached for an empty or missing result, so onStudentsLoaded handles the
                // no-marks case.
                onStudentsLoaded();

            } catch (Exception e) {
                showError(e.getMessage());
            }

        }, errorResponse -> {
            DebugLog.logInfo("get students list error", errorResponse + "");
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.no_information_available));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * In this class only showMessage passes this listener, so those dialogs are the ones that lead
     * here and close the screen.
     */
    @Override
    public void onOkClicked() {
        goBack();
    }

    @Override
    public void onResult(Object object) {

    }

    /**
     * Extras must be read before loadExamTypes, because the request bodies and the role filter use
     * organizationCode, roleId and uniqueCode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_analytics_students_wise_view);
        DebugLog.logInfo("Activity", "SaAnalyticsStudentsWiseView");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            organizationCode = b.getString("OrganizationCode");
            roleId = b.getString("role_id");
            uniqueCode = b.getString("UniqueCode");
        }
        initViews();
        loadExamTypes();
    }
}
