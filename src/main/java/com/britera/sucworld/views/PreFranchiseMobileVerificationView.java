/*
 * Checks a franchiser's mobile number against the franchise service and, if the franchise is still
 * within its validity date, opens the product screen. onCreate binds the views and wires the
 * submit button. submitSelected validates the number and builds the request, and
 * submitVerification posts it through the shared Volley queue. The response handler reads the
 * first franchise record and passes its validity date to openIfValid. Every failure path ends in
 * an alert, which is shown only while the activity is not finishing.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreFranchiseMobileVerificationView extends AppCompatActivity {
    
    @BindView(R.id.mobile_no_field)
    EditText mPhoneNoField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    /**
     * Set in setupListeners, so it is ready only after onCreate has run. submitVerification reads
     * the franchise URL from it.
     */
    private ApiEndpoints urls;
    
    private void openIfValid(String validityDateStr) {
        Calendar validityDate = CommonUtils.calendarFromMillisString(validityDateStr);
        Calendar today = Calendar.getInstance();
        // Access is allowed up to and including the validity instant. Only a current time strictly
        // later than it is refused.
        if (today.after(validityDate)) {
            // contact manager
            showAlert(getString(R.string.permission_denied_contact_franchise_manager));
            return;
        }
        startActivity(new Intent(this, AboutProductView.class));
    }
    
    @SuppressWarnings("Convert2MethodRef") private void setupListeners() {
        this.urls = ApiEndpoints.getInstance(this);
        mSubmitBtnField.setOnClickListener((v) -> {
            submitSelected();
        });
    }
    
    private void showAlert(String message) {
        // Network callbacks can arrive after the user has left the screen, so no dialog is
        // attached to an activity that is already finishing.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }
    
    @SuppressWarnings("Convert2MethodRef") private void submitVerification(JSONObject request) {
        DebugLog
                .logInfo("Submit Mobile Verification franchise request url", this.urls.franchiseUrl);
        DebugLog.logInfo("Submit Mobile Verification franchise request ", request.toString());
        AppUtils.showLoadingDialog(this);
        // Volley delivers this listener on the main thread once the server replies. The loading
        // dialog is dismissed before anything else on each response path.
        JsonObjectRequest handler = new JsonObjectRequest(Request.Method.POST, this.urls.franchiseUrl, request, (JSONObject response) -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Submit Mobile Verification franchise Response ", response.toString());
                NamedValue resp = CommonUtils
                        .parseStatusResponse(this, response.getString("FranchiseResult"));
                String key = resp.getKey();
                // Only a "success" status whose value is a non-empty JSON array leads anywhere.
                // Any other status, an empty value or an empty array falls through to the generic
                // retry alert below.
                if (key.equalsIgnoreCase("success")) {
                    String valuesfromdb = (String) resp.getValue();
                    if (!TextUtils.isEmpty(valuesfromdb)) {
                        JSONArray franchiseArr = new JSONArray(valuesfromdb);
                        if (franchiseArr.length() > 0) {
                            // Only the first record is read, and any further matches are ignored.
                            // A missing ValidityDate becomes an empty string through optString.
                            JSONObject franchise = franchiseArr.getJSONObject(0);
                            String validityDateStr = franchise.optString("ValidityDate");
                            openIfValid(validityDateStr);
                            return;
                        }
                    }
                }
                showAlert(getString(R.string.please_try_after_some_time));
            } catch (Exception ex) {
                DebugLog
                        .logInfo("Submit Mobile Verification franchise request exception ", ex.getMessage());
                // A parse failure, such as a missing FranchiseResult key, shows the exception's
                // own message to the user.
                showAlert(ex.getMessage());
            }
        }, (error) -> {
            String errMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Submit Mobile Verification franchise request error", errMsg);
            AppUtils.dismissLoadingDialog();
            showAlert(errMsg);
        }) {
            @Override public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(handler);
    }
    
    private void submitSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        String mobileNo = mPhoneNoField.getText().toString().trim();
        // A blank number gets an inline error on the field, while a malformed number gets a dialog
        // instead.
        if (TextUtils.isEmpty(mobileNo)) {
            mPhoneNoField.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        } else if (!CommonUtils.isPhoneNumber(mobileNo)) {
            showAlert(getString(R.string.enter_valid_mobile_no));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showAlert(getString(R.string.internet_fail));
            return;
        }
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("Mode", 8);
            requestObj.put("FranchiserMobileNo", mobileNo);
            JSONArray requestArr = new JSONArray();
            requestArr.put(requestObj);
            Map<String, String> map = new HashMap<>();
            map.put("Franchise", requestArr.toString());
            // The HashMap prints as {Franchise=[...]}, and the lenient org.json parser accepts '='
            // as a key separator. The result is an object whose Franchise value is the array
            // itself, not a string.
            JSONObject finalReq = new JSONObject(map.toString());
            submitVerification(finalReq);
        } catch (Exception ex) {
            showAlert(ex.getMessage());
        }
    }
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_franchise_mobile_verification_view);
        DebugLog.logInfo("Activity", "PreFranchiseMobileVerificationView");
        // Views must be bound before setupListeners, which attaches the click handler to
        // mSubmitBtnField.
        ButterKnife.bind(this);
        setupListeners();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getString("UniqueCode");
        }
    }
}
