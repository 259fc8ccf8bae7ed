/*
 * Handles the submit button by validating the login ID and message fields, wrapping them in a JSON
 * body and posting it to the push URL through the shared Volley queue. The PushToMobileResult text
 * in the response decides between the success dialog and a failure alert. Network errors and parse
 * exceptions also end in an alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a push message to one login ID. This activity is the listener of the success dialog, and
 * its onOkClicked closes the screen.
 */
public class AdminPushNotificationsView extends Activity implements LoadListener {
    private EditText userIdField;
    private EditText messageField;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_push_notifications_view);

        DebugLog.logInfo("Activity", "AdminPushNotificationsView");

        initViews();
    }

    private void initViews() {
        userIdField = (EditText) findViewById(R.id.user_id_field);
        messageField = (EditText) findViewById(R.id.message_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        prefs = ApiEndpoints.getInstance(this);

        // prefs is assigned just above, so it is set before any click can reach sendPushRequest,
        // which reads its pushToMobileUrl.
        submitButton.setOnClickListener(view -> submitPush());
    }

    private void showSuccessMessage() {
        DialogUtils.showOkDialog(this, "Message Sent Successfully", this);
    }

    private void showErrorMessage(String errorMsg) {
        DialogUtils.showAlert(this, errorMsg);
    }

    private void submitPush() {
        // The keyboard is hidden before validation, so it closes even when a field error is shown.
        AppUtils.hideKeyboard(this, submitButton);
        // Values are trimmed, so an ID like "  u1 " is sent as "u1", and whitespace-only input
        // counts as empty.
        String userId = userIdField.getText().toString().trim();
        if (TextUtils.isEmpty(userId)) {
            userIdField.setError("User ID cannot be empty");
            return;
        }
        String message = messageField.getText().toString().trim();
        // The message is checked only after the ID passes, so at most one field shows an error per
        // tap.
        if (TextUtils.isEmpty(message)) {
            messageField.setError("Message cannot be empty");
            return;
        }
        String errMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("LoginID", userId);
                jsonObject.put("MESSAGE", message);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("REGID", jsonArray.toString());
                // HashMap.toString yields {REGID=[{"LoginID":"u1","MESSAGE":"hi"}]}. The org.json
                // parser reads '=' as the key separator, giving
                // {"REGID":[{"LoginID":"u1","MESSAGE":"hi"}]}.
                sendPushRequest(new JSONObject(params.toString()));
                // Returning skips the alert below. Any exception while building the body falls
                // through and shows its message instead.
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        showErrorMessage(errMsg);
    }

    private void sendPushRequest(JSONObject jsonObject) {
        DebugLog.logInfo("submit details URL ", prefs.pushToMobileUrl);
        DebugLog.logInfo("submit details request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        Response.Listener<JSONObject> listener = response -> {
            // The loading dialog is closed before parsing, so it goes away whichever way the
            // response turns out.
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("submit details Response ", response.toString());

                String result = response.getString("PushToMobileResult");
                // This is a case-sensitive substring test. A result of "OK" counts as sent, while
                // "Error: no device" or an empty result counts as failed.
                if (!TextUtils.isEmpty(result) && !result.contains("Error")) {
                    showSuccessMessage();

                } else {
                    showErrorMessage("Message Sent Failed");
                }
            } catch (Exception e) {
                // A missing PushToMobileResult key throws and lands here, and its message is shown
                // as the alert.
                DebugLog.logInfo("submit details exception e ", "" + e.getMessage());
                showErrorMessage(e.getMessage());
            }
        };
        Response.ErrorListener errorListener = error -> {
            DebugLog.logInfo("submit details error", "" + error.getMessage());
            AppUtils.dismissLoadingDialog();
            showErrorMessage(ErrorMessages.getErrorMessage(error, this));
        };
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, prefs.pushToMobileUrl, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    private void closeScreen() {
        finish();
    }

    private ApiEndpoints prefs;
}
