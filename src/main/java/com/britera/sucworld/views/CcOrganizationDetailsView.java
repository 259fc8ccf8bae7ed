/*
 * Looks up an entered code on the server and, on a match, opens the home screen with the returned
 * login data. Submit trims the code, rejects an empty value by setting an error on the field, and
 * otherwise posts the code as a one-element IDCHECK array. The reply is parsed into a LoginUser,
 * kept in loginInfo, and then passed to openHomeScreen. openHomeScreen starts the home screen only
 * when a unique code is present and shows an error otherwise.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up an organization by its code and opens the home screen with the returned login info.
 */
public class CcOrganizationDetailsView extends Activity {

    /**
     * Reset to null at the start of each reply, so one failed lookup never reuses the result of an
     * earlier one.
     */
    private LoginUser loginInfo;
    private EditText organizationCodeField;

    /**
     * Needs a non-null loginInfo with a non-empty unique code. Anything else, including a lookup
     * that returned no rows, shows the organization code error.
     */
    private void openHomeScreen(){
        if(loginInfo != null ){
            if(!TextUtils.isEmpty(loginInfo.getUniqueCode())) {
                // The remember-me flag is set on the object before it is passed to the home
                // screen.
                loginInfo.setRememberMe(true);
                Intent intent = new Intent(this, HomeScreenView.class);
                intent.putExtra("LoginInfo", loginInfo);
                // This activity is not finished, so returning from the home screen lands back on
                // this form.
                startActivity(intent);
                return;
            }
        }
        showMessage(getString(R.string.organization_code_error));
    }

    private void bindViews() {
        Button submitBtnView;
        submitBtnView = findViewById(R.id.submit_btn_field);
        organizationCodeField = findViewById(R.id.organization_code_field);

        submitBtnView.setOnClickListener(view-> {
            AppUtils.hideKeyboard(this, submitBtnView);
            validateAndSubmit();
        });
    }

    private void showMessage(String message){
        if(!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * An empty code returns right after setting the field error, with no alert. A missing network
     * or a JSON error falls through to the single alert at the end.
     */
    private void validateAndSubmit(){
        String organizationCode = organizationCodeField.getText().toString().trim();
        String errorMessage;
        if(!TextUtils.isEmpty(organizationCode)){
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONArray organizationArray = new JSONArray();
                JSONObject organizationJsonObject = new JSONObject();
                try {
                    organizationJsonObject.put("IDCARDNO", organizationCode);
                    organizationArray.put(organizationJsonObject);

                    Map<String, String> organizationMap = new HashMap<>();
                    organizationMap.put("IDCHECK", organizationArray.toString());
                    // The map's string form is reparsed, giving a body with the array under
                    // IDCHECK.
                    JSONObject apiRequest = new JSONObject(organizationMap.toString());
                    sendOrganizationCodeRequest(apiRequest);
                    return;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            } else {
                errorMessage = getString(R.string.internet_fail);
            }
        }else{
            errorMessage =  getString(R.string.organization_code_cannot_be_empty);
            organizationCodeField.setError(errorMessage);
            return;
        }
        showMessage(errorMessage);
    }

    /**
     * Fetches its endpoint from ApiEndpoints on each call rather than holding it in a field.
     */
    private void sendOrganizationCodeRequest(JSONObject apiRequest){
        ApiEndpoints apiEndpoints = ApiEndpoints.getInstance(this);
        String idCheckUrl = apiEndpoints.idCheckUrl;
        DebugLog.logInfo("organization ID details URL", idCheckUrl);

        DebugLog.logInfo("organization ID details Request", apiRequest.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest orgCodeReq = new JsonObjectRequest(1 /* POST */,idCheckUrl,apiRequest
        , response -> {
                    AppUtils.dismissLoadingDialog();
                    try{
                        DebugLog.logInfo("organization ID details Response ",response.toString());

                        loginInfo = null;
                        NamedValue statusTokenNamedValue = CommonUtils.parseStatusResponse(this,response.getString(SoapResultNames.idCheckResult));
                        if(statusTokenNamedValue.getKey().equalsIgnoreCase("success")){
                            String jsonData = (String) statusTokenNamedValue.getValue();
                            if(!TextUtils.isEmpty(jsonData)) {
                                JSONArray dataArray = new JSONArray(jsonData);
                                if(dataArray.length()>0){
                                    JSONObject userObject = dataArray.getJSONObject(0);
                                    Gson parser = new Gson();
                                    loginInfo = parser.fromJson(userObject.toString(),LoginUser.class);
                                    // The organization code is copied from the parsed ucode value,
                                    // so both fields hold the same string.
                                    loginInfo.setOrganizationCode(loginInfo.getUcode());
                                }
                            }
                        }
                        // Runs for every parsed response. loginInfo is set only when a
                        // success status carries at least one row; otherwise it stays null.
                        openHomeScreen();

                    }catch (Exception e){
                        // Parse failures, such as a missing result key or bad row JSON, show the
                        // exception message, and loginInfo is left as it was at that point.
                        DebugLog.logInfo("Login Response exception e ", e.getMessage());
                        showMessage(e.getMessage());
                    }
                }
        , error -> {
            DebugLog.logInfo("organization ID details error","" + error.getMessage());
            AppUtils.dismissLoadingDialog();
            // Every transport error shows the same webservice message; the error detail is only
            // logged.
            showMessage(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headerParam = new HashMap<>();
                headerParam.put("Content-Type", "application/json; charset=utf-8");
                return headerParam;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(orgCodeReq);
    }

    /**
     * The layout is set before bindViews, which looks up the button and the code field in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_organization_details_view);
        DebugLog.logInfo("Activity", "CcOrganizationDetailsView");
        bindViews();
    }
}
