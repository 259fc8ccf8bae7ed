/*
 * Lets an administrator open attendance reports either for one student, by typed code, or for a
 * whole class picked from a list the server supplies. onCreate reads the organization and role
 * extras and posts a request whose reply fills the classes list. Tapping the class field shows
 * that list in a dialog and records the chosen class's id and name. On submit, a non-blank student
 * code opens the monthly screen directly; otherwise the students of the stored class are fetched,
 * sorted and handed to the students list screen. Each request shows the loading dialog before it
 * is queued and dismisses it first in both its success and error callbacks.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DualLayoutTextAdapter;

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

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class SaAttendanceSelectionReportsView extends Activity {

    //region MEMBER VARIABLES
    private Button submitButton;
    private String organizationId;
    private TextView classSelectField;
    private String className;
    // Stays 0, and className stays null, until a class is picked in the dialog, and those defaults
    // are what requestStudentsByClass sends if submit is pressed first.
    private int classId;
    // Created empty in initViews and filled only by the class-names reply, so the picker can treat
    // isEmpty as no usable classes.
    private List<ClassDetails> classes;
    private ClassDetails selectedClass;
    // Cleared before each class request and filled by its reply, then passed whole as an intent
    // extra.
    private ArrayList<StudentInfo2> students;
    private ApiEndpoints apiConfig;
    private EditText studentCodeField;
    private String studentUniqueCode;
    private String roleId;
    // Holds the last parsed reply array; the picker reads the copy appended to classes, not this
    // array.
    private ClassDetails[] classArray;
    //endregion

    //region CLASS UTILITY METHODS
    private void showClassPicker() {
        // An empty list covers a fetch still in flight, a failed fetch and a reply with no
        // classes; all three show the same message instead of an empty dialog.
        if (!classes.isEmpty()) {
            final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View listView = View.inflate(this, R.layout.custom_list_view, null);
            dialog.setContentView(listView);
            ListView customListView = listView.findViewById(R.id.custom_list_view);

            DualLayoutTextAdapter adapter = new DualLayoutTextAdapter(this, classes);
            customListView.setAdapter(adapter);

            // The row position indexes classes directly because the adapter was built from that
            // same list, so tapping the third row picks classes.get(2).
            customListView.setOnItemClickListener((parent, view, position, id) -> {
                selectedClass = classes.get(position);
                classId = selectedClass.getClassId();
                className = selectedClass.getClassName();
                classSelectField.setText(className);
                dialog.dismiss();
            });

            // Skips the picker once the activity is finishing, since the dialog would have no live
            // window to attach to.
            if (!isFinishing())
                dialog.show();
        } else {
            showMessage(getString(R.string.no_classes_found));
        }
    }

    //fetching all classes from server
    private void fetchClassNames(JSONObject userDetailsObject) {
        DebugLog.logInfo("Student classes list URL ", apiConfig.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", userDetailsObject.toString());
        AppUtils.showLoadingDialog(this);
        // Posts the body built in onCreate; Volley delivers the reply or error to the lambdas
        // below on the main thread.
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.classNamesByCodeUrl, userDetailsObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization Details Response ", response.toString());
                        // The result field holds a string that is itself JSON: an array whose
                        // first element carries STATUS and VALUE, with VALUE a further JSON string
                        // of class objects.
                        final String result = response.getString("GetClassNamesbycodeResult");
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String status = jsonObject.getString("STATUS");
                            if (!TextUtils.isEmpty(status)) {
                                String classesString = jsonObject.getString("VALUE");
                                // Only a case-insensitive "success" with a non-empty VALUE adds
                                // classes; any other status leaves the list unchanged and shows no
                                // message.
                                if (!TextUtils.isEmpty(classesString) && status.equalsIgnoreCase("success")) {
                                    Gson parser = new Gson();
                                    classArray = parser.fromJson(classesString, ClassDetails[].class);
                                    if (classArray != null && classArray.length > 0) {
                                        classes.addAll(Arrays.asList(classArray));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A missing key or malformed JSON shows the exception's message; the
                        // loading dialog was already dismissed at the top of the callback.
                        showMessage(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.webservice_error_found));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Sends the JSON content type as an explicit header alongside the body.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }
    //endregion

    //region UTILITY METHODS

    private void openMonthlyReport() {
        // The typed code bypasses the class flow entirely, so ClassName is sent blank because no
        // class applies on this path.
        Intent intent = new Intent(this, SaAttendanceSelectionMonthlyView.class);
        intent.putExtra("StudentID", studentUniqueCode);
        intent.putExtra("OrganizationID", organizationId);
        intent.putExtra("ClassName", "");
        startActivity(intent);
    }

    //getting all students
    private void requestStudentsByClass() {
        // Clearing first keeps students from an earlier submit out of the new list, since the
        // reply appends with addAll.
        students.clear();
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject schoolJsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                schoolJsonObject.put("SCHOOLCode", organizationId);
                schoolJsonObject.put("ClassId", classId);
                jsonArray.put(schoolJsonObject);

                final Map<String, String> map = new HashMap<>();
                map.put("StuOC", jsonArray.toString());

                // HashMap.toString renders {StuOC=[{...}]}, which the org.json parser accepts with
                // = as the key separator, so the body maps StuOC to the one-element array itself.
                JSONObject jsonObject = new JSONObject(map.toString());
                fetchStudentDetails(jsonObject);
                // Returning here skips the shared message below; only the exception and offline
                // paths reach it.
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showMessage(message);
    }

    private void fetchStudentDetails(JSONObject userDetailsObject) {
        DebugLog.logInfo("Student classes list URL ", apiConfig.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", userDetailsObject.toString());
        AppUtils.showLoadingDialog(this);
        // Unlike the class fetch, a parse failure in this reply is only logged and control still
        // falls through to openStudentsList.
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.studentDetailsByOcUrl, userDetailsObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        final String result = response.getString("GetStudentDetailsByOCResult");
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String status = jsonObject.getString("STATUS");
                            if (!TextUtils.isEmpty(status)) {
                                String classesString = jsonObject.getString("VALUE");
                                if (!TextUtils.isEmpty(classesString) && status.equalsIgnoreCase("success")) {
                                    Gson parser = new Gson();
                                    StudentInfo2[] studentsArray = parser.fromJson(classesString, StudentInfo2[].class);
                                    if (studentsArray != null && studentsArray.length > 0) {
                                        students.addAll(Arrays.asList(studentsArray));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Student classes list Response Exception", e.getMessage());
                    }
                    // Runs after every successful HTTP reply, parsed or not, so an empty or
                    // unreadable reply ends in the try-again message from openStudentsList.
                    openStudentsList();
                }, error -> {
            DebugLog.logInfo("Student classes list error", "" + error);
            AppUtils.dismissLoadingDialog();
            // A network or server error shows its own message and never reaches openStudentsList.
            showMessage(getString(R.string.webservice_error_found));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    private void openStudentsList() {
        if (!students.isEmpty()) {
            // Sorted in place before sending, so the next screen receives the list already in the
            // comparator's order.
            Collections.sort(students, new StudentSortComparator(0));

            Intent intent = new Intent(this, SaStudentsListScreenView.class);
            // ArrayList is Serializable, so the whole list travels as one extra; its StudentInfo2
            // elements must be serializable too.
            intent.putExtra("StudentsList", students);
            intent.putExtra("ClassName", className);
            intent.putExtra("TargetScreenValue", 1);
            intent.putExtra("OrganizationID", organizationId);
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        } else {
            showMessage(getString(R.string.please_try_after_some_time));
        }
    }

    // Must run before any request or tap handler: it creates apiConfig and both lists, which the
    // picker and the callbacks dereference.
    private void initViews() {
        studentCodeField = findViewById(R.id.student_unique_code_field);
        classSelectField = findViewById(R.id.select_class_spinner_field);

        submitButton = findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener((view) -> onSubmitClicked());

        classSelectField.setOnClickListener(v ->
                showClassPicker()
        );

        apiConfig = ApiEndpoints.getInstance(this);
        classes = new ArrayList<>();
        students = new ArrayList<>();
    }

    // Skips the alert once the activity is finishing, since a dialog cannot be shown on a closing
    // window.
    private void showMessage(String message) {
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    private void onSubmitClicked() {
        AppUtils.hideKeyboard(this, submitButton);
        studentUniqueCode = studentCodeField.getText().toString().trim();
        AppUtils.hideKeyboard(this, submitButton);
        studentUniqueCode = studentCodeField.getText().toString().trim();
        // Any code left non-empty after trimming takes the monthly-report path; a blank or
        // whitespace-only field falls back to the class-wide list.
        if (!TextUtils.isEmpty(studentUniqueCode)) {
            openMonthlyReport();
        } else {
            requestStudentsByClass();
        }
    }
    //endregion

    //region ACTIVITY LIFE-CYCLE METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_selection_reports_view);
        DebugLog.logInfo("Activity", "SaAttendanceSelectionReportsView");
        // initViews runs before the extras are read and before the request, so apiConfig and
        // classes already exist when fetchClassNames uses them.
        initViews();
        Bundle bundle = getIntent().getExtras();
        // Without extras, organizationId and roleId stay null, and put with a null value stores
        // nothing, so SCHOOLCode is left out of the request.
        if (bundle != null) {
            organizationId = bundle.getString("OrganizationID");
            roleId = bundle.getString("role_id");
        }

        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject schoolJsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                schoolJsonObject.put("SCHOOLCode", organizationId);
                jsonArray.put(schoolJsonObject);

                final Map<String, String> map = new HashMap<>();
                // Same single-entry map-to-JSON conversion as in requestStudentsByClass, here
                // under the SUCCODESenapathi key.
                map.put("SUCCODESenapathi", jsonArray.toString());

                JSONObject jsonObject = new JSONObject(map.toString());
                fetchClassNames(jsonObject);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        // Reached only when offline or when building the request threw; the screen stays open with
        // an empty class list.
        showMessage(message);

    }
    //endregion

}
