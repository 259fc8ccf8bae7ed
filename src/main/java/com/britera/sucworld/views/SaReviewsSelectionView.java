/*
 * Lets staff pick a class, then open either the add-remark flow or the view-remarks flow for that
 * class's students. onCreate posts a class-teacher mapping request, populateClasses fills the
 * spinner, and selecting an entry sets className and classId. Both buttons go through
 * requestStudentClasses and fetchStudentDetails. They differ only in targetScreen, 2 for adding
 * and 3 for viewing, which is passed to the students list screen with the class and organization
 * values. Failures while loading classes end the screen through showDialog, while failures while
 * loading students leave it open.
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
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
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

public class SaReviewsSelectionView extends Activity implements LoadListener {

    /**
     * Only the spinner selection sets it. It stays 0 until a class is selected and is sent as
     * ClassId in the students request.
     */
    private int classId;
    private Spinner classSpinner;
    private Button addReviewsButton;
    private String className, organizationCode;
    private ArrayList<StudentInfo2> studentsList;
    /**
     * Holds ClassDetails entries. The spinner adapter displays this same list, and the selection
     * listener casts back to ClassDetails by position.
     */
    private List<Object> classesList;
    private ApiEndpoints appConfig;
    /**
     * 2 after the add button and 3 after the view button, -1 until either is pressed; sent as
     * TargetScreenValue.
     */
    private int targetScreen = -1;
    /**
     * uniqueCode is the filter token for role 14 and is also passed on as an extra. roleId selects
     * the filter in populateClasses and is passed on too.
     */
    private String uniqueCode = null;
    private String roleId;

    private void onAddReviewsClick() {
        AppUtils.hideKeyboard(this, addReviewsButton);
        // Set before the request, so openStudentsList reads the right value when the response
        // arrives.
        targetScreen = 2;
        requestStudentClasses();
    }

    private void finishScreen() {
        finish();
    }

    private void fetchTeacherClasses(final JSONObject reqObjStr) {
        final String url = appConfig.staffClassMappingUrl;
        DebugLog.logInfo("Student classes list URL ", url);
        DebugLog.logInfo("Student classes list request ", reqObjStr.toString());
        AppUtils.showLoadingDialog(this);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, reqObjStr,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    // Cleared on each response, so the spinner only reflects the latest reply.
                    classesList.clear();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        final String statusJsonStr = response.getString("StaffClassMappingResult");
                        // parseStatusResponse splits the result into a status key and a value.
                        // Only success goes on, and its value is the JSON text of the class array.
                        // Any other status leaves the spinner empty and shows no message.
                        final NamedValue statusValue = CommonUtils.parseStatusResponse(this, statusJsonStr);
                        if (statusValue.getKey().equalsIgnoreCase("success")) {
                            String jsonString = (String) statusValue.getValue();
                            final ClassDetails[] classArray = new Gson().fromJson(jsonString, ClassDetails[].class);
                            populateClasses(classArray);
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Student classes list Exception", "" + e.getMessage());
                        final String errMesage = e.getMessage();
                        // Goes through showDialog, so acknowledging the error finishes the screen.
                        showDialog(errMesage);
                    }

                }, error -> {
            DebugLog.logInfo("Student classes list error", "" + String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showDialog(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void requestStudentClasses() {
        final String errorMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONArray jArray = new JSONArray();
            final JSONObject orgDataObj = new JSONObject();
            try {
                orgDataObj.put("SCHOOLCode", organizationCode);
                // classId is an int, so the body carries a JSON number; it is 0 if no class has
                // been selected yet.
                orgDataObj.put("ClassId", classId);
                jArray.put(orgDataObj);

                final Map<String, String> map = new HashMap<>();
                map.put("StuOC", jArray.toString());
                // Same map-to-JSON conversion as in onCreate: {StuOC=[...]} parses to an object
                // whose StuOC member is the array.
                final JSONObject jsonObj = new JSONObject(map.toString());
                fetchStudentDetails(jsonObj);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                showErrorToast(errorMsg);
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
            showErrorToast(errorMsg);
        }
    }

    private void fetchStudentDetails(JSONObject reqObjStr) {
        DebugLog.logInfo("Student classes list URL ", appConfig.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", reqObjStr.toString());
        AppUtils.showLoadingDialog(this);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appConfig.studentDetailsByOcUrl, reqObjStr,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    // Cleared on each response, so students from an earlier class or button press
                    // never carry over.
                    studentsList.clear();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        final String jsonString = response.getString("GetStudentDetailsByOCResult");
                        if (!TextUtils.isEmpty(jsonString)) {
                            // Only the first element of the result array is read. Its STATUS must
                            // be non-empty and equal success, ignoring case, and its VALUE must be
                            // non-empty for any students to be added. Example:
                            // [{"STATUS":"success","VALUE":"[...]"}] adds the parsed students,
                            // while a STATUS of failure leaves the list empty.
                            final JSONArray jArray = new JSONArray(jsonString);
                            if (jArray.length() > 0) {
                                final JSONObject jObj = jArray.getJSONObject(0);
                                final String statusValue = jObj.getString("STATUS");
                                if (!TextUtils.isEmpty(statusValue)) {
                                    final String studentsListStr = jObj.getString("VALUE");
                                    if (!TextUtils.isEmpty(studentsListStr)) {
                                        if (statusValue.equalsIgnoreCase("success")) {
                                            final StudentInfo2[] studentsArray = new Gson()
                                                    .fromJson(studentsListStr, StudentInfo2[].class);
                                            if (studentsArray != null && studentsArray.length > 0) {
                                                studentsList.addAll(Arrays.asList(studentsArray));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Runs even when nothing was added, so an empty result reaches
                        // openStudentsList, which shows the not-registered message.
                        openStudentsList();
                    } catch (Exception e) {
                        DebugLog.logInfo("Student classes list Exception", "" + e.getMessage());
                        final String errMesage = e.getMessage();
                        showErrorToast(errMesage);
                    }

                }, error -> {
            DebugLog.logInfo("Student classes list error", "" + String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showErrorToast(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {
        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        addReviewsButton = (Button) findViewById(R.id.add_reviews_btn_field);
        addReviewsButton.setOnClickListener(view -> {
            onAddReviewsClick();
        });

        findViewById(R.id.view_reviews_btn_field).setOnClickListener(view -> {
            onViewReviewsClick();
        });
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                       // The position indexes classesList, the same list
                                                       // the spinner adapter displays.
                                                       final ClassDetails selectedData = (ClassDetails) classesList.get(position);
                                                       className = (selectedData.getClassName());
                                                       classId = selectedData.getClassId();
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> parent) {

                                                   }
                                               }
        );

        studentsList = new ArrayList<>();
        classesList = new ArrayList<>();
        appConfig = ApiEndpoints.getInstance(this);

        findViewById(R.id.video_icon_btn_field).setOnClickListener((view) -> {
            openVideoScreen();
        });
    }

    @Override
    public void onOkClicked() {
        finishScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * An empty array, or a role-14 filter that keeps no class, ends in the no-classes dialog,
     * which finishes the screen on OK.
     */
    private void populateClasses(final ClassDetails[] classesArray) {
        if (classesArray.length > 0) {
            // For role "14", only classes whose staff id holds uniqueCode as a whole token are
            // kept: a uniqueCode of "12" does not match a staff id of "112". With an empty
            // uniqueCode nothing is kept, and the no-classes dialog follows.
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (ClassDetails classDetails : classesArray) {
                        String staffId = classDetails.getStaffId();
                        if (!TextUtils.isEmpty(staffId)) {
                            if (CommonUtils.containsCode(staffId, uniqueCode)) {
                                classesList.add(classDetails);
                            }
                        }
                    }
                }
            } else {
                // Every other role sees every class in the response.
                classesList.addAll(Arrays.asList(classesArray));
            }

            if (!classesList.isEmpty()) {
                final TextArrayAdapter adapter = new TextArrayAdapter(this,
                        R.layout.custom_spinner_view, classesList);
                classSpinner.setAdapter(adapter);
                return;
            }
        }

        showDialog(getString(R.string.no_classes_found));
    }

    /**
     * Passes this activity as the listener, and onOkClicked here finishes the screen, so these
     * dialogs lead to closing it. showErrorToast passes no listener, and the screen stays open.
     */
    private void showDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showErrorToast(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void openStudentsList() {
        if (!studentsList.isEmpty()) {
            // Students are sorted with StudentSortComparator(0) before launch. classId is passed
            // as a String under SelectedClassID, and className, organizationCode, uniqueCode and
            // roleId are passed as they are held here.
            Collections.sort(studentsList, new StudentSortComparator(0));
            final Intent intent = new Intent(this, SaStudentsListScreenView.class);
            intent.putExtra("StudentsList", studentsList);
            intent.putExtra("ClassName", className);
            intent.putExtra("TargetScreenValue", targetScreen);
            intent.putExtra("OrganizationID", organizationCode);
            intent.putExtra("SelectedClassID", String.valueOf(classId));
            intent.putExtra("UniqueCode",uniqueCode);
            intent.putExtra("role_id",roleId);
            startActivity(intent);
            return;
        }

        final String errorMsg = getString(R.string.students_not_yet_registered);
        // Uses the plain alert, so the screen stays open and another class can be tried.
        showErrorToast(errorMsg);
    }

    private void onViewReviewsClick() {
        AppUtils.hideKeyboard(this, addReviewsButton);
        targetScreen = 3;
        requestStudentClasses();
    }

    public void openVideoScreen() {
        final Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 12);
        // The options bundle from makeSceneTransitionAnimation gives the video screen an activity
        // scene transition.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_reviews_selection_view);
        DebugLog.logInfo("Activity", "SaReviewsSelectionView");
        // initViews runs before the extras are read. The listeners it sets read organizationCode,
        // uniqueCode and roleId only after a click or a response, by which time the extras are in
        // place.
        initViews();

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            uniqueCode = bundle.getString("UniqueCode");
            roleId = bundle.getString("role_id");
        }

        final String errMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONArray jArray = new JSONArray();
            final JSONObject orgDataObj = new JSONObject();
            try {
                // Body traced:
                // {"StaffClassMapping":[{"Mode":"GetClassTeachersList","OrganizationCode":...}]},
                // built with the same map-to-JSON conversion as the other requests.
                orgDataObj.put("Mode", "GetClassTeachersList");
                orgDataObj.put("OrganizationCode", organizationCode);
                jArray.put(orgDataObj);

                final Map<String, String> map = new HashMap<>();
                map.put("StaffClassMapping", jArray.toString());
                final JSONObject jsonObj = new JSONObject(map.toString());
                fetchTeacherClasses(jsonObj);
                // Returns once the request is queued, so the dialog below is shown only when no
                // request was sent.
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        // Reached on a missing network or a request build error. Because showDialog uses this
        // activity as the listener, the screen finishes through onOkClicked.
        showDialog(errMsg);
    }

}
