/*
 * Screen where a user types an organization code, sees the matching organization name and then
 * submits a smart cash amount with a comment for that organization. Each edit of the code field
 * hides the name and disables submit, and once the trimmed text has at least six characters it
 * posts a lookup. A successful reply whose code still matches the field stores that code in
 * organizationCode, shows the name and enables submit. Submit checks the amount and comment fields
 * and posts them together with organizationCode and the uniqueCode taken from the launching
 * intent. Both requests go through the shared Volley queue and report failures in dialogs.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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

public class SucSmartCashView extends android.support.v7.app.AppCompatActivity implements LoadListener {
    @BindView(R.id.organization_code_field)
    EditText mOrganizationCodeField;
    @BindView(R.id.organization_name_field)
    TextView mOrganizationNameField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    @BindView(R.id.comments_field)
    EditText mCommentsField;
    @BindView(R.id.smart_cash_field)
    EditText mSmartCashField;
    /**
     * Set in setupListeners; both request methods read their URLs from it, so it must exist before
     * the first edit of the code field.
     */
    private ApiEndpoints apiEndpoints;
    /**
     * Written only after a successful lookup whose code equals the field's current text, so it
     * holds the last confirmed code; it is null until the first such reply.
     */
    private String organizationCode;
    /**
     * Read from the UniqueCode extra in onCreate and sent as both CreatedBy and ModifiedBy; null
     * when the intent carries no extras.
     */
    private String uniqueCode;

    /**
     * Builds the body as an object holding the code under SCHOOLCode, wraps it in a one-element
     * array, and stores the array's text under SUCCODESenapathi in a map. With no network, or if
     * any build step throws, no request is sent and the error text goes to showAlert.
     */
    private void lookupOrganization(String organizationCode) {
        String errorMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject orgLookupRequestObj = new JSONObject();
            JSONArray orgLookupRequestArray = new JSONArray();
            try {
                orgLookupRequestObj.put("SCHOOLCode", organizationCode);
                orgLookupRequestArray.put(orgLookupRequestObj);
                Map<String, String> requestMap = new HashMap<String, String>();
                requestMap.put("SUCCODESenapathi", orgLookupRequestArray.toString());
                // HashMap.toString gives text of the form {SUCCODESenapathi=[...]}, which is
                // parsed back into the object that is posted; a parse failure is caught below and
                // its message shown.
                JSONObject orgLookupRequest = new JSONObject(requestMap.toString());
                sendOrganizationRequest(orgLookupRequest, organizationCode);
                // Returning here keeps the success path away from the alert, which only the two
                // failure paths reach.
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        // showAlert hands this screen to the dialog as its listener, and onOkClicked here finishes
        // the activity.
        showAlert(errorMsg);
    }

    /**
     * Posts the lookup and handles the reply on the Volley callbacks. requestedCode is the code
     * this request was built for, and the success listener compares it with the field so that a
     * reply to an older request is ignored.
     */
    private void sendOrganizationRequest(JSONObject organizationRequest, final String requestedCode) {
        DebugLog.logInfo("Get Organization Details request url", apiEndpoints.schoolNameByCodeUrl);
        DebugLog.logInfo("Get Organization Details request ", organizationRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest orgJsonRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.schoolNameByCodeUrl, organizationRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before the staleness check so the loading dialog closes even
                        // when the reply is dropped.
                        AppUtils.dismissLoadingDialog();
                        // Example: a lookup for ABC123 is in flight when the user types a seventh
                        // character. The field now reads ABC1234, so this reply is dropped and the
                        // newer request's reply decides what is shown.
                        if (!requestedCode.equals(mOrganizationCodeField.getText().toString().trim())) {
                            return;
                        }
                        try {
                            DebugLog.logInfo("Get Organization Details Response ", response.toString());
                            String statusObj = response.getString("GetSnamebycodeResult");
                            // The GetSnamebycodeResult text becomes a key/value pair. Only a key
                            // equal to success, ignoring case, goes further, and its value is then
                            // read as a string holding a JSON array.
                            NamedValue resultObj = CommonUtils.parseStatusResponse(SucSmartCashView.this, statusObj);
                            if (resultObj.getKey().equalsIgnoreCase("success")) {
                                String resultStr = (String) resultObj.getValue();
                                if (!TextUtils.isEmpty(resultStr)) {
                                    JSONArray valuesArray = new JSONArray(resultStr);
                                    if (valuesArray.length() > 0) {
                                        // Only the first array element is read; later elements
                                        // have no effect.
                                        JSONObject indexObj = valuesArray.getJSONObject(0);
                                        // optString returns an empty string instead of throwing
                                        // when OrganizationName is absent, so the name view can be
                                        // shown blank with submit enabled.
                                        String orgName = indexObj.optString("OrganizationName");
                                        // The check above means the field equals requestedCode
                                        // here, so this stores the code the shown name belongs to.
                                        organizationCode = mOrganizationCodeField.getText().toString().trim();
                                        showOrganizationName(orgName);
                                        return;
                                    }
                                }
                            }
                            // Reached for a non-success key, an empty result or an empty array.
                            // The name field and submit button stay as the edit left them,
                            // hidden and disabled.
                            showError(getString(R.string.please_try_after_some_time));
                        } catch (Exception e) {
                            // A missing result key, a value that is not a String at the cast
                            // above, or malformed array text all end here and show the exception
                            // message.
                            String errorMessage = e.getMessage();
                            DebugLog.logInfo("Get Organization Details request exception ", errorMessage);
                            showError(errorMessage);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Volley failure is turned into display text, and the loading dialog is closed
                // before the error dialog opens.
                String errorMessage = ErrorMessages.getErrorMessage(error,
                        SucSmartCashView.this);
                DebugLog.logInfo("Get Organization Details request error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends the JSON content type as a header; the body itself is the JSONObject
                // passed to the constructor.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type",
                        "application/json; charset=utf-8");
                return headers;
            }
        };
        // The request runs on the application's shared queue, so the listeners above fire later,
        // after this method has returned.
        SucApplicationController.getInstance().addToRequestQueue(orgJsonRequest);
    }

    /**
     * Must run after ButterKnife.bind because it uses the bound fields. It also creates
     * apiEndpoints, which the lookup started by the first qualifying edit needs.
     */
    private void setupListeners() {
        mOrganizationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: text that trims to AB12 has length 4, so the field is only reset and no
                // lookup is sent; AB1234 has length 6 and sends one.
                String currentText = s.toString().trim();
                int textLength = currentText.length();
                // Every edit at 6 or more trimmed characters sends a new lookup, so typing a 7th
                // character queues a second request. Every edit hides the name and disables
                // submit until a lookup of the code now in the field succeeds.
                mOrganizationNameField.setText("");
                mOrganizationNameField.setVisibility(View.GONE);
                AppUtils.disableView(mSubmitBtnField);
                if (textLength >= 6) {
                    lookupOrganization(currentText);
                }
            }
        });
        apiEndpoints = ApiEndpoints.getInstance(this);
        mSubmitBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelected();
            }
        });
    }

    /**
     * Skipped once the activity is finishing, so a reply that arrives after finish opens no
     * dialog.
     */
    private void showAlert(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Same finishing guard as showAlert, but no listener is passed, so this screen's onOkClicked
     * is not the dialog's callback and the user can correct the input and try again.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Posts the body built by submitSelected to the scratch card URL. The ScratchCardResult text
     * is parsed into a key/value pair. A success key shows a confirmation through showAlert; any
     * other key, a parse exception or a network error goes through showError. Unlike the lookup,
     * there is no staleness check on this reply.
     */
    private void sendSmartCashRequest(JSONObject smartCashRequest) {
        DebugLog.logInfo("smart cash request url", apiEndpoints.scratchCardUrl);
        DebugLog.logInfo("smart cash request ", smartCashRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest smartCashJsonRequest = new JsonObjectRequest(Request.Method.POST,
                apiEndpoints.scratchCardUrl, smartCashRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("smart cash Response ", response.toString());
                            String statusObj = response
                                    .getString("ScratchCardResult");
                            NamedValue resultObj = CommonUtils.parseStatusResponseObject(SucSmartCashView.this, statusObj);
                            if (resultObj.getKey().equalsIgnoreCase("success")) {
                                showAlert("Smart Cash added Successfully");
                            } else {
                                showError(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            String errorMessage = e.getMessage();
                            DebugLog.logInfo("smart cash response exception ", errorMessage);
                            showError(errorMessage);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error,
                        SucSmartCashView.this);
                DebugLog.logInfo("smart cash response  error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type",
                        "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(
                smartCashJsonRequest);
    }

    /**
     * Reached from the dialogs opened by showAlert, which covers both the lookup failures and the
     * successful submission message.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Left empty, so any result delivered through this listener is ignored.
     */
    @Override
    public void onResult(Object result) {

    }

    /**
     * Undoes the reset made in afterTextChanged; called only after a successful lookup that is not
     * stale.
     */
    private void showOrganizationName(String organizationName) {
        AppUtils.enableView(mSubmitBtnField);
        mOrganizationNameField.setVisibility(View.VISIBLE);
        mOrganizationNameField.setText(organizationName);
    }

    /**
     * Checks the amount first and the comment second, and marks only the first empty field, so
     * with both empty only the amount shows an error. The organization sent is the stored
     * organizationCode from the last confirmed lookup, not the raw field text.
     */
    private void submitSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        String smartCash = mSmartCashField.getText().toString().trim();
        if (TextUtils.isEmpty(smartCash)) {
            mSmartCashField.setError("Smart Cash Cannot be Empty?");
        } else {
            String comments = mCommentsField.getText().toString().trim();
            if (!TextUtils.isEmpty(comments)) {
                String errorMsg;
                if (NetworkUtils.isNetworkAvailable(this)) {
                    JSONObject smartCashRequestObj = new JSONObject();
                    JSONArray smartCashRequestArray = new JSONArray();
                    try {
                        // Mode and Status are fixed numbers, and the amount is sent as trimmed
                        // text rather than as a parsed number.
                        smartCashRequestObj.put("Mode", 1);
                        smartCashRequestObj.put("OrganisationCode", organizationCode);
                        smartCashRequestObj.put("Status", 0);
                        smartCashRequestObj.put("ScratchAmount",
                                smartCash);
                        smartCashRequestObj.put("CreatedBy", uniqueCode);
                        smartCashRequestObj.put("ModifiedBy", uniqueCode);
                        smartCashRequestObj.put("ScratchComment", comments);
                        smartCashRequestArray.put(smartCashRequestObj);
                        // Same wrapping as the lookup: a one-element array under ScratchCard,
                        // rebuilt from the map's toString text.
                        Map<String, String> requestMap = new HashMap<String, String>();
                        requestMap.put("ScratchCard", smartCashRequestArray.toString());
                        JSONObject smartCashRequest = new JSONObject(requestMap.toString());
                        sendSmartCashRequest(smartCashRequest);
                        return;
                    } catch (Exception e) {
                        errorMsg = e.getMessage();
                    }
                } else {
                    errorMsg = getString(R.string.internet_fail);
                }
                // Reached only when the network is unavailable or building the body threw.
                showError(errorMsg);
            } else {
                mCommentsField.setError(getString(R.string.comments_cannot_be_empty));
            }
        }
    }

    /**
     * setContentView must come before ButterKnife.bind, which finds its views in that layout, and
     * bind must come before setupListeners, which uses the bound fields. uniqueCode is only needed
     * at submit time, so reading it last is enough.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suc_smart_cash_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SucSmartCashView");
        setupListeners();
        Bundle initBundle = getIntent().getExtras();
        if (initBundle != null) {
            uniqueCode = initBundle.getString("UniqueCode");
        }
    }
}
