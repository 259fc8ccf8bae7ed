/*
 * Lets the user pick a class and an exam from two drop-downs, then opens either the max-marks
 * change screen or SaExamsDeleteView with that choice. onCreate reads the organisation code and
 * the update-or-delete type, then requests the classes. A non-empty class reply is de-duplicated,
 * sorted and bound, and only then does loadExams request the exam types, which go through the same
 * steps. The two spinner listeners keep selectedClass and selectedExam in step with the bound
 * lists, and the submit button passes both, with the organisation code, to the next screen.
 * showDialogMessage dialogs close the screen on OK through onOkClicked, while showError alerts
 * leave it open.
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
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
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

public class SaExamsMarksUpdateView extends Activity implements LoadListener {

    private String organizationCode;
    /**
     * Typed as List<Object> so the same TextArrayAdapter and MultiTypeComparator serve both lists;
     * entries are ClassDetails here and ExamType in examList, and the spinner listeners cast them
     * back.
     */
    private List<Object> classList;
    private List<Object> examList;
    private Spinner classSpinner;
    private Spinner examSpinner;
    private ApiEndpoints apiUrls;
    private ClassDetails selectedClass;
    private ExamType selectedExam;
    /**
     * Starts as "" and is only compared in openNextScreen, so any value other than the update
     * string leads to the delete screen.
     */
    private String updateType = "";

    @Override
    public void onResult(Object s) {
    }

    /**
     * Closes the screen once the message dialog is acknowledged.
     */
    @Override
    public void onOkClicked() {
        exitView();
    }

    /**
     * Exit the current screen.
     */
    private void exitView() {
        SaExamsMarksUpdateView.this.finish();
    }

    /**
     * Fetch exams list from server
     *
     * @param jsonRequest The request payload
     */
    private void fetchExams(JSONObject jsonRequest) {
        DebugLog.logInfo("get exams list URL ", apiUrls.examTypeByOcodeUrl);
        DebugLog.logInfo("get exams list request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest1 = new JsonObjectRequest
                (Request.Method.POST, apiUrls.examTypeByOcodeUrl, jsonRequest, response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("create exams Response ", response.toString());
                        // A missing key throws, and the catch shows its message as an alert.
                        String jsonStr = response.getString("GetExamTypebyOCODEResult");
                        if (!TextUtils.isEmpty(jsonStr)) {
                            Gson gsonParser = new Gson();
                            ExamType[] types = gsonParser.fromJson(jsonStr, ExamType[].class);
                            if (types != null && types.length > 0) {
                                for (ExamType exam : types) {
                                    // Exam types with an empty name are dropped before they reach
                                    // the drop-down.
                                    if (!TextUtils.isEmpty(exam.getExamTypeName())) {
                                        examList.add(exam);
                                    }
                                }
                            }
                        }
                        // Runs even when nothing was added, so an empty reply reaches the closing
                        // "create exams first" message in populateExams.
                        populateExams();
                    } catch (Exception e) {
                        DebugLog.logInfo("Get exams Details response exception", e.getMessage());
                        showError(e.getMessage());
                    }
                }, error -> {
                    // ErrorMessages turns the Volley error into display text; the alert keeps the
                    // screen open.
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Get exams Details response error", errorMessage);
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
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest1);
    }

    /**
     * Fetch classes list from server
     *
     * @param jsonRequest The request payload
     */
    private void fetchClasses(JSONObject jsonRequest) {
        DebugLog.logInfo("Student classes list URL ", apiUrls.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest1 = new JsonObjectRequest
                (Request.Method.POST, apiUrls.classNamesByCodeUrl, jsonRequest, response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization Details Response ", response.toString());
                        String jsonStr = response.getString("GetClassNamesbycodeResult");
                        if (!TextUtils.isEmpty(jsonStr)) {
                            // The reply is an array whose first element carries STATUS and VALUE,
                            // and any other elements are ignored. VALUE is itself a JSON array
                            // string of classes, parsed only when STATUS equals "success",
                            // ignoring case.
                            JSONArray jsonArray = new JSONArray(jsonStr);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObj = jsonArray.getJSONObject(0);
                                String statusStr = jsonObj.getString("STATUS");
                                if (!TextUtils.isEmpty(statusStr)) {
                                    String value = jsonObj.getString("VALUE");
                                    if (!TextUtils.isEmpty(value) && statusStr.equalsIgnoreCase("success")) {
                                        Gson gsonParser = new Gson();
                                        ClassDetails[] classesArray = gsonParser.fromJson(value, ClassDetails[].class);
                                        if (classesArray != null && classesArray.length > 0) {
                                            classList.addAll(Arrays.asList(classesArray));
                                        }
                                    }
                                }
                            }
                        }
                        // Called for every parsed reply, so an empty or unsuccessful one reaches
                        // the no-marks alert in populateClasses.
                        populateClasses();
                    } catch (Exception e) {
                        showError(e.getMessage());
                    }
                }, error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Get classes Details error", errorMessage);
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
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest1);
    }

    /**
     * Prepares the http request payload and calls
     *
     * @see #fetchExams(JSONObject jsonObject)
     * Handles no internet connection
     */
    private void loadExams() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonReqObj = null;
            JSONArray jsonArray = new JSONArray();
            try {
                jsonReqObj = new JSONObject();
                jsonReqObj.put("OrganisationId", organizationCode);
                jsonArray.put(jsonReqObj);
                // Produces {"TOPICM":[{"OrganisationId":code}]}; Map.toString gives a key=value
                // form that the lenient org.json parser accepts, reading the value as a nested
                // array.
                Map<String, String> churchmap = new HashMap<>();
                churchmap.put("TOPICM", jsonArray.toString());
                fetchExams(new JSONObject(churchmap.toString()));
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * Initializes the view components.
     */

    private void initViews() {
        classSpinner = findViewById(R.id.select_class_spinner_field);
        examSpinner = findViewById(R.id.select_exam_spinner_field);
        findViewById(R.id.submit_btn_field).setOnClickListener(view -> openNextScreen());
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes classList directly because the adapter is built over this
                // same list after it is de-duplicated and sorted.
                selectedClass = (ClassDetails) classList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedExam = (ExamType) examList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The lists can be created after the listeners are attached because the listeners only
        // read them once an adapter built from a filled list is set.
        examList = new ArrayList<>();
        classList = new ArrayList<>();
        apiUrls = ApiEndpoints.getInstance(this);
    }

    /**
     * Logic to remove duplicate classes
     *
     * @see #fetchClasses(JSONObject jsonObject)
     */
    private void removeDuplicateClasses() {
        if (!classList.isEmpty()) {
            // The HashSet keeps one entry from each group that is equal under the model's equals
            // and hashCode, but it loses the order, so callers sort afterwards.
            Set<Object> hs = new HashSet<>(classList);
            classList.clear();
            classList.addAll(hs);
        }
    }

    /**
     * Logic to remove duplicate exams
     *
     * @see #fetchExams(JSONObject jsonObject)
     */

    private void removeDuplicateExams() {
        if (!examList.isEmpty()) {
            Set<Object> hs = new HashSet<>(examList);
            examList.clear();
            examList.addAll(hs);
        }
    }

    /**
     * Populate the exams in drop down
     *
     * @see #fetchExams(JSONObject jsonObject)
     * Remove all duplicate exams
     * Sort the exams
     */
    private void populateExams() {
        if (!examList.isEmpty()) {
            removeDuplicateExams();
            // Sorting after de-duplication gives a fixed order to the adapter and to the position
            // lookups in the spinner listener.
            Collections.sort(examList, new MultiTypeComparator());
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, examList);
            examSpinner.setAdapter(adapter);
        } else {
            showDialogMessage(getString(R.string.please_create_exams_first));
        }
    }

    /**
     * Populate the classes in drop down
     *
     * @see #fetchClasses(JSONObject jsonObject)
     * Remove all duplicate classes
     * Sort the classes
     */
    private void populateClasses() {
        if (!classList.isEmpty()) {
            removeDuplicateClasses();
            Collections.sort(classList, new MultiTypeComparator());
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classList);
            classSpinner.setAdapter(adapter);
            // Exams are requested only after the classes are bound, so an empty class reply stops
            // the chain before any exam request.
            loadExams();
        } else {
            // This alert does not close the screen, so the user stays with an empty class
            // drop-down.
            DialogUtils.showAlert(this, getString(R.string.no_marks_found));
        }
    }

    /**
     * Display the warning dialog
     *
     * @param message that is to be displayed
     */
    private void showDialogMessage(String message) {
        // Skipped while the activity is finishing, since a dialog cannot be attached to a window
        // that is closing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Alert
     *
     * @param message that is to be displayed
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Handles call to next screen.
     *
     */
    private void openNextScreen() {
        Intent intent;
        // The type is compared with the localised update string. A match opens
        // SaMarksChangeMaxMarksView; anything else, including the default "", opens the delete
        // screen.
        if (updateType.equalsIgnoreCase(getString(R.string.update))) {
            intent = new Intent(this, SaMarksChangeMaxMarksView.class);
        } else {
            intent = new Intent(this, SaExamsDeleteView.class);
        }
        intent.putExtra("OrganizationCode", organizationCode);
        // The class and exam go as serializable extras under the keys that SaExamsDeleteView reads
        // in its onCreate.
        intent.putExtra("SelectedClass",  selectedClass);
        intent.putExtra("SelectedExam", selectedExam);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_insertion_view);
        DebugLog.logInfo("Activity", "SaExamsMarksUpdateView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
             organizationCode = bundle.getString("OrganizationCode");
             // getString with a default returns "" for a missing or null value, so updateType is
             // never null in openNextScreen.
             updateType = bundle.getString("UpdateOrDeleteMaxMarksType", "");
        }

        // initViews runs after the extras are read and before fetchClasses, which needs apiUrls
        // and classList.
        initViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonReqObj = null;
            JSONArray jsonArray = new JSONArray();
            try {
                jsonReqObj = new JSONObject();
                // Builds {"SUCCODESenapathi":[{"SCHOOLCode":code}]} with the same map-to-string
                // step as loadExams.
                jsonReqObj.put("SCHOOLCode", organizationCode);
                jsonArray.put(jsonReqObj);
                Map<String, String> churchmap = new HashMap<>();
                churchmap.put("SUCCODESenapathi", jsonArray.toString());
                fetchClasses(new JSONObject(churchmap.toString()));
            } catch (Exception e) {
                // A JSON building error is only printed, which leaves the screen with no classes
                // and no dialog.
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(SaExamsMarksUpdateView.this, getString(R.string.internet_fail));
        }
    }
}
