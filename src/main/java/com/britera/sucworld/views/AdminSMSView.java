/*
 * Sends one composed SMS text to all organizations after the admin confirms. ButterKnife injects
 * the message field and the submit button once the layout is set. A click checks that the trimmed
 * text is non-empty, then shows a confirm dialog, and only its OK button builds the request and
 * posts it through the application's Volley queue. Success shows an OK dialog whose callback
 * finishes the activity. The alert, success and confirm dialogs are skipped once the activity is
 * finishing.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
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

public class AdminSMSView extends android.support.v7.app.AppCompatActivity implements LoadListener {
    @BindView(R.id.compose_message_field)
    EditText mComposedMessageField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    private ApiEndpoints config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_sms_view);
        // Must come after setContentView, so that the views exist, and before initViews, which
        // uses the injected button.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "AdminSMSView");
        initViews();
    }

    private void initViews() {
        config = ApiEndpoints.getInstance(this);
        mSubmitBtnField.setOnClickListener(v -> {
            submitSelected();
        });
    }

    private void submitSelected() {
        // Only emptiness is checked here; the text is read again from the field when the request
        // is built.
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        String composedMessage = mComposedMessageField.getText().toString().trim();
        if (TextUtils.isEmpty(composedMessage)) {
            mComposedMessageField.setError("compose message cannot be empty");
            return;
        }

        confirmSend();
    }

    private void sendSmsToAll() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The fixed Schools value is sent with the trimmed text, wrapped as a one-element
                // array under StuApp, which the lenient parse below keeps as a nested array.
                jsonObject.put("Schools", "Schools");
                jsonObject.put("SmsText", mComposedMessageField.getText().toString().trim());
                jsonArray.put(jsonObject);
                Map<String, String> data = new HashMap<>();
                data.put("StuApp", jsonArray.toString());

                // the map's key=value text form is parsed leniently as JSON
                JSONObject postData = new JSONObject(data.toString());
                requestSendSms(postData);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showError(message);
    }

    private void requestSendSms(JSONObject postData) {
        DebugLog.logInfo("Send SMS to all Organizations URL ", config.smsToAllOrganizationsUrl);
        DebugLog.logInfo("Send SMS to all Organizations request ", postData.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                config.smsToAllOrganizationsUrl, postData,
                response -> {
                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("Send SMS to all Organizations Response ", response.toString());

                        // optString returns an empty string instead of throwing when SMS999Result
                        // is missing, so a missing key ends in the failure alert.
                        String status = response.optString("SMS999Result");
                        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                            showSuccess(getString(R.string.sms_sent_successfully));
                            return;
                        }
                        showError(getString(R.string.sms_sent_failed));
                    } catch (Exception e) {
                        DebugLog.logInfo("Send SMS to all Organizations Response exception", e.getMessage());
                        // Shows the raw exception message in the alert.
                        showError(e.getMessage());
                    }
                },error -> {
                    AppUtils.dismissLoadingDialog();
                    String message = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Send SMS to all Organizations Response Error ", message);
                    showError(message);
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void showSuccess(String message) {
        // Skips the dialog when the activity is already closing, for example when the response
        // arrives after the user has left.
        if (isFinishing()) return;

        DialogUtils.showOkDialog(this, message, this);
    }

    private void confirmSend() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Are you really wants to send SMS to all Organizations?");

        builder.setPositiveButton(getString(R.string.dialog_ok),
                (dialog, which) -> {
                    dialog.dismiss();
                    // The request is built only from this button; cancel just dismisses the
                    // dialog.
                    sendSmsToAll();
                });

        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
        // Checked after the builder is set up but before show, which is the step that attaches a
        // window.
        if (isFinishing()) return;
        builder.show();
    }

    private void showError(String message) {
        if (isFinishing()) return;

        DialogUtils.showAlert(this, message);
    }

    @Override
    public void onResult(Object res) {

    }

    @Override
    public void onOkClicked() {
        // Reached from the success dialog's OK, which ends the screen after a send.
        finish();
    }
}
