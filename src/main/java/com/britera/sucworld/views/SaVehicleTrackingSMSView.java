/*
 * Lets the user type an SMS and send it to a vehicle picked from a spinner. The vehicles come only
 * from the "VehicleDetails" intent extra; when there are none, a dialog is shown whose OK finishes
 * the activity. A text watcher rejects '&' through a warning that strips it. Otherwise it turns
 * the length into a remaining total out of 450 and a part count of one to three 150-character
 * parts. sendSms checks the message and the network and builds the request with the selected
 * vehicle and part count, and postSms posts it and reports the outcome in a dialog.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaVehicleTrackingSMSView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    /**
     * Assigned directly by the generated binder during ButterKnife.bind, so these fields cannot be
     * private.
     */
    @BindView(R.id.select_bus_spinner_field)
    Spinner mSelectVehicleSpinnerField;
    @BindView(R.id.compose_message_field)
    EditText mComposeMessageField;
    @BindView(R.id.characters_remaining_field)
    TextView mCharactersRemainingField;
    @BindView(R.id.sms_count_field)
    TextView mSmsCountField;
    @BindView(R.id.send_sms_btn_field)
    Button mSendSmsBtnField;

    private List<Object> vehicles;
    private ApiEndpoints config;
    /**
     * Null until the spinner reports a selection; a null value drops VEHICLENUMBER from the
     * request, since JSONObject.put with null removes the name.
     */
    private String selectedVehicleNumber;
    /**
     * Set only by updateCharCount, so it stays 0 until an edit without '&' reaches that method.
     */
    private int smsPartCount;

    /**
     * Initialize views
     */
    private void initViews() {
        vehicles = new ArrayList<>();
        config = ApiEndpoints.getInstance(this);
        // The starting label before any typing, matching a one-part message.
        mSmsCountField.setText("( 1/3 )");
        mSendSmsBtnField.setOnClickListener(view -> sendSms());

        mComposeMessageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {                }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                String statusString = e.toString();
                // Any '&', typed or pasted, skips the count; the count is updated when the
                // stripped text comes back through this watcher.
                if (statusString.contains("&"))
                    showAmpersandWarning(statusString);
                else {
                    int count = statusString.length();
                    updateCharCount(count);
                }
            }
        });

        mSelectVehicleSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The field is read at call time, so this indexes the list set in onCreate, which
                // also backs the adapter.
                Object object = vehicles.get(position);
                if (object instanceof VehicleInfo) {
                    VehicleInfo vehicleInfo = (VehicleInfo) object;
                    selectedVehicleNumber = vehicleInfo.getVehicleNumber();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Preparing and formatting the sms message to send to the server
     */
    private void sendSms() {
        AppUtils.hideKeyboard(this, mSendSmsBtnField);
        String message;
        String sms = mComposeMessageField.getText().toString();
        if (TextUtils.isEmpty(sms)) {
            // Empty text only sets an inline error, and nothing is sent.
            mComposeMessageField.setError("compose message cannot be empty");
        } else {
            if(NetworkUtils.isNetworkAvailable(this)) {
                JSONObject request = new JSONObject(), params = new JSONObject();
                JSONArray parameters = new JSONArray();
                try {
                    params.put("Mode", 13);
                    params.put("VEHICLENUMBER", selectedVehicleNumber);
                    params.put("MESSAGE", sms);
                    params.put("SMSChar150", smsPartCount);
                    parameters.put(params);
                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("VehicleTrackingSystem", parameters.toString());
                    // The map's toString form is parsed back as
                    // {"VehicleTrackingSystem":[{"Mode":13,"VEHICLENUMBER":...,"MESSAGE":...,"SMSChar150":2}]}
                    // for a two-part message.
                    request = new JSONObject(requestParams.toString());
                    postSms(request);
                    return;
                } catch (Exception e) {
                    message = e.getMessage();
                }
            } else {
                message = getString(R.string.internet_fail);
            }
            showError(message);
        }
    }

    /**
     * Post the SMS to the server
     * @param request - JSON object parameters to be written in POST call
     */
    private void postSms(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        String sendSmsUrl = config.vehicleTrackingUrl;
        DebugLog.logInfo("Send SMS to Vehicle " , sendSmsUrl);
        DebugLog.logInfo("Send SMS to Vehicle request ", request.toString());

        JsonObjectRequest sendSms = new JsonObjectRequest(Request.Method.POST, sendSmsUrl, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Send SMS to Vehicle response ", response.toString());
                        // optString returns an empty string when the key is absent, so a missing
                        // result goes to the status parser rather than to the catch.
                        String status = response.optString("VehicleTrackingSystemResult");
                        NamedValue nV = CommonUtils.parseStatusResponse(this, status);
                        // Success uses the OK dialog that finishes the screen; any other status
                        // keeps the screen open with an alert.
                        if(nV.getKey().equalsIgnoreCase("success")){
                            showSuccess(getString(R.string.sms_sent_successfully));
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Send SMS to Vehicle exception", ""+e.getMessage());
                        showError(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("Send SMS to Vehicle error", ""+String.valueOf(error));
                    AppUtils.dismissLoadingDialog();
                    showError(getString(R.string.webservice_error_found));
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(sendSms);
    }

    /**
     * Display the success dialog
     * @param message - The success message to be displayed
     */
    private void showSuccess(String message) {
        if(!isFinishing()){
            // Also used when no vehicles were passed. This activity is the dialog's listener, and
            // its onOkClicked finishes it.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Display the error message after the operational failure.
     * @param message - The error message to be displayed
     */
    private void showError(String message) {
        if(!isFinishing()){
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Display the alert "&" character is not allowed.
     * Removes the '&' characters once the alert is dismissed.
     * @param statusString
     */
    private void showAmpersandWarning(String statusString){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        // The dialog is not cancelable, so its OK button is the only way out, and pressing it
        // always strips the text.
        builder.setCancelable(false);
        builder.setMessage("'&' character is not allowed. Use 'and' instead");
        builder.setNeutralButton(getString(R.string.dialog_ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            removeLastChar(statusString);
        });
        builder.show();
    }

    /**
     * Remove the '&' characters and update the changes to edittext.
     * @param statusString
     */
    private void removeLastChar(String statusString){
        // Removes every '&', not just the last one; "A & B" becomes "A  B".
        String str = statusString.replace("&", "");
        // setText fires the text watcher again, which now finds no '&' and updates both counts.
        mComposeMessageField.setText(str);
        mComposeMessageField.setSelection(str.length());
    }

    /**
     * Perform calculations for checking character limit to accept and display count
     * @param count - The total number of characters
     */
    private void updateCharCount(int count){
        // Three 150-character parts give 450; the remaining count goes negative past that, since
        // this method enforces no limit.
        int charCount = 450 - count;
        mCharactersRemainingField.setText(String.valueOf(charCount));

        // Examples: 150 characters is one part, 151 to 300 is two, and anything over 300,
        // including over 450, is three.
        if(count >= 0 && count <= 150){
            smsPartCount = 1;
        } else if(count > 150 && count <= 300){
            smsPartCount = 2;
            // The notice appears only at exactly 151 characters, so a paste that jumps from 140 to
            // 160 shows none; at 151 it says the 1 SMS limit is reached and the message is charged
            // as 2.
            if(count == 151){
                showError("You have reached " + (smsPartCount -1 ) + " SMS limit. Message will be charged as " +smsPartCount+ " SMS");
            }
        } else {
            smsPartCount = 3;
            if(count == 301){
                // The same notice appears at exactly 301: the 2 SMS limit is reached and the
                // message is charged as 3.
                showError("You have reached " + (smsPartCount -1 ) + " SMS limit. Message will be charged as " +smsPartCount+ " SMS");
            }
        }
        String sCount = "( " + smsPartCount + "/3 )";
        mSmsCountField.setText(sCount);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_tracking_sms_view);
        // Binding must happen before initViews, which uses the bound fields.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaVehicleTrackingSMSView");
        initViews();
        Bundle sendSmsParam = getIntent().getExtras();
        if (sendSmsParam != null) {
            // Replaces the list created in initViews; an absent key yields null, which the check
            // below handles.
            vehicles = (List<Object>) sendSmsParam.getSerializable("VehicleDetails");
        }
        if(vehicles == null || vehicles.isEmpty()){
            showSuccess(getString(R.string.no_vehicle_details_found));
        } else {
            // The spinner lists the passed objects in the same order as the vehicles field, which
            // the selection listener relies on.
            TextArrayAdapter vehicleAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, vehicles);
            mSelectVehicleSpinnerField.setAdapter(vehicleAdapter);
        }

    }
}
