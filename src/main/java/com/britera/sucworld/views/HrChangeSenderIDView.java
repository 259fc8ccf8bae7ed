/*
 * Lets an HR user enter an organization code, fetch its stored app key and sender ID from the
 * server, edit them and post them back. Typing six or more characters calls
 * fetchOrganizationDetails, whose request fills the fields through fillFields; lookupSequence
 * makes sure only the newest lookup's response is applied. The Update button runs
 * validateAndSubmit, which requires a looked-up name, and then submitConfiguration, whose result
 * dialog closes the screen. Both requests are Volley POSTs with a JSON content type, added to the
 * queue from SucApplicationController, and both use serviceUrls, which bindViews sets up.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HrChangeSenderIDView extends Activity implements LoadListener {
    private EditText organizationCode, appKey, senderId;
    /**
     * Filled and shown only by a successful lookup; validateAndSubmit treats its empty text as an
     * unknown code.
     */
    private TextView organizationName;
    private Button updateButton;
    private ApiEndpoints serviceUrls;
    /**
     * Raised by each lookup and by each shortening below six characters; a lookup response is
     * applied only while its captured number still matches.
     */
    private int lookupSequence;

    /**
     * Without a network, or if building the body throws, the internet_fail text or the exception
     * message is shown through showMessage.
     */
    private void fetchOrganizationDetails(String code) {
        String message = getString(R.string.internet_fail);

        if (NetworkUtils.isNetworkAvailable(HrChangeSenderIDView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray stuOcArray = new JSONArray();
            try {
                jsonObject.put("OrganisationCode", code);
                stuOcArray.put(jsonObject);
                // The request body is built from the map's toString form
                Map<String, String> parameters = new HashMap<>();
                parameters.put("StuOC", stuOcArray.toString());
                sendOrganizationDetailsRequest(new JSONObject(parameters.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        }
        showMessage(message);
    }

    private void sendOrganizationDetailsRequest(JSONObject json) {
        DebugLog.logInfo("Get Organization Details request ", json.toString());
        AppUtils.showLoadingDialog(HrChangeSenderIDView.this);
        // Captured per request, so a response from an older lookup is recognised by comparing it
        // with the field.
        final int sequence = ++lookupSequence;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, serviceUrls.getConfigDetailsByScodeUrl, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading dialog is dismissed before the staleness check, so a discarded
                // response still closes it.
                AppUtils.dismissLoadingDialog();
                if (sequence != lookupSequence)
                    return;
                try {
                    DebugLog.logInfo("Get Organization Details Response ", response.toString());
                    String jsonResponse = response.getString("GetConfigDetailsByScodeResult");
                    NamedValue status = CommonUtils.parseStatusResponse(HrChangeSenderIDView.this, jsonResponse);
                    HrChangeSenderIDView orgInformationActivity = HrChangeSenderIDView.this;
                    String message = getString(R.string.no_information_available);
                    // Only a "success" status with a non-empty array fills the form, from the
                    // first element; any other status or an empty array shows
                    // no_information_available.
                    if (status.getKey().equalsIgnoreCase("success")) {
                        String jsonArrayData = (String) status.getValue();
                        JSONArray jsonArray = new JSONArray(jsonArrayData);
                        if (jsonArray.length() > 0) {
                            JSONObject obj = jsonArray.getJSONObject(0);
                            fillFields(obj);
                            return;
                        }
                    }
                    orgInformationActivity.showMessage(message);
                } catch (Exception e) {
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = ErrorMessages.getErrorMessage(error, HrChangeSenderIDView.this);
                DebugLog.logInfo("Get Organization Details error", "" + message);
                AppUtils.dismissLoadingDialog();
                showMessage(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void closeScreen() {
        finish();
    }

    /**
     * serviceUrls is assigned at the end, but the listeners set above only run on user input after
     * onCreate has returned.
     */
    private void bindViews() {
        organizationCode = findViewById(R.id.organization_code_field);
        organizationName = findViewById(R.id.organization_name_field);
        appKey = findViewById(R.id.app_key_field);
        senderId = findViewById(R.id.sender_id_field);

        updateButton = findViewById(R.id.update_btn_field);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        organizationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed code is looked up from six characters on, and again on every further
                // change; typing "ABC1234" sends lookups for "ABC123" and "ABC1234", and only the
                // second response fills the form.
                if (editable.toString().trim().length() >= 6)
                    fetchOrganizationDetails(editable.toString().trim());
                else {
                    // Raising the counter keeps an in-flight lookup from refilling the name after
                    // the code is shortened, and the cleared name blocks submission.
                    lookupSequence++;
                    organizationName.setText("");
                    organizationName.setVisibility(View.GONE);
                }
            }
        });

        serviceUrls = ApiEndpoints.getInstance(HrChangeSenderIDView.this);
    }

    /**
     * Passes this activity as the listener, and its onOkClicked closes the screen, so a failed
     * lookup ends with the screen closed once OK is tapped.
     */
    private void showMessage(String message) {
        if (!isFinishing())
            DialogUtils.showOkDialog(HrChangeSenderIDView.this, message, HrChangeSenderIDView.this);
    }

    /**
     * Unlike showMessage, this alert leaves the screen open.
     */
    private void showAlert(String message) {
        if (!isFinishing())
            DialogUtils.showAlert(HrChangeSenderIDView.this, message);
    }


    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * Not cancelable, so the screen closes only through the OK button.
     */
    private void showResultDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HrChangeSenderIDView.this);
        alertDialog.setTitle(getString(R.string.dialog_message));

        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                closeScreen();
            }
        });
        alertDialog.show();

    }

    /**
     * The response key UpdateConfigDetailsByScodeResult is compared with "success" ignoring case;
     * any other non-empty value reports failure, and an empty value shows a retry alert.
     */
    private void submitConfiguration(JSONObject json) {
        DebugLog.logInfo("Submit new Configured request url ", serviceUrls.updateConfigDetailsUrl);
        DebugLog.logInfo("Submit new Configured request ", json.toString());
        AppUtils.showLoadingDialog(HrChangeSenderIDView.this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, serviceUrls.updateConfigDetailsUrl, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Update Sender ID Configured Response ", response.toString());
                    String jsonResponse = response.getString("UpdateConfigDetailsByScodeResult");
                    if (!TextUtils.isEmpty(jsonResponse)) {
                        if (jsonResponse.equalsIgnoreCase("success")) {
                            showResultDialog("Sender ID Configuration updated successfully");
                        } else
                            showResultDialog("Sender ID Configuration Failed");
                    } else
                        showAlert(getString(R.string.please_try_after_some_time));

                } catch (Exception e) {
                    DebugLog.logInfo("Update Sender ID Configured Exception", "" + e.getMessage());
                    showAlert(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = ErrorMessages.getErrorMessage(error, HrChangeSenderIDView.this);
                DebugLog.logInfo("Update Sender ID Configured error", "" + message);
                AppUtils.dismissLoadingDialog();
                showMessage(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Checks run in order (code, looked-up name, app key, sender ID); the first failure marks its
     * field and stops, and the name check marks the code field.
     */
    private void validateAndSubmit() {
        AppUtils.hideKeyboard(HrChangeSenderIDView.this, updateButton);
        String emptyMessage;
        String orgCode = organizationCode.getText().toString().trim();
        if (TextUtils.isEmpty(orgCode)) {
            emptyMessage = "Organization Code cannot be empty.";
            organizationCode.setError(emptyMessage);
            return;
        }
        if (TextUtils.isEmpty(organizationName.getText().toString())) {
            emptyMessage = "Please enter valid Organization Code.";
            organizationCode.setError(emptyMessage);
            return;
        }
        String strAppKey = appKey.getText().toString().trim();
        if (TextUtils.isEmpty(strAppKey)) {
            emptyMessage = "App Key cannot be empty";
            appKey.setError(emptyMessage);
            return;
        }
        String strSenderId = senderId.getText().toString().trim();
        if (TextUtils.isEmpty(strSenderId)) {
            emptyMessage = "Sender ID cannot be empty";
            senderId.setError(emptyMessage);
            return;
        }
        if (NetworkUtils.isNetworkAvailable(HrChangeSenderIDView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray stuOcArray = new JSONArray();
            try {
                jsonObject.put("OrganisationCode", orgCode);
                jsonObject.put("ApiKey", strAppKey);
                jsonObject.put("SenderId", strSenderId);
                // The remaining fields are sent as fixed values, the same on every submission.
                jsonObject.put("CreatedBy", "");
                jsonObject.put("CreatedOn", "");
                jsonObject.put("ModifiedBy", "");
                jsonObject.put("ModifiedOn", "");
                jsonObject.put("IsDeletedtedBy", "1");
                stuOcArray.put(jsonObject);
                Map<String, String> parameters = new HashMap<>();
                parameters.put("StuOC", stuOcArray.toString());
                submitConfiguration(new JSONObject(parameters.toString()));
            } catch (Exception e) {
                DebugLog.logInfo("Submit new Configured request Exception", e.getMessage());
            }
        } else
            DialogUtils.showAlert(HrChangeSenderIDView.this, getString(R.string.internet_fail));
    }

    /**
     * The name is shown before ApiKey and SenderId are read, so a missing key leaves the name
     * visible while the other two fields keep their earlier text.
     */
    private void fillFields(JSONObject obj) {
        try {
            String orgnName = obj.getString("OrganizationName");
            organizationName.setVisibility(View.VISIBLE);
            organizationName.setText(orgnName);
            String APIKey = obj.getString("ApiKey");
            String SenderId = obj.getString("SenderId");
            appKey.setText(APIKey);
            senderId.setText(SenderId);

        } catch (Exception e) {
            DebugLog.logInfo("Get Organization Details Exception", e.getMessage());
        }

    }

    /**
     * Required by LoadListener; this screen reacts only through onOkClicked.
     */
    @Override
    public void onResult(Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_change_sender_id_view);
        DebugLog.logInfo("Activity", "HrChangeSenderIDView");

        bindViews();
    }
}
