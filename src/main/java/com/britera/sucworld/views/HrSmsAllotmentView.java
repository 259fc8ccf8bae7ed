/*
 * Records an SMS allotment for an organization: a code that triggers a name lookup, a quantity,
 * and a signature drawn on a pad, all posted together as a recharge. The activity is its own
 * LoadListener. onResult receives the signature bytes from the pad, and onOkClicked finishes the
 * screen. signatureBytes, filled by onResult, is the gate that submitRecharge checks before
 * Base64-encoding it into the request. Lookup problems go through showErrorDialog, which passes
 * this activity as the OK listener, while submit problems use showAlert.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HrSmsAllotmentView extends AppCompatActivity implements LoadListener {
    private EditText codeInput;
    private TextView nameView;
    private EditText smsQuantityInput;
    private Button submitButton;

    private ImageView signatureImage;
    /**
     * Null until onResult receives bytes from the signature pad; submitRecharge refuses to send
     * while it is null.
     */
    private byte[] signatureBytes = null;

    /**
     * Taken from the ExecutiveID extra in onCreate and sent as both CreatedBy and ModifiedBy.
     */
    private String executiveId;

    private ApiEndpoints serverConfig;

    /**
     * The sent path returns right after handing off the request. The no-network text or an
     * exception's message falls through to the single showAlert.
     */
    private void fetchOrganizationName(String organizationCode) {
        String errorMessage = null;

        // check internet connectivity
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject orgCodeObject = new JSONObject();
            JSONArray orgCodeArray = new JSONArray();

            try {
                orgCodeObject.put("SCHOOLCode", organizationCode);
                orgCodeArray.put(orgCodeObject);

                Map<String, String> mapLogin = new HashMap<String, String>();

                mapLogin.put("SUCCODESenapathi", orgCodeArray.toString());

                JSONObject jsLogin = new JSONObject(mapLogin.toString());
                requestOrganizationDetails(jsLogin);
                return;

            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }

        showAlert(errorMessage);
    }

    /**
     * requests the organization details for the entered code
     */
    private void requestOrganizationDetails(JSONObject jsLogin) {
        // The response and the error are routed to the two handler methods below; the error is
        // first turned into display text by ErrorMessages.
        DebugLog.logInfo("Get Organization Details request ", jsLogin.toString());
        DebugLog.logInfo("Get Organization Details url ", serverConfig.schoolNameByCodeUrl);

        // show progress popup
        AppUtils.showLoadingDialog(HrSmsAllotmentView.this);

        // Create JsonRequest
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.schoolNameByCodeUrl,
                jsLogin, this::onOrganizationDetailsResponse,
                error -> onOrganizationDetailsError(ErrorMessages.getErrorMessage(error, this))) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        // Adding JsonRequest to Queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * A name is shown only for a success key with a non-empty value whose parsed array has at
     * least one element. Every other outcome, a failure status included, falls to the retry
     * message, and exceptions show their own message.
     */
    private void onOrganizationDetailsResponse(JSONObject obj) {
        // stop the progressbar, since we got the response.
        AppUtils.dismissLoadingDialog();

        try {
            DebugLog.logInfo("Get Organization Details Response ", obj.toString());

            String response = obj.getString("GetSnamebycodeResult");

            // parseStatusResponse turns the raw result string into a key and value pair. The key
            // is compared to success, and the value is cast to String, so a value that is not a
            // string throws into the catch.
            NamedValue parsedValue = CommonUtils.parseStatusResponse(this, response);

            if (parsedValue.getKey().equalsIgnoreCase("success")) {

                String value = (String) parsedValue.getValue();
                if (!TextUtils.isEmpty(value)) {
                    JSONArray valuesArray = new JSONArray(value);
                    if (valuesArray.length() > 0) {

                        JSONObject valuesJsonObj = valuesArray.getJSONObject(0);

                        String organizationName = valuesJsonObj.getString("OrganizationName");

                        showOrganizationName(organizationName);

                        return;
                    }
                }
            }
            showErrorDialog(getString(R.string.please_try_after_some_time));
        } catch (Exception e) {
            DebugLog.logInfo("Get Organization Details exception", e.getMessage());
            showErrorDialog(e.getMessage());
        }
    }

    /**
     * Dismisses the loading dialog before showing the message so the two do not overlap.
     */
    private void onOrganizationDetailsError(String errorMessage) {
        DebugLog.logInfo("Get Organization Details error", errorMessage);

        // stop the progressbar, something went wrong!!
        AppUtils.dismissLoadingDialog();

        showErrorDialog(errorMessage);
    }

    /**
     * closes this screen
     */
    private void closeScreen() {
        finish();
    }

    /**
     * finds the controls from layout
     */
    private void bindViews() {
        codeInput = (EditText) findViewById(R.id.organization_code_field);
        nameView = (TextView) findViewById(R.id.organization_name_field);
        smsQuantityInput = (EditText) findViewById(R.id.sms_alloted_field);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);

        // Tapping the signature area opens the pad; the drawn result comes back through onResult.
        findViewById(R.id.signature_image_layout_field).setOnClickListener(view -> pickSignature());

        submitButton.setOnClickListener(view -> submitRecharge());

        codeInput.addTextChangedListener(new TextWatcher() {

            // Clears the stale name so submitRecharge cannot accept it, then looks up any trimmed
            // code of six or more characters.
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

        serverConfig = ApiEndpoints.getInstance(this);
    }

    private void showErrorDialog(String errorMessage) {
        // Responses can arrive after finish has been called; the isFinishing check skips showing a
        // dialog on a closing activity.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(HrSmsAllotmentView.this, errorMessage, this);
        }
    }

    private void showAlert(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(HrSmsAllotmentView.this, errorMessage);
        }
    }

    /**
     * The dialog is not cancelable; OK is the only exit and it finishes the activity after both
     * success and failure.
     */
    private void showResultDialog(String result) {
        AlertDialog.Builder dialogue = new AlertDialog.Builder(this);
        dialogue.setTitle(getString(R.string.dialog_message));
        dialogue.setCancelable(false);
        dialogue.setMessage(result);
        dialogue.setPositiveButton(getString(R.string.dialog_ok), (dialog, id) -> {
            dialog.dismiss();
            closeScreen();
        });
        dialogue.show();
    }

    private void pickSignature() {
        // This activity is passed as the listener for the pad's result.
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * Validates in order: code, resolved name, quantity, signature, returning at the first
     * failure. Field problems go on the input, and a missing signature becomes an alert. Example:
     * with code, name and quantity filled but nothing drawn, the check stops at signatureBytes
     * with the upload alert.
     */
    private void submitRecharge() {
        // hide keyboard
        AppUtils.hideKeyboard(HrSmsAllotmentView.this, submitButton);

        // get trimmed organization code
        String organizationCode = codeInput.getText().toString().trim();

        // Stays null until the no-network branch or the catch sets it. Every validation failure
        // returns before showAlert.
        String errorMessage = null;

        // validates organization code
        if (TextUtils.isEmpty(organizationCode)) {
            codeInput.setError("Organization Code cannot be empty.");
            return;
        } else if (TextUtils.isEmpty(nameView.getText().toString())) {
            codeInput.setError("Please enter valid Organization Code.");
            return;
        } else {
            // validates SMS quantity
            String smsQuantity = smsQuantityInput.getText().toString().trim();
            // Only emptiness is checked; the quantity is sent as the trimmed text.
            if (TextUtils.isEmpty(smsQuantity)) {
                smsQuantityInput.setError("Please enter valid SMS Allotted Value");
                return;
            } else {
                // validates signature
                if (signatureBytes == null) {
                    showAlert("Please upload your Signature");
                    return;
                } else {
                    // check internet connectivity
                    if (NetworkUtils.isNetworkAvailable(HrSmsAllotmentView.this)) {
                        JSONObject allotmentObject = new JSONObject();
                        JSONArray allotmentArray = new JSONArray();

                        try {
                            allotmentObject.put("OrganisationCode", organizationCode);
                            allotmentObject.put("RechargeDate", "");
                            allotmentObject.put("RechargeQty", smsQuantity);
                            allotmentObject.put("UsedQty", "");
                            // If the ExecutiveID extra was missing, executiveId is null and
                            // JSONObject.put removes these keys rather than sending them.
                            allotmentObject.put("CreatedBy", executiveId);
                            allotmentObject.put("CreatedOn", "");
                            allotmentObject.put("ModifiedBy", executiveId);
                            allotmentObject.put("ModifiedOn", "");

                            // Base64.DEFAULT wraps its output every 76 characters. For example, a
                            // 1,000-byte signature becomes 1,336 characters over 18 lines, and the
                            // line breaks are escaped inside the JSON string.
                            String signature = Base64.encodeToString(signatureBytes, Base64.DEFAULT);
                            allotmentObject.put("AuthorisedPersonSignature", signature);

                            allotmentArray.put(allotmentObject);

                            Map<String, String> mapData = new HashMap<String, String>();

                            // Wrapped under StuOC with the map-to-JSON round trip used for the
                            // lookup body.
                            mapData.put("StuOC", allotmentArray.toString());

                            JSONObject jsObject = new JSONObject(mapData.toString());
                            sendRechargeRequest(jsObject);
                            return;

                        } catch (Exception e) {
                            errorMessage = e.getMessage();
                        }
                    } else {
                        errorMessage = getString(R.string.internet_fail);
                    }
                }
            }
        }

        showAlert(errorMessage);
    }

    /**
     * submits the SMS recharge of the organization
     */
    private void sendRechargeRequest(JSONObject jsProfile) {
        DebugLog.logInfo("Submit SMS Recharges request ", jsProfile.toString());
        DebugLog.logInfo("Submit SMS Recharges request url ", serverConfig.smsRechargesUrl);

        // show progress popup
        AppUtils.showLoadingDialog(this);

        // Create JsonRequest
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.smsRechargesUrl, jsProfile, obj -> {
            // stop the progressbar, since we got the response.
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Submit SMS Recharges Response ", obj.toString());

                // SmsRechargesResult is a plain string. Success in any letter case shows the
                // success dialog, and any other non-empty text shows the failure dialog; both
                // close the screen on OK. An empty string only alerts.
                String response = obj.getString("SmsRechargesResult");

                if (!TextUtils.isEmpty(response)) {

                    if (response.equalsIgnoreCase("success")) {
                        showResultDialog("SMS Recharged Successfully");
                    } else {
                        showResultDialog("SMS Recharged Failed");
                    }

                } else {
                    showAlert(getString(R.string.please_try_after_some_time));
                }

            } catch (Exception e) {
                // An exception shows its own message and leaves the screen open for another try.
                showAlert(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Submit SMS Recharges error", "" + error);

            // stop the progressbar, something went wrong!!
            AppUtils.dismissLoadingDialog();

            showAlert(getString(R.string.webservice_error_found));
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
        nameView.setVisibility(View.VISIBLE);
        nameView.setText(name);
    }

    /**
     * Listener callback for the OK dialog opened by showErrorDialog; it closes the screen.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * Ignores null and any result that is not a byte[]. The bytes are stored before decoding, so
     * if decodeBitmapBytes returns null the signature still counts for submission while the
     * preview stays unchanged.
     */
    @Override
    public void onResult(Object object) {
        if (object == null) {
            return;
        }

        if (object instanceof byte[]) {
            signatureBytes = (byte[]) object;
            Bitmap signature = CommonUtils.decodeBitmapBytes(signatureBytes);
            if (signature == null) {
                return;
            }
            signatureImage.setImageBitmap(signature);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sets layout to show on screen
        setContentView(R.layout.hr_sms_allotment_view);
        DebugLog.logInfo("Activity", "HrSmsAllotmentView");

        // Read before bindViews; executiveId stays null when the extra is absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }

        // bind views from layout
        bindViews();
    }
}
