/*
 * Lets a user pick a class and then a student, loads that student's fee standards, and opens
 * SaFeesCollectionView with them. onCreate reads the organization code and role id, builds the
 * views and lists, and posts a class request. The class reply fills the class spinner, and each
 * class selection posts a student request whose reply fills the student spinner. The submit button
 * posts the chosen class and student for fees, and a non-empty fee list starts the next screen.
 * The three lists and the selected class and student are shared across these steps, and each
 * request's loading dialog is dismissed by its reply or error handler.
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
import com.britera.sucworld.models.FeeModule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so that dialogs raised by showError report back through onOkClicked.
 */
public class SaFeesCollectionStudentSelectionView extends Activity implements LoadListener {

    /**
     * Both come from the launching intent's extras and stay null when there are none;
     * organizationCode goes into every request body here, and both are forwarded to the fees
     * screen.
     */
    private String organizationCode, roleId;

    private Spinner classSpinner, studentSpinner;

    /**
     * Typed as Object lists, which is the type MultiTypeComparator and TextArrayAdapter receive
     * here; spinner positions index straight into this list, so it keeps its sorted order once the
     * adapter is set.
     */
    private List<Object> classes;

    /**
     * Set by the class spinner and read when building the student and fees requests and the extras
     * for the next screen.
     */
    private ClassDetails selectedClass;

    /**
     * Reset to null by clearStudents whenever the student list is reset, so submitSelection
     * refuses to continue until a student from the current list is chosen.
     */
    private StudentInfo2 selectedStudent;

    private List<Object> students;

    /**
     * Filled by the fees reply and passed whole to SaFeesCollectionView; it is the ArrayList made
     * in initViews, which is what lets the Serializable cast in openFeesCollection succeed.
     */
    private List<FeeModule> feesStandards;

