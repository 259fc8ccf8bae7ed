/*
 * Lets a user pick a class and an exam, then opens the marks-entry screen for that pair. onCreate
 * reads the organization code, role id, unique code and organization name from the launching
 * intent, then posts a class-teacher request. Its reply feeds populateClasses, which fills the
 * class spinner and only then starts the exam request; that reply feeds populateExams, which fills
 * the exam spinner. The two spinner listeners keep selectedClass and selectedExam in step with the
 * shared classes and exams lists. Every error dialog gets this activity as its listener, so
 * pressing OK on it closes the screen.
 */
package com.britera.sucworld.views;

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
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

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
 * Marks Insertion View
 */
public class SaMarksInsertionView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    /**
     * Set by the exam spinner listener from exams. It stays null until an exam is picked, and
     * openMarksEntry does nothing while it is null.
     */
    private ExamType selectedExam;
    /**
     * Set by the class spinner listener from classes and passed as the SelectedClass extra without
     * a null check.
     */
    private ClassDetails selectedClass;


    /**
     * Role id from the intent. The value "14" makes populateClasses keep only the classes whose
     * staff id matches uniqueCode.
     */
    private String roleId;
    /**
     * Backing list for the exam spinner. fetchExams fills it, and populateExams deduplicates and
     * sorts it in place before building the adapter, so spinner positions index straight into it.
     */
    private ArrayList<Object> exams;
    private String organizationCode, uniqueCode, organizationName;
    private Spinner classSpinner, examSpinner;
    private ApiEndpoints urlConfig;
    /**
     * Backing list for the class spinner, so spinner positions index straight into it.
     */
    private List<Object> classes;

    /**
     * Close the current view.
     */
    private void closeView() {
        // Reached only through onOkClicked, after an error dialog is acknowledged.
        finish();
    }

    /**
     * Get Existing Exams list
     *
     * @param postMessage post request data
     */
    private void fetchExams(JSONObject postMessage) {

        final String URL = urlConfig.examTypeByOCODEUrl;
        DebugLog.logInfo("get exams list URL ", URL);
        DebugLog.logInfo("get exams list request ", postMessage.toString());
        //loading dialog
        AppUtils.showLoadingDialog(this);
        // Method 1 is Volley's POST. The loading dialog shown above is dismissed first in both the
        // success and the error callback.
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (1, URL, postMessage, response -> {
                    //dismiss dialog
                    AppUtils.dismissLoadingDialog();
                    String error = null;
                    try {
                        DebugLog.logInfo("create exams Response ", response.toString());
                        // getString throws if the key is missing, and the catch turns that into
                        // the message passed to populateExams.
                        String result = response.getString("GetExamTypebyOCODEResult");
                        // An empty result means the organization has no exams yet.
                        if (TextUtils.isEmpty(result)) {
                            error = getString(R.string.please_create_exams_first);
                        } else {
                            Gson parser = new Gson();
                            ExamType[] examslist = parser.fromJson(result, ExamType[].class);
                            if (examslist != null) {
                                if (examslist.length > 0) {
                                    for (ExamType examType : examslist) {
                                        // Exams without a name are dropped, so they never reach
                                        // the spinner.
                                        if (!TextUtils.isEmpty(examType.getExamTypeName())) {
                                            //add exam to exams list
                                            exams.add(examType);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exams parsed before the failure stay in the list. populateExams shows
                        // them and ignores this message.
                        error = e.getMessage();
                    }
                    // Called for every successful reply, so the user sees either a filled exam
                    // spinner or an error dialog.
                    populateExams(error);


                }, error -> {
                    DebugLog.logInfo("Get exams Details error", error + "");
                    AppUtils.dismissLoadingDialog();
                    // A transport failure is shown as its network or server error message.
                    populateExams(ErrorMessages.getErrorMessage(error, this));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the content type is sent as a header.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        //add to requests queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }


    /**
     * Fetch the classes list from backend.
     *
     * @param postMessage message that need to forward to backend.
     */
    private void fetchStudentClasses(JSONObject postMessage) {

        final String URL = urlConfig.staffClassMappingUrl;
        DebugLog.logInfo("Student classes list URL ", URL);
        DebugLog.logInfo("Student classes list request ", postMessage.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (1, URL, postMessage, response -> {
                    //dismiss dialog
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        // The result text is a status reply. parseStatusResponse splits it into a
                        // key and a value, and only a "success" key with a non-empty value is
                        // parsed as a class list.
                        String resultString = response.getString("StaffClassMappingResult");
                        //define alert message
                        String errorMessage = getString(R.string.no_classes_found);
                        NamedValue result = CommonUtils.parseStatusResponse(this, resultString);
                        if (result.getKey().equalsIgnoreCase("success")) {
                            String codeString = (String) result.getValue();
                            if (!TextUtils.isEmpty(codeString)) {
                                //parse classes json
                                Gson parser = new Gson();
                                ClassDetails[] classesList = parser.fromJson(codeString,
                                        ClassDetails[].class);
                                //classes mapping list response
                                populateClasses(classesList);
                                // Returning skips the no-classes error below, because
                                // populateClasses reports its own errors.
                                return;
                            }
                        }
                        // Reached for a non-success status or an empty value.
                        showError(errorMessage);

                    } catch (Exception e) {
                        DebugLog.logInfo("Get classes Details exception ", e.getMessage());
                        // This catch also receives exceptions thrown inside populateClasses,
                        // because populateClasses runs inside the try.
                        showError(e.getMessage());
                    }
                }, error -> {
                    // Transport failures are mapped to a readable message before the loading
                    // dialog is dismissed.
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Get classes Details error", errorMessage);
                    //dismiss dialog
                    AppUtils.dismissLoadingDialog();
                    showError(errorMessage);

                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Request exams list.
     */
    private void requestExams() {
        // Without a network the exam request is skipped and an error dialog is shown, which closes
        // the view on OK.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject postMessage = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                //create json based on data provided
                postMessage.put("OrganisationId", organizationCode);
                array.put(postMessage);
                Map<String, String> requestData = new HashMap<>();
                // The one-object array is stored as text under the TOPICM key.
                requestData.put("TOPICM", array.toString());
                //create post request
                postMessage = new JSONObject(requestData.toString());
                fetchExams(postMessage);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }


    /**
     * Initialize view ui.
     */
    private void initViews() {

        //select class spinner
        classSpinner = findViewById(R.id.select_class_spinner_field);
        //select exam spinner
        examSpinner = findViewById(R.id.select_exam_spinner_field);
        //classes
        classes = new ArrayList<>();
        //exams
        this.exams = new ArrayList<>();
        //submit btn
        findViewById(R.id.submit_btn_field).setOnClickListener(view -> openMarksEntry());
        //class selection
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position indexes classes directly because the adapter was built over this
                // same list.
                selectedClass = (ClassDetails) classes.get(position);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        //add on item selected listener.
        examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //selected exam
                selectedExam = (ExamType) exams.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing.
            }
        });
        // initialize url config
        urlConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Remove duplicate exam details.
     */
    private void removeDuplicateExams() {
        // Duplicates are decided by ExamType's equals and hashCode. The HashSet loses the original
        // order, which is why populateExams sorts afterwards.
        if (!exams.isEmpty()) {
            //Add current elements to the hashset.
            Set<Object> hset = new HashSet<>(exams);
            //clear all elements.
            exams.clear();
            //add all elements.
            exams.addAll(hset);
        }
    }

    /**
     * Populate classes details.
     *
     * @param classesArray - classes list.
     */
    private void populateClasses(ClassDetails[] classesArray) {
        // An empty array falls through to the no-classes error. So does a role filter that keeps
        // nothing.
        if (classesArray.length > 0) {
            //check role id
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    //need to get staff id
                    for (ClassDetails details : classesArray) {
                        String staffId = details.getStaffId();
                        // A whole-token match: unique code "12" matches staff id "12" but not
                        // "112".
                        if (!TextUtils.isEmpty(staffId) && CommonUtils.containsCode(staffId, uniqueCode)) {
                            //add class to classes list.
                            classes.add(details);
                        }
                    }
                }
            } else {
                //pass all classes data
                classes.addAll(Arrays.asList(classesArray));
            }
            //if classes list not empty then show them in UI
            if (!classes.isEmpty()) {
                //create adapter
                TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
                // The exam request starts only after the class spinner is filled, so the two
                // requests run one after the other.
                classSpinner.setAdapter(adapter);
                //request exams details
                requestExams();
                // Returning skips the no-classes error below.
                return;
            }
        }
        //show error message
        showError(getString(R.string.no_classes_found));
    }

    /**
     * Populate exams details.
     */
    private void populateExams(String error) {
        //check exams list status and populate error message
        if (!exams.isEmpty()) {
            //remove duplicate exams
            removeDuplicateExams();
            // Sort
            Collections.sort(this.exams, new MultiTypeComparator());
            //create an adapter for exam spinner.
            TextArrayAdapter textArrayAdapter = new TextArrayAdapter
                    (this,
                            R.layout.custom_spinner_view,
                            exams);
            // Each call builds a new adapter over the same list.
            examSpinner.setAdapter(textArrayAdapter);

        } else {
            //show error message
            if (TextUtils.isEmpty(error)) {
                // A null or empty message falls back to the no-exams text. This happens, for
                // example, when the reply parsed but every exam lacked a name.
                error = getString(R.string.please_create_exams_first);
            }
            showError(error);
        }
    }

    /**
     * Show simple alert error message.
     *
     * @param errorMessage error message.
     */
    private void showError(String errorMessage) {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    /**
     * Open Marksentry.
     */
    private void openMarksEntry() {
        //check exam details not null
        if (this.selectedExam != null) {
            //create an explicit intent.
            Intent marksEntryIntent = new Intent(this, SaMarksInsertionTwoView.class);
            // Forwards the same keys this screen read in onCreate, plus the chosen class and exam.
            // Those two objects travel as intent extras.
            marksEntryIntent.putExtra("OrganizationCode", organizationCode);
            marksEntryIntent.putExtra("SelectedClass", selectedClass);
            marksEntryIntent.putExtra("SelectedExam", selectedExam);
            marksEntryIntent.putExtra("UniqueCode", uniqueCode);
            marksEntryIntent.putExtra("OrganizationName", organizationName);
            marksEntryIntent.putExtra("role_id", roleId);
            startActivity(marksEntryIntent);
        }
    }


    @Override
    public void onOkClicked() {
        // Every error dialog leads here, so acknowledging any error leaves the screen.
        closeView();
    }

    @Override
    public void onResult(Object value) {
        // nothing to do
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_insertion_view);
        DebugLog.logInfo("Activity", "SaMarksInsertionView");
        //get bundle object
        Bundle extras = getIntent().getExtras();
        // Without extras all four fields stay null, and the role check in populateClasses needs
        // roleId.
        if (extras != null) {
            //get organization code
            organizationCode = extras.getString("OrganizationCode");
            //get role id
            roleId = extras.getString("role_id");
            //get unique code
            uniqueCode = extras.getString("UniqueCode");
            //get Organization name
            organizationName = extras.getString("OrganizationName");
        }
        //initialize views.
        initViews();

        // Set only on the failure paths, because the success path returns before showError.
        String error;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                //create json based on data provided
                JSONObject postMessage = new JSONObject();
                JSONArray array = new JSONArray();
                //set request mode type
                postMessage.put("Mode", "GetClassTeachersList");
                //set organization code
                postMessage.put("OrganizationCode", organizationCode);
                //adding json object to array.
                array.put(postMessage);
                Map<String, String> requestData = new HashMap<>();
                // Same array-under-key shape as the exam request, giving
                // {StaffClassMapping=[{"Mode":...,"OrganizationCode":...}]} once printed and
                // re-parsed below.
                requestData.put("StaffClassMapping", array.toString());
                //create post request
                postMessage = new JSONObject(requestData.toString());
                fetchStudentClasses(postMessage);
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        //show alert
        showError(error);
    }
}
