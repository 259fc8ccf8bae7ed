/*
 * Looks up students by mobile number. submitMobileNumber checks the number and builds the request,
 * fetchStudentsByMobile posts it and parses the reply into the shared students list, and
 * openStudentsList passes a non-empty list to the student list screen or shows a not-found
 * message. The list is created once in bindViews and cleared at the start of every reply, so each
 * search starts from an empty result.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.StudentInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CcStudentDetailsView extends Activity {

    private EditText phoneField;
    private Button submitButton;
    /**
     * Written by the reply handler and read by openStudentsList, which passes it on as a
     * serializable extra.
     */
    private ArrayList<StudentInfo> students;
    private ApiEndpoints serviceUrls;

    /**
     * An empty list covers every non-success outcome of a parsed reply, so all of them show the
     * same no-information message.
     */
    private void openStudentsList() {

        if (!students.isEmpty()) {
            final Intent studentsListIntent = new Intent(CcStudentDetailsView.this, CcStudentDetailsInfoView.class);
            studentsListIntent.putExtra("StudentsList", students);
            startActivity(studentsListIntent);
        } else {
            showError(getString(R.string.no_student_information_found));
        }
    }

    private void bindViews() {
        submitButton = findViewById(R.id.submit_btn_field);
        phoneField = findViewById(R.id.phone_no_field);

        students = new ArrayList<>();

        submitButton.setOnClickListener(v -> submitMobileNumber());

        serviceUrls = ApiEndpoints.getInstance(this);
    }

    private void showError(final String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    /**
     * Only emptiness is checked, not the number's format. The body becomes
     * {"SUCCODESenapathi":[{"MobileNo":phone}]} through the map's toString form.
     */
    private void submitMobileNumber() {
        AppUtils.hideKeyboard(this, submitButton);

        final String phone = phoneField.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneField.setError(getString(R.string.mobile_no_empty_error));
            return;
        }

        String errMsg = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONObject jsonObject = new JSONObject();
            final JSONArray jsonArray = new JSONArray();

            try {
                jsonObject.put("MobileNo", phone);
                jsonArray.put(jsonObject);
                final Map<String, String> request = new HashMap<>();
                request.put("SUCCODESenapathi", jsonArray.toString());
                final JSONObject json = new JSONObject(request.toString());
                fetchStudentsByMobile(json);
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        showError(errMsg);
    }

    private void fetchStudentsByMobile(JSONObject request) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("Get students details by mobile no URL", serviceUrls.studentDetailsByMobileUrl);
        DebugLog.logInfo("Get students details by mobile no Request", request.toString());

        final JsonObjectRequest studentsRequest = new JsonObjectRequest(Request.Method.POST, serviceUrls.studentDetailsByMobileUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            // Cleared before parsing so students from an earlier search never mix with this one.
            students.clear();

            try {
                DebugLog.logInfo("Get students details by mobile no Response", response.toString());
                // The result is a JSON array string whose first object carries STATUS and VALUE,
                // and VALUE is itself a JSON array of students. For example,
                // [{"STATUS":"success","VALUE":"[{...},{...}]"}] adds two students.
                final String result = response.getString("GetStudentDetailsbyMobileNOResult");

                if (!TextUtils.isEmpty(result)) {
                    final JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        JSONObject json = jsonArray.getJSONObject(0);

                        final String status = json.getString("STATUS");
                        final String value = json.getString("VALUE");

                        // A missing STATUS or VALUE key throws from getString and goes to the
                        // catch; empty strings just add nothing.
                        if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(value)) {
                            if (status.equalsIgnoreCase("success")) {
                                final StudentInfo[] studentsArray = new Gson().fromJson(value, StudentInfo[].class);
                                if (studentsArray != null && studentsArray.length > 0) {
                                    students.addAll(Arrays.asList(studentsArray));
                                }
                            }
                        }
                    }
                }
                // Runs for every parsed reply, including failure statuses, so a non-success or
                // empty result ends as the not-found message.
                openStudentsList();
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            // The error is only logged; the user sees the generic web service message.
            DebugLog.logInfo("get students details by mobile no error", "" + error);
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(studentsRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_students_details_view);

        DebugLog.logInfo("Activity", "CcStudentDetailsView");

        bindViews();
    }
}
