/*
 * Lists the students of one class with editable roll numbers and saves them back in one request.
 * onCreate reads the class id and GETs its students, which are sorted and inflated into
 * rollNoListLayout, one row each. The update button rebuilds each roll number and student code
 * from the row views, not from the fetched list, and posts them as a batch. Messages shown through
 * showErrorDialog close the screen when OK is pressed, while showMessage only alerts. As a result,
 * load failures and a successful save end the activity, and save failures keep it open with the
 * edits intact.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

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

public class SaUpdateRollNoOneView extends Activity implements LoadListener {

    private ApiEndpoints urls;
    private LinearLayout rollNoListLayout;
    /**
     * Created in initViews and filled only by fetchStudents; it must exist before the response
     * arrives.
     */
    private List<StudentInfo2> students;
    /**
     * Rebuilt from the rows on every save, sized to the row count.
     */
    private List<StudentInfo2> updatedStudents;
    /**
     * From the "SelectedClassID" extra, left at 0 when the intent has no extras; it is appended
     * as-is to the roll-number URL.
     */
    private int classId;

    private void closeScreen() {
        finish();
    }

    /**
     * The result field holds a JSON array string that Gson maps to StudentInfo2 objects. An empty
     * or missing list leaves students empty, and populateRollNoList then shows an error that
     * closes the screen.
     */
    private void fetchStudents() {
        String url = urls.studentRollNoUrl + classId;
        DebugLog.logInfo("Student classes list URL ", url);

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            AppUtils.dismissLoadingDialog();
            DebugLog.logInfo("Student classes list Response ", response.toString());
            try {
                String list = response.getString("GetStudentDetailsRollNOResult");
                if (!TextUtils.isEmpty(list)) {
                    StudentInfo2[] data = new Gson().fromJson(list, StudentInfo2[].class);
                    if (data != null && data.length > 0) {
                        students.addAll(Arrays.asList(data));
                    }
                }
                populateRollNoList();
            } catch (Exception e) {
                DebugLog.logInfo("Student classes list Response exception", e.getMessage());
                showErrorDialog(e.getMessage());
            }
        }, error -> {
            String msg = ErrorMessages.getErrorMessage(error, SaUpdateRollNoOneView.this);
            DebugLog.logInfo("Student classes list error", msg);
            AppUtils.dismissLoadingDialog();

            showErrorDialog(msg);
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void initViews() {
        rollNoListLayout = findViewById(R.id.students_roll_no_list_layout_field);
        students = new ArrayList<>();
        Button updateButton = findViewById(R.id.update_btn_field);
        updateButton.setOnClickListener((view) -> saveRollNumbers());
        urls = ApiEndpoints.getInstance(this);
    }

    private void populateRollNoList() {
        if (!students.isEmpty()) {
            // Rows are added in the sorted order, and saveRollNumbers reads them back in that same
            // order.
            Collections.sort(students, new StudentSortComparator(0));
            for (StudentInfo2 student : students) {
                View list = View.inflate(this, R.layout.sa_update_roll_no_list_items, null);
                TextView nameText = list.findViewById(R.id.student_name_field);
                EditText rollNoEdit = list.findViewById(R.id.student_roll_no_field);
                TextView codeText = list.findViewById(R.id.student_unique_code_field);

                String name = CommonUtils.joinWithDot(student.getStudentInitial(),
                        student.getStudentName());
                nameText.setText(name);

                // A null roll number leaves the field blank, and a blank field is saved as 0.
                Integer rollNo = student.getRollNo();
                if (rollNo != null) {
                    rollNoEdit.setText(String.valueOf(rollNo));
                }
                codeText.setText(student.getStudentCode());
                rollNoListLayout.addView(list);
            }
        } else {
            showErrorDialog(getString(R.string.webservice_error_found));
        }
    }

    private void showErrorDialog(String message) {
        if (isFinishing()) {
            return;
        }
        // The OK dialog is handed this activity as listener, and onOkClicked finishes the screen.
        // showMessage uses a plain alert instead.
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showMessage(String message) {
        if (isFinishing()) {
            return;
        }
        DialogUtils.showAlert(this, message);
    }

    /**
     * Reads each row's name, roll number and code back from its views. A blank roll field becomes
     * 0; other text goes through CommonUtils.parseIntOrZero, so "12" is sent as 12. With no rows,
     * nothing is sent and no message appears.
     */
    private void saveRollNumbers() {
        int childCount = rollNoListLayout.getChildCount();
        updatedStudents = new ArrayList<>(childCount);

        for (int i = 0; i < childCount; i++) {
            View childView = rollNoListLayout.getChildAt(i);

            TextView name = childView.findViewById(R.id.student_name_field);
            EditText rollNo = childView.findViewById(R.id.student_roll_no_field);
            TextView code = childView.findViewById(R.id.student_unique_code_field);

            StudentInfo2 student = new StudentInfo2();
            student.setName(name.getText().toString());
            String s = rollNo.getText().toString().trim();
            student.setRollNo(!TextUtils.isEmpty(s) ? CommonUtils.parseIntOrZero(s).intValue() : 0);
            student.setStudentCode(code.getText().toString());

            updatedStudents.add(student);
        }
        if (!updatedStudents.isEmpty()) {
            String message;
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    JSONArray student = new JSONArray();
                    for (StudentInfo2 i : updatedStudents) {
                        JSONObject obj = new JSONObject();
                        obj.put("RollNo", i.getRollNo());
                        obj.put("StudentCode", i.getStudentCode());
                        student.put(obj);
                    }

                    // As with the other JSON payloads, the map's toString is parsed back, giving a
                    // body of {ROLLNO: [{RollNo, StudentCode}, ...]}.
                    Map<String, String> jsonMap = new HashMap<>();
                    jsonMap.put("ROLLNO", student.toString());

                    JSONObject jsonObject = new JSONObject(jsonMap.toString());
                    updateRollNumbers(jsonObject);
                    return;
                } catch (Exception e) {
                    message = e.getMessage();
                }
            } else {
                message = getString(R.string.internet_fail);
            }
            showMessage(message);
        }
    }

    /**
     * Success means StudentRollNoCreationResult equals "success", ignoring case. The success
     * message goes through showErrorDialog, so its OK closes the screen. An empty or other status,
     * an exception or a network error goes through showMessage and leaves the edits on screen.
     */
    private void updateRollNumbers(JSONObject jsonObject) {
        DebugLog.logInfo("Update Students Roll No's URL ", urls.rollNoCreationUrl);
        DebugLog.logInfo("Update Students Roll No's request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urls.rollNoCreationUrl, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Update Students Roll No's Response ", response.toString());

                String status = response.getString("StudentRollNoCreationResult");
                if (TextUtils.isEmpty(status) || !status.equalsIgnoreCase("success")) {
                    showMessage(getString(R.string.please_try_after_some_time));
                } else {
                    showErrorDialog("Roll Number Updated Successfully");
                }
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Update Students Roll No's error", errorMessage);
            AppUtils.dismissLoadingDialog();

            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * classId must be read before fetchStudents builds the URL, and initViews must run before it
     * so that students and urls exist. With no network, the closing dialog is shown and nothing is
     * fetched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_update_roll_no_one_view);
        DebugLog.logInfo("Activity", "SaUpdateRollNoOneView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classId = bundle.getInt("SelectedClassID");
        }
        initViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchStudents();
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }
}