    /**
     * Looked up at the end of initViews and supplies the three POST URLs used below.
     */
    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_collection_student_selection_view);
        DebugLog.logInfo("Activity", SaFeesCollectionStudentSelectionView.class.getSimpleName());


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            roleId = bundle.getString("role_id");
        }
        // Must run before the request below, because it creates the lists and apiConfig that
        // fetchClasses and its reply handler use.
        initViews();

        String errorMsg = null;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject temp;
            JSONArray inputDetailsArray = new JSONArray();
            try {
                temp = new JSONObject();
                temp.put("SCHOOLCode", organizationCode);
                inputDetailsArray.put(temp);

                // The request body is parsed from the map's {key=value} text form
                Map<String, String> request = new HashMap<>();
                request.put("SUCCODEPortal", inputDetailsArray.toString());

                // For organizationCode A1 the array text is [{"SCHOOLCode":"A1"}] and the map
                // prints as {SUCCODEPortal=[{"SCHOOLCode":"A1"}]}; the JSON parser accepts = as a
                // key separator, giving a body whose SUCCODEPortal entry is that one-element
                // array.
                fetchClasses(new JSONObject(request.toString()));
                // From here on, the reply handlers report errors; only a failure while building
                // the body falls through to showError.
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }

        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        // showError's dialog ends the activity on OK, so with no network the screen closes instead
        // of staying without classes.
        showError(errorMsg);
    }

    /**
     * Posts the selected class and student and fills feesStandards from the reply. The list is
     * cleared on every reply, so an earlier student's fees never open with this student.
     */
    private void fetchFeesDetails(JSONObject requestJson) {
        DebugLog.logInfo("Get Fees collection Details list URL ", apiConfig.feesStandardsUrl);
        DebugLog.logInfo("Get Fees collection Details list request ", requestJson.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest stateRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.feesStandardsUrl, requestJson,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    feesStandards.clear();

                    try {
                        DebugLog.logInfo("Get Fees collection Details list Response ", response.toString());
                        // parseStatusResponse turns the named result field into a key and value;
                        // only a key equal to success, ignoring case, has its value read as a JSON
                        // array of FeeModule.
                        NamedValue result = CommonUtils.parseStatusResponse(SaFeesCollectionStudentSelectionView.this, response.getString("GetFeesStandardsResult"));
                        if (result.getKey().equalsIgnoreCase("success")) {
                            String jsonString = (String) result.getValue();
                            if (!TextUtils.isEmpty(jsonString)) {
                                Gson parser = new Gson();
                                FeeModule feeStandards[] = parser.fromJson(jsonString, FeeModule[].class);
                                if (feeStandards != null && feeStandards.length > 0) {
                                    Collections.addAll(feesStandards, feeStandards);
                                }
                            }
                        }

                        // Runs even after a non-success status or an empty payload, so those cases
                        // end in the fees-not-available message.
                        openFeesCollection();
                    } catch (Exception e) {
                        // Parse failures use showMessage, which keeps the screen open so the user
                        // can submit again.
                        showMessage(e.getMessage());
                    }
                }, error -> {
            // A failed fees request also empties the student list and spinner and clears
            // selectedStudent, so a later submit reports that no student is selected.
            clearStudents();
            String message = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Get Fees collection Details list error", message);
            AppUtils.dismissLoadingDialog();
            showMessage(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(stateRequest);

    }

    /**
     * Plain alert with no listener: dismissing it leaves the activity open, unlike showError.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Reached from the showError dialog, so every error shown that way ends this screen.
     */
    @Override
    public void onOkClicked() {
        closeActivity();
    }

    @Override
    public void onResult(Object data) {
    }

    /**
     * Called once, from onCreate; a success reply appends the parsed classes to classes and hands
     * them to populateClassSpinner.
     */
    private void fetchClasses(JSONObject requestJson) {
        DebugLog.logInfo("Student classes list URL ", apiConfig.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", requestJson.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest stateRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.classNamesByCodeUrl, requestJson,
                response -> {
                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("Student classes Response ", response.toString());
                        NamedValue result = CommonUtils.parseStatusResponse(SaFeesCollectionStudentSelectionView.this, response.getString("GetClassNamesbycodeResult"));
                        if (result.getKey().equalsIgnoreCase("success")) {
                            String jsonString = (String) result.getValue();
                            if (!TextUtils.isEmpty(jsonString)) {
                                Gson parser = new Gson();
                                ClassDetails classesList[] = parser.fromJson(jsonString, ClassDetails[].class);
                                if (classesList != null && classesList.length > 0) {
                                    classes.addAll(Arrays.asList(classesList));
                                }
                            }
                        }

                        // A non-success status, empty payload or empty array leaves classes empty,
                        // and populateClassSpinner then shows the no-classes error, which closes
                        // the screen.
                        populateClassSpinner();
                    } catch (Exception e) {
                        // Class failures go through showError, since the screen has nothing to
                        // offer without classes.
                        showError(e.getMessage());
                    }
                }, error -> {
            String message = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Get classes Details error", message);
            AppUtils.dismissLoadingDialog();
            showError(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(stateRequest);

    }

    /**
     * Called from the class spinner listener; selectedClass must be set because its id goes into
     * the StuOC body, built the same way as the class request.
     */
    private void requestStudentsForClass() {
        String errorMsg = null;
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject temp;
            JSONArray inputDetailsArray = new JSONArray();
            try {
                temp = new JSONObject();
                temp.put("SCHOOLCode", organizationCode);
                temp.put("ClassId", selectedClass.getId());
                inputDetailsArray.put(temp);

                Map<String, String> request = new HashMap<>();
                request.put("StuOC", inputDetailsArray.toString());

                postStudentRequest(new JSONObject(request.toString()));
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }

        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        // Unlike the student reply handlers, this path uses showError, so missing network here
        // closes the screen.
        showError(errorMsg);
    }

    private void postStudentRequest(JSONObject requestJson) {
        DebugLog.logInfo("Student classes list URL ", apiConfig.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", requestJson.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest stateRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.studentDetailsByOcUrl, requestJson,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    // Clearing before parsing drops the previous class's students and selection,
                    // so a student is never submitted with the wrong class.
                    clearStudents();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        NamedValue result = CommonUtils.parseStatusResponse(SaFeesCollectionStudentSelectionView.this, response.getString("GetStudentDetailsByOCResult"));
                        if (result.getKey().equalsIgnoreCase("success")) {
                            String jsonString = (String) result.getValue();
                            if (!TextUtils.isEmpty(jsonString)) {
                                Gson parser = new Gson();
                                StudentInfo2 studentInfos[] = parser.fromJson(jsonString, StudentInfo2[].class);
                                if (studentInfos != null && studentInfos.length > 0) {
                                    for (StudentInfo2 info : studentInfos) {
                                        info.setChecked(Boolean.TRUE);
                                        students.add(info);
                                    }
                                }
                            }
                        }

                        // If nothing was added, populateStudentSpinner shows the no-students
                        // message and the spinner stays empty.
                        populateStudentSpinner();
                    } catch (Exception e) {
                        DebugLog.logInfo("Student classes list Response exception ", e.getMessage());
                        // Clears again so a failure part-way through, for example while filling
                        // the spinner, leaves no half-built list or selection behind.
                        clearStudents();
                        showMessage(e.getMessage());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                clearStudents();
                String message = ErrorMessages.getErrorMessage(error, SaFeesCollectionStudentSelectionView.this);
                DebugLog.logInfo("Student classes list error", message);
                AppUtils.dismissLoadingDialog();
                showMessage(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(stateRequest);

    }

    /**
     * Starts SaFeesCollectionView only when the fees reply gave at least one entry, passing the
     * fees, the selected student and class, and both codes.
     */
    private void openFeesCollection() {

        if (!feesStandards.isEmpty()) {
            Intent intent = new Intent(this, SaFeesCollectionView.class);
            intent.putExtra("FeesCollectionList", (Serializable) feesStandards);
            intent.putExtra("SelectedStudent", selectedStudent);
            intent.putExtra("SelectedClass", selectedClass);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        } else {
            showMessage(getString(R.string.fees_info_not_available));
        }
    }

    /**
     * Bound to the submit button. Checks run in order: no class gives the no-classes message, no
     * student gives the select-a-student message, and only then is the network checked and the
     * Standards body built from the organization code, class id and student code.
     */
    private void submitSelection() {
        String errorMsg = null;
        if (selectedClass == null) {
            errorMsg = getString(R.string.no_classes_found);
        } else if (selectedStudent == null) {
            errorMsg = getString(R.string.please_select_atleast_one_student);
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject temp;
                JSONArray inputDetailsArray = new JSONArray();
                try {
                    temp = new JSONObject();
                    temp.put("OCODE", organizationCode);
                    temp.put("CLASSID", selectedClass.getId());
                    temp.put("SCODE", selectedStudent.getStudentCode());

                    inputDetailsArray.put(temp);

                    Map<String, String> request = new HashMap<>();

                    request.put("Standards", inputDetailsArray.toString());

                    fetchFeesDetails(new JSONObject(request.toString()));
                    return;
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                }

            } else {
                errorMsg = getString(R.string.internet_fail);
            }
        }
        // Every problem here goes through showMessage, so the user stays on the screen to change
        // the selection.
        showMessage(errorMsg);
    }

    /**
     * Run from onCreate before any request; the three lists are created once here, and later code
     * clears or appends to them rather than replacing them.
     */
    private void initViews() {
        classSpinner = findViewById(R.id.select_class_spinner_field);
        studentSpinner = findViewById(R.id.select_student_spinner_field);

        feesStandards = new ArrayList<>();
        classes = new ArrayList<>();
        students = new ArrayList<>();

        findViewById(R.id.submit_btn_field).setOnClickListener(v -> submitSelection());

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // classes is the list the adapter was built from after sorting, so the position
                // matches the shown item. Setting the adapter selects the first class, which fires
                // this listener and loads that class's students without a tap.
                selectedClass = (ClassDetails) classes.get(position);
                if (selectedClass != null) {
                    requestStudentsForClass();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        studentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // students is set once in initViews and never reassigned; the position matches
                // because the adapter wraps this same sorted list.
                if (students != null) {
                    selectedStudent = (StudentInfo2) students.get(position);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        apiConfig = ApiEndpoints.getInstance(SaFeesCollectionStudentSelectionView.this);
    }

    /**
     * Resets the whole student side: selection, data and spinner. Removing the adapter keeps the
     * spinner from showing or indexing a list that has been emptied.
     */
    private void clearStudents() {
        selectedStudent = null;
        students.clear();
        studentSpinner.setAdapter(null);
    }

    private void populateClassSpinner() {
        if (!classes.isEmpty()) {
            // Sorted with the comparator's default mode before the adapter wraps the list, so
            // spinner positions follow the sorted order.
            Collections.sort(classes, new MultiTypeComparator());
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
            classSpinner.setAdapter(adapter);
        } else {
            // With no classes there is nothing to choose, so this error closes the screen through
            // onOkClicked.
            showError(getString(R.string.no_classes_found));
        }
    }

    private void populateStudentSpinner() {
        if (!students.isEmpty()) {
            MultiTypeComparator comparator = new MultiTypeComparator();
            // Students are sorted with mode 1, while classes use the comparator's default mode.
            comparator.setSortMode(1);
            Collections.sort(students, comparator);
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, students);
            studentSpinner.setAdapter(adapter);
        } else {
            showMessage(getString(R.string.no_students_available));
        }
    }

    /**
     * Shows a dialog with this activity as listener, so this error path can close the screen
     * through onOkClicked.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

}
