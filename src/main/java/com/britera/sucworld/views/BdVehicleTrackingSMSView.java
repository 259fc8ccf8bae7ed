/*
 * Lets the user write a text message for one vehicle and send it through the vehicle tracking web
 * service. The vehicle number arrives as an intent extra and is shown at the top. A text watcher
 * recounts the message on every edit to update the characters-left and part counters. Tapping send
 * checks the text and the network, wraps the vehicle number and message in a request body and
 * posts it with Volley. The reply's status chooses between a success dialog, whose OK closes the
 * screen, and an error alert.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BdVehicleTrackingSMSView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.vehicle_no_field)
    TextView mSelectedVehicleField;

    @BindView(R.id.compose_message_field)
    EditText mComposeMessageField;

    @BindView(R.id.characters_remaining_field)
    TextView mCharactersRemainingField;

    @BindView(R.id.sms_count_field)
    TextView mSmsCountField;

    @BindView(R.id.send_sms_btn_field)
    Button mSendSmsBtnField;

    private ApiEndpoints config;
    /**
     * Read once in onCreate from the "VehicleNumber" extra, and left null when the starting intent
     * has no extras.
     */
    private String vehicleNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd_vehicle_tracking_sms_view);
        // Binding must happen before initViews, which sets listeners and text on the bound
        // widgets.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "BdVehicleTrackingSMSView");
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            vehicleNumber = bundle.getString("VehicleNumber");
        }
        mSelectedVehicleField.setText(vehicleNumber);
    }

    @Override
    public void onResult(Object result) {

    }

    private void initViews() {
        config = ApiEndpoints.getInstance(this);
        // Starts at the first of three parts to match an empty message, because the text watcher
        // runs only after the first edit.
        mSmsCountField.setText("( 1/3 )");
        mSendSmsBtnField.setOnClickListener(v -> {
            sendSms();
        });
        mComposeMessageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String messageContent = s.toString();
                int totalCharCount = messageContent.length();
                updateCharacterCount(totalCharCount);
            }
        });
    }

    private void sendSms() {
        AppUtils.hideKeyboard(this, mSendSmsBtnField);
        String message_content = mComposeMessageField.getText().toString();
        String errorMsg;

        // TextUtils.isEmpty treats null and "" alike, but a message of only spaces passes this
        // check and is sent.
        if (TextUtils.isEmpty(message_content)) {
            mComposeMessageField.setError("compose message cannot be empty");
            return;
        }


        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The body is one object holding mode 13, the vehicle number and the message,
                // placed in a one-element array.
                object.put("Mode", 13);
                object.put("VEHICLENUMBER", vehicleNumber);
                object.put("MESSAGE", message_content);
                jsonArray.put(object);
                Map<String, String> obj = new HashMap<>();
                obj.put("VehicleTrackingSystem", jsonArray.toString());
                // Parsing the map's string form produces a JSONObject whose single
                // "VehicleTrackingSystem" key carries the array.
                JSONObject object1 = new JSONObject(obj.toString());
                sendSmsRequest(object1);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                showErrorMessage(errorMsg);
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
            showErrorMessage(errorMsg);
        }
    }

    private void sendSmsRequest(JSONObject object1) {
        // Both callbacks below dismiss this loading dialog before they show any message dialog.
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Send SMS to Vehicle ", config.vehicleTrackingUrl);
        DebugLog.logInfo("Send SMS to Vehicle request ", object1.toString());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, config.vehicleTrackingUrl, object1, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Send SMS to Vehicle response ", response.toString());
                // optString returns an empty string when the key is missing, so a reply without it
                // goes on to parseStatusResponse instead of throwing here.
                String status = response.optString("VehicleTrackingSystemResult");
                NamedValue data = CommonUtils.parseStatusResponse(BdVehicleTrackingSMSView.this, status);
                // Only a key equal to "success", in any letter case, counts as sent; every other
                // key shows the try-again message.
                if (data.getKey().equalsIgnoreCase("success")) {
                    showSuccessMessage(getString(R.string.sms_sent_successfully));
                } else {
                    showErrorMessage(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                DebugLog.logInfo("Send SMS to Vehicle exception", "" + e.getMessage());
                showErrorMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Send SMS to Vehicle error", "" + error);
            AppUtils.dismissLoadingDialog();
            showErrorMessage(getString(R.string.webservice_error_found));
        }) {
            // Overrides the request headers to declare the body as UTF-8 JSON.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The request runs on the application's shared Volley queue, and Volley delivers both
        // callbacks on the main thread, so they can touch dialogs and views.
        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    private void showSuccessMessage(String msg) {
        // This activity is passed as the dialog's listener; its onOkClicked finishes the screen.
        DialogUtils.showOkDialog(this, msg, this);
    }

    private void showErrorMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    // A message is limited to 450 characters, sent as up to three 150-character parts
    private void updateCharacterCount(int count) {
        // Remaining is 450 minus the typed length: 200 characters shows 250, and 500 characters
        // shows -50.
        int remainingCount = 450 - count;
        mCharactersRemainingField.setText(String.valueOf(remainingCount));

        String smsCount;
        // The bounds 150 and 300 fall to the lower part: 150 characters shows ( 1/3 ), 151 to 300
        // show ( 2/3 ), and anything above 300 shows ( 3/3 ).
        if (count >= 0 && count <= 150) {
            smsCount = "( 1/3 )";
        } else if (count >= 150 && count <= 300) {
            smsCount = "( 2/3 )";
        } else
            smsCount = "( 3/3 )";

        mSmsCountField.setText(smsCount);

    }

    @Override
    public void onOkClicked() {
        finish();
    }
}
