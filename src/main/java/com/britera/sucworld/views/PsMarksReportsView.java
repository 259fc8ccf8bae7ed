/*
 * Lets the logged-in student pick an exam and opens the marks detail screen for it. onCreate reads
 * the login object and role id from the extras. initViews binds the student name, class name,
 * spinner and submit button and loads the endpoint config, and then the organisation code is
 * posted to fetch exam types. The response fills examList, which populateExamSpinner deduplicates,
 * sorts and hands to the spinner. The spinner's selection sets selectedExam, and submit sends it
 * with student and class details built from the login object. Every message dialog here closes the
 * screen on OK.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.StudentInfo2;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsMarksReportsView extends Activity implements LoadListener {

    private Spinner examsSpinner;
    private String organizationCode;
    /**
     * Typed as Object but holds only ExamType items, which the selection listener casts back.
     * Spinner positions index straight into this list.
     */
    private List<Object> examList;
    /**
     * Null until the spinner reports a selection.
     */
    private ExamType selectedExam;
    private ApiEndpoints apiConfig;
    private LoginUser loginInfo;
    /**
     * Starts empty but is overwritten by the role_id extra, which is null when that extra is
     * missing.
     */
    private String roleId="";

    private void closeActivity() {
        finish();
    }

    /**
     * Posts the request while a loading dialog is up. Exam types with an empty name are dropped
     * before the list is shown.
     */
    private void fetchExamList(JSONObject request) {
        String url = apiConfig.getExamTypeByOcodeUrl;
        DebugLog.logInfo("get exams list URL ", url);
        DebugLog.logInfo("get exams list request ", request.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get exams list Response ", response.toString());
                        String jsonStr = response.getString("GetExamTypebyOCODEResult");
                        if (!TextUtils.isEmpty(jsonStr)) {
                            ExamType[] list
                                    = new Gson().fromJson(jsonStr, ExamType[].class);
                            if (list != null && list.length > 0) {
                                int len = list.length;
                                ExamType item;
                                for (int i = 0; i < len; i++) {
                                    item = list[i];
                                    if (!TextUtils.isEmpty(item.getExamTypeName())) {
                                        examList.add(item);
                                    }
                                }
                            }
                        }
                        // Called even when the result string is empty, so that case also reaches
                        // the not-yet-updated message.
                        populateExamSpinner();
                    } catch (Exception e) {
                        // Parse failures show the exception message, and pressing OK closes the
                        // screen.
                        showMessage(e.getMessage());
                    }
                }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Get exams Details error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * loginInfo may still be null here, so its student name and class name are shown only when it
     * is present, before onCreate checks it.
     */
    private void initViews() {
        TextView studentNameView = findViewById(R.id.student_name_field);
        TextView classNameView = findViewById(R.id.class_name_field);
        examsSpinner = findViewById(R.id.exams_spinner_field);
        if (loginInfo != null) {
            studentNameView.setText(loginInfo.getStudentName());
            classNameView.setText(loginInfo.getClassName());
        }
        examList = new ArrayList<>();

        findViewById(R.id.submit_btn_field).setOnClickListener(v -> openMarksDetails());
        examsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> aView, View selectedItemView, int position, long id) {
                // Position maps to examList because the adapter was built from that same list
                // after deduplication and sorting.
                selectedExam = (ExamType) examList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> aView) {

            }
        });
        apiConfig = ApiEndpoints.getInstance(this);
    }


    /**
     * Copies the list through a HashSet, so duplicates are judged by the exam objects' equals and
     * hashCode, and the order is lost. This is why populateExamSpinner sorts afterwards. Example:
     * [A, B, A] becomes A and B in set order.
     */
    private void removeDuplicateExams() {
        if (!examList.isEmpty()) {
            Set<Object> hs = new HashSet<>();
            hs.addAll(examList);
            examList.clear();
            examList.addAll(hs);
        }
    }

    /**
     * An empty list here means no named exam types arrived, and the user gets a message that
     * closes the screen.
     */
    private void populateExamSpinner() {
        if (!examList.isEmpty()) {
            removeDuplicateExams();
            Collections.sort(examList, new MultiTypeComparator());
            TextArrayAdapter spinAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, examList);
            examsSpinner.setAdapter(spinAdapter);
        } else {
            showMessage(getString(R.string.examinations_details_not_yet_updated));
        }
    }

    private void showMessage(String message) {
        // Every message in this activity uses the activity as listener, so errors, empty results
        // and a missing login all end the screen on OK.
        if (!isFinishing()) {
            final Activity ctx = this;
            DialogUtils.showOkDialog(ctx, message, this);
        }
    }

    /**
     * Builds the student and class objects from the login object and forwards them with the chosen
     * exam, the organisation code and the role id.
     */
    private void openMarksDetails() {
        StudentInfo2 student = new StudentInfo2();
        student.setStudentName(loginInfo.getStudentName());
        student.setStudentCode(loginInfo.getUniqueCode());

        ClassDetails classInfo = new ClassDetails();
        classInfo.setClassName(loginInfo.getClassName());
        classInfo.setClassId(loginInfo.getClassId());

        Intent intent = new Intent(this, SaMarksDetailsTwoView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("SelectedClass", classInfo);
        intent.putExtra("SelectedStudent", student);
        intent.putExtra("SelectedExam", selectedExam);
        intent.putExtra("role_id",roleId);
        startActivity(intent);
    }

    @Override
    public void onOkClicked() {
        closeActivity();
    }

    @Override
    public void onResult(Object object) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_exams_selection_view);
        DebugLog.logInfo("Activity", "PsMarksReportsView");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            loginInfo = (LoginUser) b.getSerializable("LoginInfo");
            roleId=b.getString("role_id");
        }
        initViews();
        // Default for a missing login object. It is replaced by the no-internet text or an
        // exception message on the other failure paths.
        String message = getString(R.string.no_information_available);
        if (loginInfo != null) {
            organizationCode = loginInfo.getOrganizationCode();
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonObject.put("OrganisationId", organizationCode);
                    jsonArray.put(jsonObject);
                    Map<String, String> params = new HashMap<>();
                    params.put("TOPICM", jsonArray.toString());

                    // Reparses the map's toString text, so the body is
                    // {"TOPICM":[{"OrganisationId":code}]}.
                    JSONObject request = new JSONObject(params.toString());
                    fetchExamList(request);
                    // Returning skips the message; the response listeners report every later
                    // outcome.
                    return;
                } catch (Exception e) {
                    message = e.getMessage();
                }
            } else {
                message = getString(R.string.internet_fail);
            }
        }
        showMessage(message);
    }
}
