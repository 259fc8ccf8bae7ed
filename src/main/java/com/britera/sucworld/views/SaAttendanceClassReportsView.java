/*
 * First step of taking class attendance: shows the class's students in a grid, asks the server who
 * is already marked absent today (for the period when periodNo is not 1), and checks and locks
 * those students. The adapter reports each tap through onResult, which keeps selectedAbsentees and
 * the absent count current. Next hands the new selections, the server absentee count and the
 * session extras to the display screen. Every error is shown in an OK dialog that closes this
 * screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.Student;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SaAttendanceReportsAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAttendanceClassReportsView extends Activity implements LoadListener {

    private ClassDetails selectedClass;
    /**
     * Full class list from the extras; populateGrid deduplicates, marks and sorts it in place.
     */
    private List<Student> students;
    private String organizationCode;
    private GridView gridView;
    /**
     * Absentees returned by the server, each checked and not clickable; only their count is passed
     * on to the next screen.
     */
    private List<Student> serverAbsentees;
    /**
     * Students the user ticked in the grid; this is the list the display screen submits.
     */
    private List<Student> selectedAbsentees;
    private TextView absentCountText;
    private ApiEndpoints apiUrls;
    private Button nextButton;
    private String roleId;
    private String uniqueCode = null;
    /**
     * Chooses the request shape in onCreate; Bundle.getInt yields 0 when the extra is absent,
     * which takes the period-wise branch.
     */
    private int periodNo = 1;
    private String organizationName;

    private void goBack() {
        finish();
    }

    private void fetchAbsentees(JSONObject requestJson) {
        final String URL = apiUrls.attendenceRollnoUrl;
        DebugLog.logInfo("get students absents list url", URL);
        DebugLog.logInfo("get students absents list request ", requestJson.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, requestJson,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get students absents list Response ", response.toString());
                        String result = response.getString("GetAttendenceRollnoResult");
                        NamedValue value = CommonUtils.parseStatusResponse(SaAttendanceClassReportsView.this, result);
                        if (value.getKey().equalsIgnoreCase("success")) {
                            String json = (String) value.getValue();
                            // A null json string makes Gson return null, which like an empty array
                            // leaves serverAbsentees empty.
                            Student[] resultArray = new Gson().fromJson(json, Student[].class);
                            if (resultArray != null && resultArray.length > 0) {
                                for (Student student : resultArray) {
                                    student.setChecked(true);
                                    student.setClickable(false);
                                    serverAbsentees.add(student);
                                }
                            }
                        }
                        // populateGrid runs whatever the status, so the grid is still shown when
                        // the server reports no absentees.
                        populateGrid();
                    } catch (Exception ex) {
                        DebugLog.logInfo("get students absents list response exception", ex.getMessage());
                        showError(ex.getMessage());
                    }
                }, error -> {
            // ErrorMessages turns the Volley error into the text shown in the closing dialog.
            String errorMessage = ErrorMessages.getErrorMessage(error, SaAttendanceClassReportsView.this);
            DebugLog.logInfo("get students absents list response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.grid_view);
        TextView className = (TextView) findViewById(R.id.class_name_field);
        TextView date = (TextView) findViewById(R.id.current_date_field);
        date.setText(CommonUtils.formatDateDmySlash(Calendar.getInstance()));
        className.setText(selectedClass.getClassName());
        absentCountText = (TextView) findViewById(R.id.total_absentees_list_field);
        absentCountText.setText("0");
        nextButton = (Button) findViewById(R.id.next_btn_field);
        nextButton.setOnClickListener(clickedView -> {
            openDisplay();
        });
        apiUrls = ApiEndpoints.getInstance(this);
        // Both lists are created here, so initViews must run before the fetch response or any
        // onResult call arrives.
        serverAbsentees = new ArrayList<>();
        selectedAbsentees = new ArrayList<>();
        if (selectedClass == null) {
            selectedClass = new ClassDetails();
        }
    }

    private void openDisplay() {
        Intent displayIntent = new Intent(this, SaAttendanceClassReportsDisplayView.class);
        displayIntent.putExtra("SelectedClassDetails", selectedClass);
        displayIntent.putExtra("AbsenteesList", (Serializable) selectedAbsentees);
        // E.g. a class of 40 with 3 server absentees sends 40 and 3, and the display screen adds
        // its own list to the 3.
        displayIntent.putExtra("TotalStudentsCount", students.size());
        displayIntent.putExtra("TotalAbsentStudents", serverAbsentees.size());
        displayIntent.putExtra("OrganizationCode", organizationCode);
        displayIntent.putExtra("role_id", roleId);
        displayIntent.putExtra("PeriodNo", periodNo);
        displayIntent.putExtra("UniqueCode", uniqueCode);
        displayIntent.putExtra("OrganizationName", organizationName);
        startActivity(displayIntent);
    }

    /**
     * Both lists are deduplicated by Student equality before matching. A student whose roll number
     * matches a server absentee is checked and locked, and counted only through serverAbsentees. Matching walks by index,
     * so sorting waits until after the loop. An empty student list shows an error instead.
     */
    private void populateGrid() {
        if (!students.isEmpty()) {
            // Next is enabled only once there are students to show.
            AppUtils.enableView(nextButton);
            HashSet<Student> unique = new HashSet<>(students);
            students.clear();
            students.addAll(unique);
            HashSet<Student> uniqueServer = new HashSet<>(serverAbsentees);
            serverAbsentees.clear();
            serverAbsentees.addAll(uniqueServer);
            for (int index = 0; index < students.size(); index++) {
                Student object = students.get(index);
                Integer rno = object.getRollNo();
                for (Student student : serverAbsentees) {
                    if (student.getRollNo().equals(rno)) {
                        object.setChecked(true);
                        object.setClickable(false);
                        students.set(index, object);
                        break;
                    }
                }
            }
            // sort
            Collections.sort(students);
            SaAttendanceReportsAdapter adapter = new SaAttendanceReportsAdapter(this, students);
            adapter.setListener(this);
            gridView.setAdapter(adapter);
            updateAbsentCount();
        } else {
            String error = getString(R.string.webservice_error_found);
            showError(error);
        }
    }

    private void showError(final String error) {
        DialogUtils.showOkDialog(this, error, this);
    }

    private void updateAbsentCount() {
        // E.g. 2 absentees from the server plus 3 ticked gives 5.
        int totalAbsent = serverAbsentees.size() + selectedAbsentees.size();
        absentCountText.setText(String.valueOf(totalAbsent));
    }

    @Override
    public void onOkClicked() {
        // Any onOkClicked callback closes this screen.
        goBack();
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof Student) {
            Student student = (Student) result;
            // An unchecked student is removed with List.remove, which matches by Student equality;
            // otherwise the student is appended.
            if (!selectedAbsentees.isEmpty() && !student.getChecked()) {
                selectedAbsentees.remove(student);
            } else {
                selectedAbsentees.add(student);
            }
            updateAbsentCount();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_attendance_class_reports_view);
        DebugLog.logInfo("Activity", "SaAttendanceClassReportsView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedClass = (ClassDetails) extras.getSerializable("SelectedClass");
            organizationCode = extras.getString("OrganizationCode");
            //noinspection unchecked
            students = (List<Student>) extras.getSerializable("TotalStudents");
            roleId = extras.getString("role_id");
            uniqueCode = extras.getString("UniqueCode");
            periodNo = extras.getInt("PeriodNo");
            organizationName = extras.getString("OrganizationName");
        }
        // Without the student list or the class, the error dialog is shown and OK closes the
        // screen.
        if (students == null || selectedClass == null) {
            String error = getString(R.string.no_students_available);
            showError(error);
        } else {
            initViews();
            String error = null;
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                Calendar calendar = Calendar.getInstance();
                String date = CommonUtils.formatDateMdySlash(calendar);
                try {
                    String mode;
                    // Period 1 sends the organization code and status 1 with mode GetAttRollno;
                    // other periods send PeriodNo with GetAttRollnoPeriodWise.
                    if (periodNo == 1) {
                        jsonObject.put("ORGNAME", organizationCode);
                        jsonObject.put("ClassId", selectedClass.getClassId());
                        jsonObject.put("FromDate", date);
                        jsonObject.put("ToDate", date);
                        jsonObject.put("status", 1);
                        mode = "GetAttRollno";
                    } else {
                        jsonObject.put("ClassId", selectedClass.getClassId());
                        jsonObject.put("FromDate", date);
                        jsonObject.put("ToDate", date);
                        jsonObject.put("PeriodNo", periodNo);
                        mode = "GetAttRollnoPeriodWise";
                    }
                    jsonObject.put("MODE", mode);
                    array.put(jsonObject);
                    Map<String, String> jsonMap = new HashMap<>();
                    jsonMap.put("Attendence", array.toString());
                    // The Map text {Attendence=[...]} is parsed back into an object holding the
                    // one-element array.
                    JSONObject finalJsonHeader = new JSONObject(jsonMap.toString());
                    fetchAbsentees(finalJsonHeader);
                    // Returning here skips showError; error is set only on a build failure or
                    // missing network.
                    return;
                } catch (Exception ex) {
                    error = ex.getMessage();
                }
            } else {
                error = getString(R.string.internet_fail);
            }
            showError(error);
        }
    }
}
