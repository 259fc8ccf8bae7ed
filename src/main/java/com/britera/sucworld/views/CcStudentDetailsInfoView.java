/*
 * Shows the students passed in by the launching screen and, when one is tapped, fetches that
 * student's login record and opens the home screen as that user. onCreate reads the "StudentsList"
 * extra and bindViews sets up the list click. requestStudentLoginDetails builds the request from
 * the tapped student's code. fetchStudentLoginDetails posts it and, on success, replaces
 * loginDetails with the parsed record. openHomeWithLogin then sets two flags on that record, saves
 * it in ObjectCache and starts the home screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.StudentInfo;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentDetailsAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CcStudentDetailsInfoView extends Activity {

    private ListView studentsListView;
    /**
     * Filled only from the intent extra; the list gets an adapter only when this is non-null, so a
     * row click can only happen after it is set.
     */
    private ArrayList<StudentInfo> students;
    private ApiEndpoints serviceUrls;
    /**
     * Starts as an empty LoginUser from bindViews and is replaced by the server's record before
     * openHomeWithLogin uses it.
     */
    private LoginUser loginDetails;

    private void openHomeWithLogin() {
        final Intent homeScreenIntent = new Intent(CcStudentDetailsInfoView.this, HomeScreenView.class);

        // Both flags are set before saving, so the cached record carries them.
        loginDetails.setBackEnabled(Boolean.TRUE);
        loginDetails.setRememberMe(Boolean.FALSE);
        // Saved under "cache_login_information" before the home screen intent is started.
        ObjectCache.saveObject("cache_login_information", CcStudentDetailsInfoView.this, loginDetails, 1);

        homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(homeScreenIntent);
    }

    private void bindViews() {
        studentsListView = findViewById(R.id.students_list_view);

        loginDetails = new LoginUser();
        serviceUrls = ApiEndpoints.getInstance(this);

        // The position indexes students directly, which matches because the adapter is built over
        // the same list.
        studentsListView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            final StudentInfo studentInfo = students.get(position);
            final String studentCode = studentInfo.getStudentCode();
            requestStudentLoginDetails(studentCode);
        });
    }

    /**
     * Parses the reply with parseStatusResponse. On "success" in any case, the value is a JSON
     * array whose first object becomes the LoginUser. A success with an empty array shows the
     * retry message. Any other status shows the returned value text as the error.
     */
    private void fetchStudentLoginDetails(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get student login details url ", serviceUrls.studentLoginDetailsUrl);
        DebugLog.logInfo("get student login details request ", request.toString());
        final JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, serviceUrls.studentLoginDetailsUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            try {

                DebugLog.logInfo("get student login details Response ", response.toString());
                final String result = response.getString(SoapResultNames.studentLoginResult);
                final NamedValue namedValue = CommonUtils.parseStatusResponse(CcStudentDetailsInfoView.this, result);
                final String status = namedValue.getKey();
                // The cast assumes the parsed value is a String.
                String value = (String) namedValue.getValue();

                if (status.equalsIgnoreCase("success")) {
                    final JSONArray jsonArray = new JSONArray(value);
                    if (jsonArray.length() > 0) {
                        final JSONObject json = jsonArray.getJSONObject(0);
                        loginDetails = new Gson().fromJson(json.toString(), LoginUser.class);
                        openHomeWithLogin();
                        return;
                    } else {
                        value = getString(R.string.please_try_after_some_time);
                    }
                }
                // Reached for non-success statuses and for a success with an empty array.
                showError(value);
            } catch (Exception e) {
                DebugLog.logInfo("get student login details response exception e ", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            // ErrorMessages turns the Volley error into the text shown and logged.
            final String errMsg = ErrorMessages.getErrorMessage(error, CcStudentDetailsInfoView.this);
            DebugLog.logInfo("get student login details response error : ", errMsg);
            showError(errMsg);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(loginRequest);
    }

    private void showStudentsList() {
        final StudentDetailsAdapter2 adapter = new StudentDetailsAdapter2(this, students);
        studentsListView.setAdapter(adapter);
    }

    private void showError(final String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    /**
     * Builds {"Slogindetails":[{"IDCARDNO":code}]} through the map's toString form, which the
     * lenient JSON parser reads with '=' as the separator. A null code removes the IDCARDNO key,
     * leaving an empty object.
     */
    private void requestStudentLoginDetails(String studentCode) {
        String errMsg = "";

        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONArray jsonArray = new JSONArray();
            final JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("IDCARDNO", studentCode);
                jsonArray.put(jsonObject);

                final Map<String, String> request = new HashMap<>();
                request.put("Slogindetails", jsonArray.toString());
                final JSONObject json = new JSONObject(request.toString());
                fetchStudentLoginDetails(json);
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        showError(errMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_students_details_info_view);

        DebugLog.logInfo("Activity", "CcStudentDetailsInfoView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Unchecked cast of the serialized list; a missing extra leaves students null and the
            // list view without an adapter.
            students = (ArrayList<StudentInfo>) bundle.getSerializable("StudentsList");
        }

        bindViews();

        if (students != null) {
            showStudentsList();
        }
    }
}
