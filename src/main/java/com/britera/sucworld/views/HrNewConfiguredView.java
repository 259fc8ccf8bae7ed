/*
 * Lets a user enter an organization code, an app key and a sender ID, look up the organization's
 * name for the code, and post the sender configuration to the server. Each edit of the code field
 * clears the shown name. Once the trimmed code reaches six characters, the edit sends a lookup
 * whose success fills nameView, and submitForm treats a non-empty nameView as proof that the code
 * is valid. Both server calls go through the shared Volley queue; each shows a loading dialog
 * before sending and dismisses it in both callbacks. A definite answer from the submit call opens
 * a dialog whose OK button finishes the activity.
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
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HrNewConfiguredView extends Activity {
    private EditText codeInput;
    /**
     * Hidden and empty until a lookup succeeds for the code currently typed; submitForm reads its
     * text as the validity flag for the code.
     */
    private TextView nameView;
    private EditText appKeyInput;
    private EditText senderIdInput;
    private Button submitButton;

    /**
     * Set at the end of bindViews; both request methods read their URLs from it, and requests are
     * only sent from user input, which comes after onCreate has set it.
     */
    private ApiEndpoints serverConfig;

    /**
     * Builds the lookup body and hands it to requestOrganizationDetails, or shows the no-network
     * alert and sends nothing.
     */
    private void fetchOrganizationName(String organizationCode) {
        // check internet connectivity
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject orgCodeObject = new JSONObject();
            JSONArray orgCodeArray = new JSONArray();

            try {
                orgCodeObject.put("SCHOOLCode", organizationCode);
                orgCodeArray.put(orgCodeObject);

                Map<String, String> mapLogin = new HashMap<String, String>();

                mapLogin.put("SUCCODESenapathi", orgCodeArray.toString());

                // For code ABC123 the map prints as {SUCCODESenapathi=[{"SCHOOLCode":"ABC123"}]};
                // the JSONObject parser accepts the '=' that HashMap.toString writes, so the key
                // ends up holding the parsed array. The map has one entry, so its ordering does
                // not matter.
                JSONObject jsLogin = new JSONObject(mapLogin.toString());
                requestOrganizationDetails(jsLogin);

            } catch (Exception e) {
                // A JSON exception here only prints the trace: no alert is shown and no request is
                // sent.
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(HrNewConfiguredView.this, getString(R.string.internet_fail));
        }
    }

    /**
     * requests the organization details for the entered code
     */
    private void requestOrganizationDetails(JSONObject jsLogin) {
        DebugLog.logInfo("Get Organization Details request ", jsLogin.toString());
        DebugLog.logInfo("Get Organization Details request url ", serverConfig.schoolNameByCodeUrl);

        // the code this lookup was sent for, so an older response cannot fill the name
        final String requestedCode = codeInput.getText().toString().trim();

        // show progress popup
        AppUtils.showLoadingDialog(HrNewConfiguredView.this);

        // Create JsonRequest
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.schoolNameByCodeUrl, jsLogin,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {

                        // stop the progressbar, since we got the response.
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("Get Organization Details Response ", obj.toString());

                            // GetSnamebycodeResult carries a JSON array encoded as a string, so it
                            // is parsed a second time. Only the first element is read, and its
                            // VALUE is again a string-encoded array whose first element holds
                            // OrganizationName.
                            String response = obj.getString("GetSnamebycodeResult");

                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {

                                JSONObject resJsonObj = jsonArray.getJSONObject(0);

                                String status = resJsonObj.getString("STATUS");

                                // An empty outer array, an empty STATUS or an empty VALUE array
                                // all end in the same retry message. A STATUS other than success
                                // (in any letter case) shows the server's VALUE text as the alert.
                                if (!TextUtils.isEmpty(status)) {

                                    if (status.equalsIgnoreCase("success")) {

                                        String value = resJsonObj.getString("VALUE");

                                        JSONArray valuesArray = new JSONArray(value);
                                        if (valuesArray.length() > 0) {

                                            JSONObject valuesJsonObj = valuesArray.getJSONObject(0);

                                            String organizationName = valuesJsonObj.getString("OrganizationName");

                                            // Worked case: typing ABC123 and then 4 sends two
                                            // lookups. When the first one answers, requestedCode
                                            // is ABC123 but the field reads ABC1234, so that name
                                            // is dropped and nameView stays cleared until the
                                            // second answer arrives.
                                            if (requestedCode.equals(codeInput.getText().toString().trim())) {
                                                showOrganizationName(organizationName);
                                            }

                                            return;
                                        } else {
                                            String message = getString(R.string.please_try_after_some_time);
                                            DialogUtils.showAlert(HrNewConfiguredView.this, message);
                                            return;
                                        }
                                    } else {
                                        // status failed

                                        String value = resJsonObj.getString("VALUE");

                                        DialogUtils.showAlert(HrNewConfiguredView.this, value);
                                        return;
                                    }
                                } else {
                                    String message = getString(R.string.please_try_after_some_time);
                                    DialogUtils.showAlert(HrNewConfiguredView.this, message);
                                    return;
                                }
                            } else {
                                String message = getString(R.string.please_try_after_some_time);
                                DialogUtils.showAlert(HrNewConfiguredView.this, message);
                                return;
                            }

                        } catch (Exception e) {
                            // A missing key or an unparsable string lands here. The loading dialog
                            // was already dismissed at the top of onResponse, so only the retry
                            // alert remains on screen.
                            e.printStackTrace();
                            DialogUtils.showAlert(HrNewConfiguredView.this, getString(R.string.please_try_after_some_time));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports transport failures and error status codes here. The loading
                // dialog is dismissed before the alert so the two are not both left on screen.
                DebugLog.logInfo("Get Organization Details error", "" + error);

                // stop the progressbar, something went wrong!!
                AppUtils.dismissLoadingDialog();

                DialogUtils.showAlert(HrNewConfiguredView.this, getString(R.string.webservice_error_found));
            }
        }) {
            // Sends the JSON content type with the request; the submit request repeats the same
            // override.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding JsonRequest to Queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * closes this screen
     */
    private void closeScreen() {
        // Only reached from the OK button of the result dialog.
        finish();
    }

    /**
     * finds the controls from layout
     */
    private void bindViews() {
        codeInput = (EditText) findViewById(R.id.organization_code_field);
        nameView = (TextView) findViewById(R.id.organization_name_field);
        appKeyInput = (EditText) findViewById(R.id.app_key_field);
        senderIdInput = (EditText) findViewById(R.id.sender_id_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {

            // Runs after every change, deletions included. The stale name is cleared first, so
            // submitForm cannot accept a name that belongs to an older code. A lookup is then sent
            // for any trimmed code of six or more characters, so each further keystroke past six
            // sends another request.
            public void afterTextChanged(Editable editableValue) {
                // this method is call after edit
                nameView.setText("");
                nameView.setVisibility(View.GONE);
                if (editableValue.toString().trim().length() >= 6) {
                    fetchOrganizationName(editableValue.toString().trim());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // this method is call before text change
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // this method is call when text is changed
            }
        });

        // Assigned after the listeners are attached; they only fire on later input, when it is
        // already set.
        serverConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot dismiss it. OK is the only
     * exit and it finishes the activity, after success and after failure alike.
     */
    private void showResultDialog(String result) {
        AlertDialog.Builder dialogue = new AlertDialog.Builder(this);
        dialogue.setTitle(getString(R.string.dialog_message));
        dialogue.setCancelable(false);
        dialogue.setMessage(result);
        dialogue.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                closeScreen();
            }
        });
        dialogue.show();
    }

    /**
     * Checks the fields in order: code, resolved name, app key, sender ID. Only the first failure
     * is flagged, through the single setError at the end. Example: code AB12 is not empty but
     * never triggered a lookup, so nameView is empty and the code field gets the valid-code error.
     */
    private void submitForm() {
        // hide keyboard
        AppUtils.hideKeyboard(this, submitButton);

        // get trimmed organization code
        String organizationCode = codeInput.getText().toString().trim();

        EditText errorEditText;
        String errorMessage;

        // validates organization code
        if (TextUtils.isEmpty(organizationCode)) {
            errorEditText = codeInput;
            errorMessage = "Organization Code cannot be empty.";
        } else if (TextUtils.isEmpty(nameView.getText().toString())) {
            errorEditText = codeInput;
            errorMessage = "Please enter valid Organization Code.";
        } else {
            // validates app key
            String appKey = appKeyInput.getText().toString().trim();
            if (TextUtils.isEmpty(appKey)) {
                errorEditText = appKeyInput;
                errorMessage = "App Key cannot be empty";
            } else {
                // validates sender id
                String senderId = senderIdInput.getText().toString().trim();
                if (TextUtils.isEmpty(senderId)) {
                    errorEditText = senderIdInput;
                    errorMessage = "Sender ID cannot be empty";
                } else {
                    // check internet connectivity
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        JSONObject configObject = new JSONObject();
                        JSONArray configArray = new JSONArray();

                        try {
                            // The audit fields are sent empty and IsDeletedtedBy as the string 1.
                            configObject.put("OrganisationCode", organizationCode);
                            configObject.put("ApiKey", appKey);
                            configObject.put("SenderId", senderId);
                            configObject.put("CreatedBy", "");
                            configObject.put("CreatedOn", "");
                            configObject.put("ModifiedBy", "");
                            configObject.put("ModifiedOn", "");
                            configObject.put("IsDeletedtedBy", "1");
                            configArray.put(configObject);

                            Map<String, String> mapData = new HashMap<String, String>();

                            // Wrapped under StuOC with the same map-to-JSON round trip as the
                            // lookup body.
                            mapData.put("StuOC", configArray.toString());

                            JSONObject jsObject = new JSONObject(mapData.toString());
                            submitConfiguration(jsObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogUtils.showAlert(HrNewConfiguredView.this, getString(R.string.internet_fail));
                    }
                    // Both the sent path and the no-network path return here, so errorEditText is
                    // only read on the branches that assigned it.
                    return;
                }
            }
        }

        errorEditText.setError(errorMessage);
    }

    /**
     * submits the sender configuration of the organization
     */
    private void submitConfiguration(JSONObject jsConfig) {
        DebugLog.logInfo("Submit new Configured request ", jsConfig.toString());

        // show progress popup
        AppUtils.showLoadingDialog(HrNewConfiguredView.this);

        // Create JsonRequest
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.smsSenderConfigsUrl, jsConfig,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {

                        // stop the progressbar, since we got the response.
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("Submit new Configured Response ", obj.toString());

                            // SmsSenderConfigsResult is a plain string. Success in any letter case
                            // opens the success dialog, and any other non-empty text opens the
                            // failure dialog; both end the screen on OK. An empty string keeps the
                            // screen open and shows a retry alert.
                            String response = obj.getString("SmsSenderConfigsResult");

                            if (!TextUtils.isEmpty(response)) {

                                if (response.equalsIgnoreCase("success")) {
                                    showResultDialog("Sender ID configured Successfully");
                                } else {
                                    showResultDialog("Sender ID Configuration Failed");
                                }

                            } else {
                                String message = getString(R.string.please_try_after_some_time);
                                DialogUtils.showAlert(HrNewConfiguredView.this, message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure keeps the screen open, so the user can submit again.
                            DialogUtils.showAlert(HrNewConfiguredView.this, getString(R.string.please_try_after_some_time));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Submit new Configured error", "" + error);

                // stop the progressbar, something went wrong!!
                AppUtils.dismissLoadingDialog();

                DialogUtils.showAlert(HrNewConfiguredView.this, getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding JsonRequest to Queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void showOrganizationName(String name) {
        // Only called for a response that still matches the typed code.
        nameView.setVisibility(View.VISIBLE);
        nameView.setText(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, because findViewById finds no views until then
        // and the listener setup would fail.
        super.onCreate(savedInstanceState);
        // sets layout to show on screen
        setContentView(R.layout.hr_new_configured_view);
        DebugLog.logInfo("Activity", "HrNewConfiguredView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("ExecutiveID");
        }

        // bind views from layout
        bindViews();
    }
}
