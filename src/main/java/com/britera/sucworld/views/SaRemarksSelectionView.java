/*
 * Lets staff pick a class and then open a students list for adding or viewing remarks. onCreate
 * reads the organization, unique code and role from the intent and posts a request for the
 * class-teacher mapping. populateClasses fills the spinner, filtering by staff id for role 14, and
 * each spinner selection sets classId and className. Both buttons store a target screen value and
 * call requestStudentsByClass; the student list it gets back is sorted and handed, with those
 * fields, to SaStudentsListScreenView. Failures while loading classes go through showDialog, which
 * closes the screen on OK, while student-request failures use showAlert and leave it open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaRemarksSelectionView extends Activity implements LoadListener {

    private ApiEndpoints sessionStore;

    private String organizationCode;

    /**
     * Set only by the spinner's selection listener and sent as ClassId in the students request, so
     * it stays null until a class is selected.
     */
    private String classId;

    private Spinner classSpinner;

    /**
     * Holds the ClassDetails kept by populateClasses. The class response handler clears it before
     * parsing, so it only ever holds one response's classes.
     */
    private List<Object> classList;

    private String className;

    /**
     * Cleared and refilled from each students response, then sorted and passed on as the
     * StudentsList extra.
     */
    private ArrayList<StudentInfo2> studentList;

    private String roleId;

    private String uniqueCode;

    /**
     * Stays -1 until a button sets it: onViewRemarks stores 4 and onAddRemarks stores 5. The value
     * is sent on unchanged as TargetScreenValue.
     */
    private int targetScreen = -1;

    /**
     * showDialog passes this activity as the dialog listener, so the screen finishes whenever
     * onOkClicked is called. Messages shown through showAlert leave it open.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
    }

    private void onAddRemarks() {
        targetScreen = 5;
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestStudentsByClass();
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    private void closeScreen() {
        finish();
    }

    private void fetchClassTeachers(final JSONObject requestJson) {

        String classesListServerUrl = sessionStore.staffClassMappingUrl;

        DebugLog.logInfo("Student classes list URL ", classesListServerUrl);

        DebugLog.logInfo("Student classes list request ", requestJson.toString());

        // The loading dialog is dismissed first in both the success and the error handler.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                classesListServerUrl, requestJson,
                jsonObject -> {

                    AppUtils.dismissLoadingDialog();

                    classList.clear();

                    try {
                        DebugLog.logInfo("Student classes list Response ", jsonObject.toString());

                        NamedValue parsingStatus = CommonUtils.parseStatusResponse(SaRemarksSelectionView.this, jsonObject.getString("StaffClassMappingResult"));

                        String message;

                        // A non-success status and an empty success value both show
                        // no_classes_found through showDialog, so the screen closes when the user
                        // presses OK. A parse failure does the same, showing the exception message
                        // instead.
                        if (parsingStatus.getKey().equalsIgnoreCase("success")) {
                            String classDetails = (String) parsingStatus.getValue();

                            if (TextUtils.isEmpty(classDetails)) {
                                message = getString(R.string.no_classes_found);
                                showDialog(message);
                            } else {
                                Gson jsonParser = new Gson();
                                ClassDetails[] data = jsonParser.fromJson(classDetails, ClassDetails[].class);
                                populateClasses(data);
                            }
                        } else {
                            message = getString(R.string.no_classes_found);
                            showDialog(message);
                        }
                    } catch (Exception e) {
                        showDialog(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("Student classes list error", "" + String.valueOf(error));
                    AppUtils.dismissLoadingDialog();
                    // Network errors show no_information_available, and because they go through
                    // showDialog they also close the screen on OK.
                    showDialog(getString(R.string.no_information_available));
                }) {

            // request headers
            @Override
            public Map<String, String> getHeaders() {
                // This POST sends the headers from AppUtils.getJsonHeaders, the same ones
                // fetchStudents uses.
                return AppUtils.getJsonHeaders();
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void requestStudentsByClass() {

        String message;

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject jsfObj = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {
                // The body is built in steps: one object with the school code and class id is
                // wrapped in a JSON array, and the array's text becomes the StuOC entry of a map.
                jsfObj.put("SCHOOLCode", organizationCode);
                jsfObj.put("ClassId", classId);

                jsonArray.put(jsfObj);

                Map inputMap = new HashMap();
                inputMap.put("StuOC", jsonArray.toString());

                // The map's text form is parsed back into a JSONObject. A JSONException from any
                // of these steps is caught below, and its message is shown through showAlert.
                JSONObject requestJson = new JSONObject(inputMap.toString());

                fetchStudents(requestJson);

                // Returning here keeps the success path from reaching showAlert below.
                return;

            } catch (Exception e) {
                message = e.getMessage();
            }

        } else {
            message = getString(R.string.internet_fail);
        }
        showAlert(message);
    }

    private void fetchStudents(final JSONObject requestJson) {

        String classesListServerUrl = sessionStore.studentDetailsByOcUrl;

        DebugLog.logInfo("Student classes list URL ", classesListServerUrl);

        DebugLog.logInfo("Student classes list request ", requestJson.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                classesListServerUrl, requestJson,
                jsonObject -> {

                    AppUtils.dismissLoadingDialog();

                    // Cleared at the start of each response, so pressing Add or View again
                    // replaces the earlier students instead of appending to them.
                    studentList.clear();

                    try {
                        DebugLog.logInfo("Student classes list Response ", jsonObject.toString());

                        NamedValue parsingStatus = CommonUtils.parseStatusResponse(SaRemarksSelectionView.this, jsonObject.getString("GetStudentDetailsByOCResult"));

                        // A non-success status skips parsing but still reaches openStudentsList.
                        // That method then finds an empty list and shows
                        // students_not_yet_registered.
                        if (parsingStatus.getKey().equalsIgnoreCase("success")) {
                            String studentDetailsJsonInfo = (String) parsingStatus.getValue();

                            if (!TextUtils.isEmpty(studentDetailsJsonInfo)) {
                                Gson jsonParser = new Gson();
                                StudentInfo2[] studentInfoArray = jsonParser.fromJson(studentDetailsJsonInfo, StudentInfo2[].class);
                                if (studentInfoArray != null && studentInfoArray.length > 0) {
                                    studentList.addAll(Arrays.asList(studentInfoArray));
                                }
                            }
                        }

                        openStudentsList();

                    } catch (Exception e) {
                        DebugLog.logInfo("Student classes list Response Exception ", e.getMessage());
                        showAlert(e.getMessage());
                    }
                },
                error -> {

                    // Unlike class-loading errors, student errors use showAlert, so the screen
                    // stays open for another attempt.
                    String errorMessage = ErrorMessages.getErrorMessage(error, SaRemarksSelectionView.this);

                    DebugLog.logInfo("Student classes list error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    showAlert(errorMessage);
                }) {

            // request headers
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void initViews() {
        classSpinner = findViewById(R.id.select_class_spinner_field);
        Button addRemarks = findViewById(R.id.add_remarks_btn_field);
        Button viewRemarks = findViewById(R.id.view_remarks_btn_field);

        studentList = new ArrayList<>();
        classList = new ArrayList<>();

        addRemarks.setOnClickListener(view -> onAddRemarks());

        viewRemarks.setOnClickListener(view -> onViewRemarks());

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was given ClassDetails objects, so each item casts back to that
                // type. The class id is turned into text for the request body.
                ClassDetails classDetails = (ClassDetails) parent.getItemAtPosition(position);
                SaRemarksSelectionView.this.classId = classDetails.getClassId().toString();
                SaRemarksSelectionView.this.className = classDetails.getClassName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sessionStore = ApiEndpoints.getInstance(this);

        findViewById(R.id.video_icon_btn_field).setOnClickListener(view -> openVideo());
    }

    private void populateClasses(final ClassDetails[] matchClasses) {

        // An empty array skips filtering and shows no_classes_found through showDialog.
        if (matchClasses.length > 0) {

            // For role "14", only classes whose staff id holds uniqueCode as a whole token are
            // kept, so "12" does not match "112". With no uniqueCode, nothing is kept.
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (ClassDetails classDetails : matchClasses) {
                        String staffIdFromServer = classDetails.getStaffId();
                        if (!TextUtils.isEmpty(staffIdFromServer) && CommonUtils.containsCode(staffIdFromServer, uniqueCode)) {
                            classList.add(classDetails);
                        }
                    }
                }
            } else {
                // Any role other than 14 keeps every class from the response.
                classList.addAll(Arrays.asList(matchClasses));
            }

            // For role 14 the filter can drop every class, for example when no staff id contains
            // uniqueCode. That case also ends in the closing dialog.
            if (classList.isEmpty()) {
                showDialog(getString(R.string.no_classes_found));
            } else {
                TextArrayAdapter classesAdapter = new TextArrayAdapter(SaRemarksSelectionView.this, R.layout.custom_spinner_view, classList);
                classSpinner.setAdapter(classesAdapter);
            }

        } else {
            showDialog(getString(R.string.no_classes_found));
        }
    }

    private void showDialog(final String message) {

        if(!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showAlert(final String message) {
        if(!isFinishing()) {
            DialogUtils.showAlert(SaRemarksSelectionView.this, message);
        }
    }

    private void openStudentsList() {

        if (!studentList.isEmpty()) {
            Collections.sort(studentList, new StudentSortComparator(0));
            Intent studentsListIntent = new Intent(SaRemarksSelectionView.this, SaStudentsListScreenView.class);
            // The extras carry the sorted students, the chosen class name and id, the target
            // screen value set by the pressed button, and the organization, unique code and role
            // read in onCreate.
            studentsListIntent.putExtra("StudentsList", studentList);
            studentsListIntent.putExtra("ClassName", className);
            studentsListIntent.putExtra("TargetScreenValue", targetScreen);
            studentsListIntent.putExtra("OrganizationID", organizationCode);
            studentsListIntent.putExtra("SelectedClassID", classId);
            studentsListIntent.putExtra("UniqueCode", uniqueCode);
            studentsListIntent.putExtra("role_id", roleId);
            startActivity(studentsListIntent);
        } else {
            // An empty list only shows an alert. No screen is opened, and this one stays open.
            showAlert(getString(R.string.students_not_yet_registered));
        }
    }

    private void onViewRemarks() {
        targetScreen = 4;
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestStudentsByClass();
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    public void openVideo() {
        Intent VideoPlayingViewIntent = new Intent(this, VideoPlayingView.class);
        VideoPlayingViewIntent.putExtra("VideoMode", 13);
        // The activity starts with a scene transition animation built from this activity, and
        // VideoMode is passed as 13.
        this.startActivity(VideoPlayingViewIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_remarks_selection_view);

        DebugLog.logInfo("Activity", "SaRemarksSelectionView");

        // initViews runs before the extras are read. It only wires views and the endpoint store,
        // while organizationCode, uniqueCode and roleId are first needed when the class request is
        // built and answered.
        initViews();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            this.organizationCode = extras.getString("OrganizationCode");
            this.uniqueCode = extras.getString("UniqueCode");
            this.roleId = extras.getString("role_id");
        }

        String message;

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsfObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The class request asks for the GetClassTeachersList mode for this organization.
                // It is wrapped the same way as the students request: an object, then an array,
                // then the text of a map under StaffClassMapping.
                jsfObj.put("Mode", "GetClassTeachersList");
                jsfObj.put("OrganizationCode", organizationCode);
                jsonArray.put(jsfObj);

                Map inputMap = new HashMap();
                inputMap.put("StaffClassMapping", jsonArray.toString());

                JSONObject requestJson = new JSONObject(inputMap.toString());

                fetchClassTeachers(requestJson);

                return;

            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        // Reached only on a build failure or with no connection; showDialog closes the screen once
        // its listener's onOkClicked runs.
        showDialog(message);
    }
}
