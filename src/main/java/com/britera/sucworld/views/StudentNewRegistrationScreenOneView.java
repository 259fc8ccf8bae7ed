/*
 * First step of student registration: the user types an organization code, it is looked up on a
 * web service while they type, and they can only move on once a name has been shown. Each text
 * change clears the name. From six trimmed characters on, it calls lookupOrganization, which
 * checks the network, builds the request body and passes it to fetchOrganizationDetails. On a
 * success response, showOrganizationName reveals the name and fills organizationInfo.
 * submitOrganization treats a non-empty name field as a validated code and passes the code, name
 * and organizationInfo to StudentNewRegistrationScreenTwoView.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentNewRegistrationScreenOneView extends Activity {

    private Button submitButton;
    private EditText organizationCodeField;
    private TextView organizationNameField;

    /**
     * Null until the first successful lookup and replaced by each later one. It is not cleared on
     * edit, but submit is blocked in that case because the name field is cleared.
     */
    private SchoolProfile3 organizationInfo;

    private ApiEndpoints endpoints;

    private void openDemoVideo() {
        startActivity(new Intent(this, DemoVideoPlayingView.class));
    }

    /**
     * Wraps the code in an object inside a JSON array and puts the array's text under
     * "SUCCODESenapathi". When there is no network, or building the body throws, an alert is shown
     * instead of a request.
     */
    private void lookupOrganization(String organizationCode) {
        String errMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", organizationCode);
                jsonArray.put(jsonObject);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("SUCCODESenapathi", jsonArray.toString());
                // Map text is parsed back into the POST body; the return skips the alert, because
                // the fetch reports its own outcome.
                fetchOrganizationDetails(new JSONObject(requestParams.toString()));
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        showMessage(errMsg);
    }

    private void fetchOrganizationDetails(JSONObject params) {
        DebugLog.logInfo("Get Organization Details request url", endpoints.schoolNameByCodeUrl);
        DebugLog.logInfo("Get Organization Details request ", params.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                endpoints.schoolNameByCodeUrl, params,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization Details Response ", response.toString());
                        // parseStatusResponse splits the result into a key and a value. Only a key
                        // equal to "success", ignoring case, goes on, and the value is cast to
                        // String; a wrong type throws into the catch.
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, response.getString("GetSnamebycodeResult"));
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            Object value = namedValue.getValue();
                            String jsonString = (String) value;
                            if (!TextUtils.isEmpty(jsonString)) {
                                JSONArray jsonArray = new JSONArray(jsonString);
                                if (jsonArray.length() > 0) {
                                    // Only the first array element is used, and its
                                    // "OrganizationName" becomes the shown name.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    showOrganizationName(jsonObject.getString("OrganizationName"));
                                    // Returning here skips the fallback message below, which
                                    // covers a non-success status, an empty value and an empty
                                    // array.
                                    return;
                                }
                            }
                        }
                        showMessage(getString(R.string.please_try_after_some_time));
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            // Shows a fixed service-error text instead of details from the Volley error.
            showMessage(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void bindViews() {
        organizationCodeField = findViewById(R.id.organization_code_field);
        organizationNameField = findViewById(R.id.organization_name_field);
        submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(v -> submitOrganization());
        findViewById(R.id.demo_btn).setOnClickListener(v -> openDemoVideo());
        organizationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // look the organization up once at least six characters are entered
                // Clearing the name makes submitOrganization reject the code until a later
                // lookup succeeds.
                organizationNameField.setText("");
                organizationNameField.setVisibility(View.GONE);
                // Trimmed length decides: "ABC123" triggers a lookup, while "ABC12" only clears
                // the name.
                if (s.toString().trim().length() >= 6) {
                    lookupOrganization(s.toString().trim());
                }
            }
        });
        // schoolNameByCodeUrl is read from this object on every lookup, so it has to be set before
        // the first request goes out.
        endpoints = ApiEndpoints.getInstance(this);
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void submitOrganization() {
        AppUtils.hideKeyboard(this, submitButton);
        String code = organizationCodeField.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            organizationCodeField.setError("Organization Code cannot be empty.");
            return;
        }
        String name = organizationNameField.getText().toString();
        // An empty name means no lookup has succeeded since the code was last edited.
        if (TextUtils.isEmpty(name)) {
            organizationCodeField.setError("Please enter valid Organization Code.");
            return;
        }
        Intent intent = new Intent(this, StudentNewRegistrationScreenTwoView.class);
        intent.putExtra("OrganizationCode", code);
        intent.putExtra("OrganizationName", name);
        // Non-null here, because the name field is only filled by showOrganizationName, which also
        // creates organizationInfo.
        intent.putExtra("OrganizationInfo", organizationInfo);
        startActivity(intent);
    }

    private void showOrganizationName(String organizationName) {
        organizationNameField.setVisibility(View.VISIBLE);
        organizationNameField.setText(organizationName);
        organizationInfo = new SchoolProfile3();
        // The code is read from the field at response time, not taken from the request that
        // produced this name.
        organizationInfo.setOCode(organizationCodeField.getText().toString().trim());
        organizationInfo.setSchoolNameOnIdCard(organizationName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_new_registration_view);
        DebugLog.logInfo("Activity", "StudentNewRegistrationScreenOneView");
        bindViews();
    }
}
