/*
 * Lets a user set a new password by typing it twice, and for some roles first asks for a one-time
 * code through a dialog. onCreate reads the organization id and unique code from the intent
 * extras. It then sets at most one of three OTP mode flags, plus authType, from the role in the
 * cached login record, and wires the views. Pressing update checks both fields. In an OTP mode the
 * dialog later reports the code through onResult; otherwise requestPasswordChange runs at once
 * with null. requestPasswordChange picks the URL and payload for the mode, and
 * sendChangePasswordRequest posts it and reads the reply key that belongs to that mode.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.dialogs.OtpDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaChangePasswordView extends AppCompatActivity implements LoadListener {

    /**
     * Read from the "OrganizationID" extra and sent as UCODE by the login-OTP and ucode-OTP
     * payloads.
     */
    private String organizationId;
    private String uniqueCode;
    /**
     * Starts as the unique code. For role "4" it is replaced by the cached id card number and sent
     * as MobileNo. It is also passed to the OTP dialog, and in plain mode it is sent as USERNAME.
     */
    private String username;

    private ApiEndpoints serviceUrls;
    /**
     * Written by requestPasswordChange just before each send and read by
     * sendChangePasswordRequest, so the two calls must stay in that order.
     */
    private String requestUrl;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    /**
     * Set only in onCreate, and the if/else chain there makes at most one of the three flags true.
     * Together they decide between the dialog and a direct request, which payload is built and
     * which reply key is read.
     */
    private boolean isOtpLoginMode = false;
    private boolean isMobileOtpMode = false;
    /**
     * Stays -1 when there is no cached role. It becomes 1 for any non-empty role, 2 for role "4"
     * and 4 for role "15", and is handed to OtpDialogFragment.
     */
    private int authType = -1;
    private boolean isUcodeOtpMode = false;

    private void closeScreen() {
        finish();
    }

    private void setupViews() {
        newPasswordField = (EditText) findViewById(R.id.new_password_field);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_password_field);

        Button updateButton = (Button) findViewById(R.id.update_btn_field);
        updateButton.setOnClickListener(view -> submitPasswordChange());

        // Must be set before any request is built, because every branch of requestPasswordChange
        // reads its URLs.
        serviceUrls = ApiEndpoints.getInstance(this);

        ToggleButton touchId = (ToggleButton) findViewById(R.id.touch_id_toggle_field);
        touchId.setOnCheckedChangeListener((compoundButton, b) -> {

        });

        View videoBtn = findViewById(R.id.video_icon_btn_field);
        videoBtn.setOnClickListener(view -> demoVideoSelected());
    }

    private void showAuthenticationDialog() {
        // Network is checked before the dialog opens, so an OTP is only collected when the request
        // can be sent. The listener is this activity, so the entered code arrives in onResult.
        if (NetworkUtils.isNetworkAvailable(this)) {
            OtpDialogFragment dialogFragment = OtpDialogFragment.newInstance(authType, username);
            dialogFragment.setListener(this);
            if (!isFinishing()) {
                dialogFragment.show(getFragmentManager(), "Authentication Dialog");
            }
        } else {
            String message = getString(R.string.internet_fail);
            showErrorDialog(message);
        }
    }

    private void showRetryDialog(String message) {
        // Stores null under the login cache key with argument 1, then shows an OK dialog whose
        // listener is this activity, so pressing OK reaches onOkClicked and finishes the screen.
        ObjectCache.saveObject("cache_login_information", this, null, 1);
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void submitPasswordChange() {
        // Both inputs are trimmed before the checks, so a field holding only spaces counts as
        // empty and is flagged on the field itself.
        String newPassword = newPasswordField.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            newPasswordField.setError("New Password Cannot be Empty");
            return;
        }

        String conformPassword = confirmPasswordField.getText().toString().trim();
        if (TextUtils.isEmpty(conformPassword)) {
            confirmPasswordField.setError("Confirm Password Cannot be Empty");
            return;
        }

        // The comparison runs on trimmed text, so "abc " and "abc" match and "abc" is what gets
        // sent.
        if (!newPassword.equals(conformPassword)) {
            DialogUtils.showAlert(this, "New Password and Confirmed are not matched");
            return;
        }

        // OTP modes defer the request until the dialog returns a code through onResult.
        if (isOtpLoginMode || isMobileOtpMode || isUcodeOtpMode) {
            showAuthenticationDialog();
        }
        else {
            // Plain mode never reads the otp argument, so null is passed.
            requestPasswordChange(null);
        }
    }

    private void sendChangePasswordRequest(JSONObject jsonObject) {
        DebugLog.logInfo("change password request url ", requestUrl);

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("change password Response ", response.toString());
                        // Login-OTP and ucode-OTP read ChangePasswordOTPResult, mobile OTP reads
                        // ChangePasswordOTPPARResult, and plain mode reads ChangePasswordResult.
                        // optString gives "" when the key is absent, and that leads to the
                        // try-later message.
                        String statusKey = (isOtpLoginMode || isUcodeOtpMode)?
                                                    "ChangePasswordOTPResult" :
                                ((isMobileOtpMode)? "ChangePasswordOTPPARResult" :
                                                    "ChangePasswordResult");
                        String message = response.optString(statusKey);
                        if (!TextUtils.isEmpty(message)) {

                            // Only "success", compared case-insensitively, counts as done. Any
                            // other non-empty text becomes the generic failure message.
                            if (message.equalsIgnoreCase("success")) {
                                message = getString(R.string.password_updated_successfully);
                                showRetryDialog(message);
                                return;
                            }
                            message = "Password Change Failed";
                        }
                        else {
                            message = getString(R.string.please_try_after_some_time);
                        }
                        showErrorDialog(message);
                    }
                    catch (Exception e) {
                        DebugLog.logInfo("change password Response exception ", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logDebug("change password error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // Volley failures are turned into readable text by ErrorMessages; the loading
                    // dialog is closed on both the response path and the error path.
                    String message = ErrorMessages.getErrorMessage(error, this);
                    showErrorDialog(message);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void requestPasswordChange(String otp) {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {

            // Login-OTP and mobile-OTP share OTP and Password fields. Mobile mode adds MobileNo
            // and posts to the PAR URL, while login mode adds UCODE and posts to the OTP URL.
            if (isOtpLoginMode || isMobileOtpMode) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonObject.put("OTP", otp);
                    jsonObject.put("Password", newPasswordField.getText().toString().trim());
                    if (isMobileOtpMode) {
                        requestUrl = serviceUrls.changePasswordOtpParUrl;
                        jsonObject.put("MobileNo", username);
                    }
                    else {
                        requestUrl = serviceUrls.changePasswordOtpUrl;
                        jsonObject.put("UCODE", organizationId);
                    }
                    jsonArray.put(jsonObject);
                    Map<String, String> params = new HashMap<>();
                    params.put("ClassStu", jsonArray.toString());
                    // The map's toString gives {ClassStu=[{"OTP":"1234",...}]}. org.json accepts
                    // '=' and the unquoted key, so the body posted is {"ClassStu":[{...}]}, with
                    // the array as a nested value. A parse failure lands in the catch and is shown
                    // as an error.
                    sendChangePasswordRequest(new JSONObject(params.toString()));
                    return;
                }
                catch (Exception e) {
                    message = e.getMessage();
                }
            }
            else if (isUcodeOtpMode) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonObject.put("UCODE", organizationId);
                    jsonObject.put("OTP", otp);
                    jsonObject.put("Password",
                            newPasswordField.getText().toString().trim());
                    jsonArray.put(jsonObject);
                    Map<String, String> params = new HashMap<>();
                    params.put("ClassStu", jsonArray.toString());
                    JSONObject request = new JSONObject(params.toString());
                    requestUrl = serviceUrls.changePasswordOtpUrl;
                    sendChangePasswordRequest(request);
                    return;
                }
                catch (Exception e) {
                    message = e.getMessage();
                }
            }
            else {
                // Plain mode sends USERNAME and PASSWORD and does not include the OTP.
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                requestUrl = serviceUrls.changePasswordUrl;
                try {
                    jsonObject.put("USERNAME", username);
                    jsonObject.put("PASSWORD", newPasswordField.getText().toString().trim());
                    jsonArray.put(jsonObject);
                    Map<String, String> params = new HashMap<>();
                    params.put("ClassStu", jsonArray.toString());
                    sendChangePasswordRequest(new JSONObject(params.toString()));
                    return;
                }
                catch (Exception e) {
                    message = e.getMessage();
                }
            }
        }
        else {
            message = getString(R.string.internet_fail);
        }
        // The no-network case and any exception from building the payload both end here in one
        // alert; the successful paths return earlier.
        showErrorDialog(message);
    }

    public void demoVideoSelected() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        // Opens the player with VideoMode 38, using a scene transition.
        intent.putExtra("VideoMode", 38);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    public void onOkClicked() {
        // Reached from the OK dialog shown after a successful change or a failed load.
        this.closeScreen();
    }

    @Override
    public void onResult(Object result) {
        // Only a NamedValue whose key is "update" is acted on; its value is cast to String and
        // used as the OTP. Any other result is ignored.
        if (result == null) {
            return;
        }

        if (result instanceof NamedValue) {
            NamedValue user = (NamedValue) result;
            if (user.getKey().equalsIgnoreCase("update")) {
                String otp = (String) user.getValue();
                requestPasswordChange(otp);
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_change_password_view);
        DebugLog.logInfo("Activity", "SaChangePasswordView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationId = bundle.getString("OrganizationID");
            uniqueCode = bundle.getString("UniqueCode");
        }

        // Unique code is the default identity; only role "4" replaces it below.
        username = uniqueCode;
        Object result = ObjectCache.loadObject("cache_login_information", this);
        // With no cached record, or an empty role id, every flag stays false and the screen uses
        // the plain request.
        if (result != null) {
            LoginUser user = (LoginUser) result;
            String roleId = user.getRoleId();
            if (TextUtils.isEmpty(roleId)) {
                setupViews();
                return;
            }

            // The cached role decides which OTP flow, if any, confirms the change
            authType = 1;
            // Any role other than "3", "4" or "15" keeps authType at 1 but sets no flag, so it
            // also takes the plain path.
            if (roleId.equalsIgnoreCase("3")) {
                isOtpLoginMode = true;
            }
            else if (roleId.equalsIgnoreCase("4")) {
                isMobileOtpMode = true;
                authType = 2;
                username = user.getIdCardNo();
            }
            else if (roleId.equalsIgnoreCase("15")) {
                isUcodeOtpMode = true;
                authType = 4;
            }
        }
        setupViews();
    }
}
