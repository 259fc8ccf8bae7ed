/*
 * Loads the class attendance records for the organization code passed in the launching intent, and
 * offers two buttons that hand the loaded list to other screens. onCreate builds a nested JSON
 * body and posts it through the shared Volley queue. The success callback parses the reply with
 * Gson into the students list. Both buttons open their screen only when that list is non-empty,
 * and show a message otherwise. Request and parse errors go to an OK dialog, and confirming it
 * calls onOkClicked, which finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaStudentRegistrationStatusView extends Activity implements LoadListener {

    /**
     * Set from the "OrganizationCode" extra in onCreate, and stays null when the intent carries no
     * extras.
     */
    private String organizationCode;
    private ApiEndpoints preferences;
    /**
     * Created empty in initState and filled only by requestClassCount's success callback, so both
     * buttons see an empty list until that reply arrives.
     */
    private List<ClassAttendance> students;

    private void exit() {
        finish();
    }

    /**
     * Shows a loading dialog and posts the body; both callbacks dismiss it first. The reply's
     * "GetClassCountbyOCODEResult" field is itself a JSON string holding an array of
     * ClassAttendance, which Gson parses and appends to students.
     */
    private void requestClassCount(JSONObject jsonObject) {
        DebugLog.logInfo("Student classes list URL ", preferences.classCountByOcodeUrl);
        DebugLog.logInfo("Student classes list request ", jsonObject.toString());
        final Dialog progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
        progressDialog.show();
        // Volley request setup
        JsonObjectRequest request =
            new JsonObjectRequest(Request.Method.POST, preferences.classCountByOcodeUrl, jsonObject,
                            response -> {
                                progressDialog.dismiss();
                                try {
                                    DebugLog.logInfo("Student registrations list Response ",
                                                     response.toString());
                                    String serviceResponse =
                                        response.getString("GetClassCountbyOCODEResult");

                                    Gson gson = new Gson();
                                    // An empty or missing result text adds nothing, so the buttons
                                    // keep showing the no-students message.
                                    if (!TextUtils.isEmpty(serviceResponse)) {
                                        ClassAttendance[] array =
                                            gson.fromJson(serviceResponse,
                                                          ClassAttendance[].class);
                                        students.addAll(Arrays.asList(array));
                                    }
                                } catch (Exception e) {
                                    DebugLog.logInfo("Student registrations list Response exception ",
                                                     e.getMessage());
                                    showError(e.getMessage());
                                }
                            }, error -> {
                String errorMessage = ErrorMessages.getErrorMessage(error,
                                                                    SaStudentRegistrationStatusView.this);
                DebugLog.logInfo("Student registrations list error",
                                 errorMessage);
                progressDialog.dismiss();
                SaStudentRegistrationStatusView.this.showError(errorMessage);
            }) {
            // Overrides Volley's headers so that every request sends this JSON content type.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The request runs asynchronously, so this method returns before either callback fires.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initState() {
        students = new ArrayList<ClassAttendance>();
        preferences = ApiEndpoints.getInstance(this);
    }

    /**
     * The isFinishing check keeps a dialog from opening on a closing activity; passing this as
     * listener routes OK to onOkClicked.
     */
    private void showError(String error) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SaStudentRegistrationStatusView.this, error, this);
        }
    }

    /**
     * Unlike showError, no listener is given, so dismissing this alert leaves the screen open.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(SaStudentRegistrationStatusView.this, message);
        }
    }

    @OnClick(R.id.app_users_btn_field)
    public void appUsersSelected() {
        if (!students.isEmpty()) {
            Intent intent = new Intent(this, SaAppUsersView.class);
            // The cast relies on the list being the ArrayList created in initState, which is
            // Serializable.
            intent.putExtra("StudentsList", (Serializable) students);
            intent.putExtra("OrganizationCode", organizationCode);
            this.startActivity(intent);
        } else {
            showMessage(getString(R.string.no_students_available));
        }
    }

    /**
     * Confirming any error dialog closes this screen.
     */
    @Override
    public void onOkClicked() {
        exit();
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_student_registratation_status_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaStudentRegistrationStatusView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }
        // Runs after binding but before the request, since students must exist before the response
        // callback or a button click touches it.
        this.initState();
        String error;
        if (NetworkUtils.isNetworkAvailable(this)) {
            // For a code ABC, array becomes [{"OrganizationCode":"ABC"}], and the map text is
            // {GetClassCount=[{"OrganizationCode":"ABC"}]}. That text parses to
            // {"GetClassCount":[{"OrganizationCode":"ABC"}]}.
            JSONObject organizationCodeObject = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                organizationCodeObject.put("OrganizationCode", organizationCode);
                array.put(organizationCodeObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("GetClassCount", array.toString());
                // org.json accepts the map's "{key=value}" text form
                JSONObject req = new JSONObject(params.toString());
                requestClassCount(req);
                // Returning here skips showError, which is reached only when building the body
                // fails or there is no network.
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        showError(error);
    }

    @OnClick(R.id.student_registration_status_btn_field)
    public void studentRegistrationStatusSelected() {
        // Same empty-list guard as appUsersSelected, but only the list is passed, without the
        // organization code.
        if (!students.isEmpty()) {
            Intent intent = new Intent(this, SaStudentRegistrationStatusListView.class);
            intent.putExtra("StudentsList", (Serializable) students);
            this.startActivity(intent);
        } else {
            showMessage(getString(R.string.no_students_available));
        }
    }
}
