/*
 * Lets staff pick a class and then load its students, either to add achievements or to view them.
 * onCreate wires the buttons and spinner and reads the organization code, unique code and role
 * from the extras. It then posts a class-mapping request, whose result populateClasses filters by
 * role and puts into the spinner. Selecting a spinner item sets className and classId. The add and
 * view buttons set targetScreenValue to 6 or 7 and post a student request for the selected class.
 * openStudentsList forwards the sorted students, with that value, to the students list screen.
 * Failures while loading classes use an OK dialog that finishes the screen, while failures while
 * loading students use a plain alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAchievementsSelectionView extends Activity implements LoadListener {

    /**
     * Stays -1 only until a button is pressed. fetchStudents is reached only through onAddClicked
     * or onViewClicked, so the students screen always gets 6 or 7.
     */
    private int targetScreenValue = -1;
    private String uniqueCode = null;

    private String className;
    private String classId;
    private String roleId;
    private String organizationCode;
    private Spinner classSpinner;
    private List<StudentInfo2> students;
    /**
     * Holds ClassDetails items typed as Object. The spinner listener casts each one back, so only
     * ClassDetails may be added here.
     */
    private List<Object> classes;
    private ApiEndpoints serviceUrls;

    /**
     * 6 marks the add path. It travels to SaStudentsListScreenView as "TargetScreenValue".
     */
    private void onAddClicked() {
        targetScreenValue = 6;
        buildStudentRequest();
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Fetches the class details from remote webservice
     *
     * @param _finalJsonObject the post data
     */
    private void fetchClasses(JSONObject _finalJsonObject) {
        String _getUrl = serviceUrls.staffClassMappingUrl;
        DebugLog.logInfo("Student classes list URL ", _getUrl);
        DebugLog.logInfo("Student classes list request ", _finalJsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest _jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                _getUrl,
                _finalJsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    // Cleared on every response before parsing, so populateClasses appends to an
                    // empty list.
                    classes.clear();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        String _data = response.getString("StaffClassMappingResult");
                        JSONArray _jArray = new JSONArray(_data);
                        if (_jArray.length() > 0) {
                            // Only the first array element is read, and it must carry both STATUS
                            // and VALUE. A missing key throws into the catch below.
                            JSONObject jObj = _jArray.getJSONObject(0);
                            String _status = jObj.getString("STATUS");
                            String _value = jObj.getString("VALUE");
                            if (_status.equalsIgnoreCase("success")) {
                                // VALUE is itself a JSON string, which Gson parses into a
                                // ClassDetails array.
                                populateClasses(new Gson().fromJson(_value, ClassDetails[].class));
                            } else {
                                // showDialogMessage passes this activity as the listener. Its
                                // onOkClicked closes the screen, so a missing class list ends this
                                // screen.
                                showDialogMessage(getString(R.string.no_classes_found));
                            }
                        } else {
                            showDialogMessage(getString(R.string.no_classes_found));
                        }

                    } catch (Exception _e) {
                        // Parse failures also go to the closing dialog, with the exception message
                        // as its text.
                        showDialogMessage(_e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("Student classes list error", error + "");
                    AppUtils.dismissLoadingDialog();
                    // A network error likewise ends with the closing dialog.
                    showDialogMessage(getString(R.string.no_information_available));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(_jsonRequest);
    }

    /**
     * Uses classId from the spinner listener. Before any selection fires it is null, and
     * JSONObject.put then leaves the ClassId key out.
     */
    private void buildStudentRequest() {
        boolean _isNetwork = NetworkUtils.isNetworkAvailable(this);
        if (_isNetwork) {
            JSONObject _requestValues = new JSONObject();
            JSONArray _bodyData = new JSONArray();
            try {
                _requestValues.put("SCHOOLCode", organizationCode);
                // The values object is wrapped in a one-element array under "StuOC", in the same
                // way as the class request.
                _requestValues.put("ClassId", classId);
                _bodyData.put(_requestValues);
                HashMap<String, Object> _jsonParams = new HashMap<>();
                _jsonParams.put("StuOC", _bodyData.toString());
                JSONObject _finalJsonObject = new JSONObject(_jsonParams.toString());
                fetchStudents(_finalJsonObject);
            } catch (Exception _e) {
                // A failure here is only logged. No request is sent and no dialog is shown.
                _e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    /**
     * Fetch details of students based on selected org code and class id
     *
     * @param _finalJsonObject the post data
     */
    private void fetchStudents(JSONObject _finalJsonObject) {
        String _getUrl = serviceUrls.studentsInfoUrl;
        DebugLog.logInfo("Student classes list URL ", _getUrl);
        DebugLog.logInfo("Student classes list request ", _finalJsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest _jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                _getUrl,
                _finalJsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    // Cleared on every response, so pressing add and then view does not stack two
                    // student sets.
                    students.clear();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        String _data = response.getString("GetStudentDetailsByOCResult");
                        JSONArray _jArray = new JSONArray(_data);
                        if (_jArray.length() > 0) {
                            JSONObject jObj = _jArray.getJSONObject(0);
                            String _status = jObj.getString("STATUS");
                            // An empty STATUS, a non-success status, an empty VALUE or an empty
                            // array all leave students empty. openStudentsList then shows the "not
                            // yet registered" alert.
                            if (!TextUtils.isEmpty(_status)) {
                                String _value = jObj.getString("VALUE");
                                if (!TextUtils.isEmpty(_value) && _status.equalsIgnoreCase("success")) {
                                    StudentInfo2[] _result = new Gson().fromJson(_value, StudentInfo2[].class);
                                    if (_result != null && _result.length > 0) {
                                        students.addAll(Arrays.asList(_result));
                                    }
                                }
                            }
                        }
                        openStudentsList();
                    } catch (Exception _e) {
                        showAlert(_e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("Student classes list error", error + "");
                    AppUtils.dismissLoadingDialog();
                    // Unlike the class request, a student-request failure shows a plain alert and
                    // the screen stays open.
                    showAlert(getString(R.string.webservice_error_found));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(_jsonRequest);
    }

    private void initViews() {
        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        students = new ArrayList<>();
        classes = new ArrayList<>();

        // The two buttons differ only in the targetScreenValue they set before the same student
        // request.
        findViewById(R.id.add_achievements_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClicked();
            }
        });
        findViewById(R.id.view_achievements_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes classes directly because the spinner adapter is built from
                // that list.
                ClassDetails _id = (ClassDetails) classes.get(position);
                className = _id.getClassName();
                // The numeric class id is stored as a string, which is how it is sent as ClassId.
                classId = "" + _id.getClassId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // serviceUrls is set here, so onCreate must call initViews before fetchClasses reads it.
        serviceUrls = ApiEndpoints.getInstance(this);

        findViewById(R.id.video_icon_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo();
            }
        });
    }

    private void populateClasses(ClassDetails[] _classes) {
        // Only the role-14 path filters by uniqueCode. If uniqueCode is empty, no class is added
        // and the closing dialog follows.
        if (_classes.length > 0) {
            // Role "14" sees only classes whose staff id holds uniqueCode as a whole token, so
            // "12" does not match "112". Other roles see every class.
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (ClassDetails _id : _classes) {
                        String _res = _id.getStaffId();
                        if (!TextUtils.isEmpty(_res)) {
                            if (CommonUtils.containsCode(_res, uniqueCode)) {
                                classes.add(_id);
                            }
                        }
                    }
                }
            } else {
                classes.addAll(Arrays.asList(_classes));
            }
            // Reached after either branch. An empty filtered result is handled the same way as an
            // empty server result.
            if (!classes.isEmpty()) {
                TextArrayAdapter _adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
                classSpinner.setAdapter(_adapter);
            } else {
                showDialogMessage(getString(R.string.no_classes_found));
            }
        } else {
            showDialogMessage(getString(R.string.no_classes_found));
        }
    }

    private void showDialogMessage(String _message) {
        // Passes this activity as the listener, so pressing OK calls onOkClicked and the screen
        // finishes.
        DialogUtils.showOkDialog(this, _message, this);
    }

    /**
     * Shows an alert dialog. It is skipped while finishing so no dialog is attached to a closing
     * activity.
     */
    private void showAlert(String _e) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, _e);
        }
    }

    private void openStudentsList() {
        if (!students.isEmpty()) {
            // Sorts the shared list in place before it is sent. The next student response clears
            // it anyway.
            Collections.sort(students, new StudentSortComparator(0));
            Intent intent = new Intent(this, SaStudentsListScreenView.class);
            Bundle _sendBundle = new Bundle();
            // The cast holds because students is the ArrayList created in initViews.
            _sendBundle.putSerializable("StudentsList",
                    (Serializable) students);
            _sendBundle.putString("ClassName", className);
            // The organization code is read here as "OrganizationCode" but forwarded as
            // "OrganizationID". The submit screen reads the latter and sends the former back to
            // this screen.
            intent.putExtra("TargetScreenValue", targetScreenValue);
            intent.putExtra("OrganizationID", organizationCode);
            intent.putExtra("UniqueCode", uniqueCode);
            intent.putExtra("role_id", roleId);
            intent.putExtras(_sendBundle);
            startActivity(intent);
        } else {
            showAlert(getString(R.string.students_not_yet_registered));
        }
    }

    private void onViewClicked() {
        targetScreenValue = 7;
        buildStudentRequest();
    }

    public void openVideo() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 14);
        ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(SaAchievementsSelectionView.this);
        // The scene transition is built with this activity as its source, and its options go in as
        // the start bundle.
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onOkClicked() {
        // Every showDialogMessage in this class ends here, so any class-loading problem closes the
        // screen.
        closeScreen();
    }

    @Override
    public void onResult(Object o) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_achievements_selection_view);
        DebugLog.logInfo("Activity", "SaAchievementsSelectionView");

        initViews();

        // Extras are read after initViews. This order works because the listeners read these
        // fields only when events fire.
        Bundle _getBundle = getIntent().getExtras();
        if (_getBundle != null) {
            organizationCode = _getBundle.getString("OrganizationCode");
            uniqueCode = _getBundle.getString("UniqueCode");
            roleId = _getBundle.getString("role_id");
        }

        String _errorMessage;
        boolean _isNetwork = NetworkUtils.isNetworkAvailable(this);
        if (_isNetwork) {
            JSONObject _requestValues = new JSONObject();
            JSONArray _bodyData = new JSONArray();
            try {
                // Asks for the class-teacher mapping of this organization. The body is wrapped as
                // a single-object array under "StaffClassMapping".
                _requestValues.put("Mode", "GetClassTeachersList");
                _requestValues.put("OrganizationCode", organizationCode);
                _bodyData.put(_requestValues);
                HashMap<String, Object> _jsonParams = new HashMap<>();
                _jsonParams.put("StaffClassMapping", _bodyData.toString());
                JSONObject _finalJsonObject = new JSONObject(_jsonParams.toString());
                fetchClasses(_finalJsonObject);
                // Returns so the dialog below runs only on no network or a body-building failure.
                // That dialog closes the screen through onOkClicked.
                return;
            } catch (Exception e) {
                _errorMessage = e.getMessage();
            }
        } else {
            _errorMessage = getString(R.string.internet_fail);
        }
        showDialogMessage(_errorMessage);
    }

}
