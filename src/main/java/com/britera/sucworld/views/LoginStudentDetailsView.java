/*
 * Loads the students linked to a mobile number and unique code, lists them, and drives the OTP
 * step of login. The verify button sends an SMS carrying the first student's OTP to that number,
 * then opens LoginOtpDialog, and on success moves to LoginChangePasswordView. Both server calls
 * are posted through the shared Volley queue of SucApplicationController and answered in the
 * anonymous listeners. The students list filled by fetchStudents is the state the verify path
 * reads, so verify does nothing until a load has added at least one student. showError closes the
 * screen after OK, while showMessage leaves it open for a retry.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StudentDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentDetailsAdapter;
import com.britera.sucworld.views.customui.dialogs.LoginOtpDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginStudentDetailsView extends AppCompatActivity implements LoadListener {
    private Button verifyButton;
    /**
     * selectedMobileNo holds the OTP taken from the first student, not a phone number. mobileNo is
     * the number the SMS goes to.
     */
    private String mobileNo, uniqueCode, selectedMobileNo;
    private List<StudentDetails> students;
    private ListView studentListView;
    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_student_details_view);
        DebugLog.logInfo("Activity", "LoginStudentDetailsView");
        initViews();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mobileNo = bundle.getString("MobileNo");
            uniqueCode = bundle.getString("UniqueCode");
        }
        String err;
        // The body is one JSON row holding the mobile number and ID card number, wrapped in an
        // array under the key the lookup expects.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray orgJsonarr = new JSONArray();
            try {
                JSONObject json = new JSONObject();
                json.put("MobileNo", mobileNo);
                json.put("IDCARDNO", uniqueCode);
                orgJsonarr.put(json);
                Map<String, String> params = new HashMap<String, String>();
                params.put("SUCCODESenapathi", orgJsonarr.toString());

                // HashMap.toString renders the map as {SUCCODESenapathi=[...]}. org.json's lenient
                // parser accepts the unquoted key and '=' as separator, so the result is an object
                // whose value is the array itself rather than a string.
                JSONObject jsonParamsObj = new JSONObject(params.toString());
                fetchStudents(jsonParamsObj);
                // Returning here skips the dialog below, which only a JSON build exception or a
                // missing network reaches.
                return;
            } catch (Exception e) {
                err = e.getMessage();
            }
        } else {
            err = getString(R.string.internet_fail);
        }
        // showError closes the screen once the user taps OK, since nothing can be listed without
        // the lookup.
        showError(err);
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object result) {
    }

    private void close() {
        finish();
    }
    /**
     * Posts the lookup and unwraps two layers of JSON held in strings. The result field is array
     * text whose first object carries STATUS and VALUE. VALUE is another array text that Gson
     * turns into StudentDetails.
     */
    private void fetchStudents(final JSONObject jsonParamsObj) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Get Student list url ", apiConfig.studentDetailsByMobileUrl);
        DebugLog.logInfo("Get Student request ", jsonParamsObj.toString());
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, apiConfig.studentDetailsByMobileUrl, jsonParamsObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first, so the loading dialog is gone on every path, including
                        // the exception branch.
                        AppUtils.dismissLoadingDialog();
                        try {
                            // The response carries the OTP, so its body is not logged
                            DebugLog.logInfo("Get Student Response ", "received");
                            String result = response.getString("GetStudentDetailsbyMobileNOResult");
                            if (!TextUtils.isEmpty(result)) {
                                JSONArray jsonarr = new JSONArray(result);
                                if (jsonarr.length() > 0) {
                                    JSONObject obj = jsonarr.getJSONObject(0);
                                    String status = obj.getString("STATUS");
                                    String value = obj.getString("VALUE");
                                    // Anything other than a non-empty success status (any case)
                                    // with a non-empty VALUE leaves the list unchanged.
                                    if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(value)
                                            && status.equalsIgnoreCase("success")) {
                                        jsonarr = new JSONArray(value);
                                        if (jsonarr.length() > 0) {
                                            StudentDetails[] studentDetails = new Gson().fromJson(jsonarr.toString(), StudentDetails[].class);
                                            // Rows are appended, and the verify button is shown
                                            // only when at least one student was parsed.
                                            students.addAll(Arrays.asList(studentDetails));
                                            verifyButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            // Runs on every parsed reply, so a failure status or an empty VALUE
                            // ends in the no-students dialog, which closes the screen.
                            showStudents();
                        } catch (Exception e) {
                            DebugLog.logInfo("Get Student Response exception", e.getMessage());
                            showError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                AppUtils.dismissLoadingDialog();

                // Volley failures are turned into a readable message by ErrorMessages and shown
                // through the closing dialog.
                String errorMessage = ErrorMessages.getErrorMessage(error, LoginStudentDetailsView.this);

                DebugLog.logInfo("Get Student response error : ", errorMessage);
                showError(errorMessage);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * The dialog receives the expected OTP and the phone number. Only a String result equal to
     * success moves on; any other result leaves the user on this screen.
     */
    private void showOtpDialog() {
        LoginOtpDialog fragment = LoginOtpDialog.Companion.create(selectedMobileNo, mobileNo);
        fragment.setListener(new LoadListener() {
            @Override
            public void onOkClicked() {

            }

            @Override
            public void onResult(Object result) {
                if (result instanceof String && result.equals("success")) {
                    openChangePassword();
                }
            }
        });
        // Skipped once the activity is finishing.
        if (!isFinishing()) fragment.show(getSupportFragmentManager(), "Login Sms OTP");
    }

    /**
     * Uses the same OTPSMS and UCODE extra keys that LoginSmsOTPView forwards, but here UCODE
     * carries the mobile number.
     */
    private void openChangePassword() {
        Intent intent = new Intent(this, LoginChangePasswordView.class);
        intent.putExtra("OTPSMS", selectedMobileNo);
        intent.putExtra("UCODE", mobileNo);
        startActivity(intent);
    }

    private void initViews() {
        students = new ArrayList<StudentDetails>();
        studentListView = findViewById(R.id.students_list_view);
        verifyButton = findViewById(R.id.verify_my_mobile_no_btn_field);
        verifyButton.setOnClickListener(v->
                onVerifyClick()
        );
        apiConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Posts the SMS request. Only an SMS999Result of success, in any case, opens the OTP dialog.
     * Every other outcome, including request errors, shows an alert that keeps this screen open so
     * verify can be tapped again.
     */
    private void sendOtpRequest(final JSONObject jsonParamsObj) {
        DebugLog.logInfo("Send message URL ", apiConfig.sms999Url);
        // The message text carries the OTP, so the request body is not logged
        DebugLog.logInfo("Send message request ", "not logged");
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, apiConfig.sms999Url, jsonParamsObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Send message Response ", response.toString());
                            String result = response.getString("SMS999Result");
                            String message;
                            if (!TextUtils.isEmpty(result)) {
                                if (result.equalsIgnoreCase("success")) {
                                    showOtpDialog();
                                    return;
                                }
                                message = getString(R.string.please_try_after_some_time);
                            } else {
                                message = getString(R.string.please_try_after_some_time);
                            }
                            showMessage(message);
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, LoginStudentDetailsView.this);
                DebugLog.logInfo("Send message error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showMessage(errorMessage);
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Builds the SMS body. The message text embeds the OTP, the organisation and student codes are
     * left empty, ClassId is 0, and ContactNo sends it to mobileNo. The row is wrapped under
     * StuApp and converted through the map's toString, as in the student lookup.
     */
    private void sendOtpMessage() {
        String err;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject json = new JSONObject();
            JSONArray orgJsonarr = new JSONArray();
            String msg = "Dear Parents, One Time password for Student Unique Card Verification is "
                    + selectedMobileNo + ". Please use the password to activate Student Unique Card.";
            try {
                json.put("SmsText", msg);
                json.put("OrganisationCode", "");
                json.put("StudentCode", "");
                json.put("ClassId", 0);
                json.put("ContactNo", mobileNo);
                orgJsonarr.put(json);
                Map<String, String> params = new HashMap<String, String>();
                params.put("StuApp", orgJsonarr.toString());
                JSONObject jsonParamsObj = new JSONObject(params.toString());
                sendOtpRequest(jsonParamsObj);
                return;
            } catch (Exception e) {
                err = e.getMessage();
            }
        } else {
            err = getString(R.string.internet_fail);
        }
        // Unlike the lookup in onCreate, failures here use the non-closing alert, so the list
        // stays usable.
        showMessage(err);
    }

    /**
     * An empty list, whether from no match or from a failed status, shows the no-students dialog
     * that closes the screen.
     */
    private void showStudents() {
        if (!students.isEmpty()) {
            StudentDetailsAdapter adapter = new StudentDetailsAdapter(this, students);
            studentListView.setAdapter(adapter);
        } else showError(getString(R.string.no_students_available));
    }

    /**
     * Passes this activity as the LoadListener, whose onOkClicked finishes the screen.
     */
    private void showError(String message) {
        if (!isFinishing()) DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Plain alert with no listener, so the screen stays open.
     */
    private void showMessage(String message) {
        if (!isFinishing()) DialogUtils.showAlert(this, message);
    }

    /**
     * Only the first student's OTP is used, whichever rows are listed. An empty list or a blank
     * OTP makes the tap do nothing.
     */
    private void onVerifyClick() {
        if (!students.isEmpty()) {
            selectedMobileNo = students.get(0).getOtp();
            if (!TextUtils.isEmpty(selectedMobileNo)) {
                sendOtpMessage();
            }
        }
    }
}
