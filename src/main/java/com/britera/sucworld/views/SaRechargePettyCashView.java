/*
 * Records a petty-cash recharge to a staff member. The staff list and executive id come from the
 * intent, and the screen closes at once if the list is missing or empty. The staff spinner and a
 * payment-mode spinner, filled from AppUtils.getPaymentModes, keep the current choices in
 * selectedStaff and paymentMode. submitRecharge checks the text fields before building a JSON body
 * for sendRecharge. A "success" status shows an OK dialog whose button closes the screen through
 * onOkClicked; other outcomes show an alert and keep the screen open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.adapters.TextListAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaRechargePettyCashView extends Activity implements LoadListener {

    private Spinner staffSpinner;
    private Spinner paymentModeSpinner;
    private EditText amountField;
    private EditText commentsField;
    private EditText transferFromField;
    private EditText transferToField;

    /**
     * Chosen payment mode. It stays null if getPaymentModes returns nothing, because the spinner
     * then gets no adapter.
     */
    private String paymentMode;
    private String executiveId;
    /**
     * Recipient of the recharge; its ucode and name go into the request body.
     */
    private StaffProfile selectedStaff;
    /**
     * Replaced by the intent's list in onCreate. Spinner positions index it directly.
     */
    private ArrayList<StaffProfile> staffList;
    private TextListAdapter staffAdapter;
    private Button submitButton;

    private ApiEndpoints appConfig;

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_recharge_petty_cash_view);
        DebugLog.logInfo("Activity", "SaRechargePettyCashView");
        // initViews runs first and installs an empty staffList. The intent list then replaces it,
        // and without extras the empty list makes the screen finish.
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            staffList = (ArrayList<StaffProfile>) bundle.getSerializable("StaffsList");
            executiveId = bundle.getString("ExecutiveID");
        }

        if (staffList != null && staffList.size() > 0) {
            staffAdapter = new TextListAdapter(SaRechargePettyCashView.this, staffList);
            staffSpinner.setAdapter(staffAdapter);
        } else {
            finish();
        }
    }

    private void closeScreen() {
        finish();
    }

    private void initViews() {
        staffSpinner = (Spinner) findViewById(R.id.select_staff_spinner_field);
        paymentModeSpinner = (Spinner) findViewById(R.id.payment_mode_spinner_field);
        amountField = (EditText) findViewById(R.id.amount_field);
        commentsField = (EditText) findViewById(R.id.comments_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        transferFromField = (EditText) findViewById(R.id.transfer_from_field);
        transferToField = (EditText) findViewById(R.id.transfer_to_field);

        staffList = new ArrayList<>();
        appConfig = ApiEndpoints.getInstance(this);

        staffSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads the staffList field when it fires, so it sees the intent list
                // that the adapter was built from, and positions line up.
                selectedStaff = staffList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecharge();
            }
        });

        // Declared final so the anonymous listener can read it. A null or empty result leaves the
        // payment spinner without an adapter.
        final List<Object> paymentModes = AppUtils.getPaymentModes();
        if (paymentModes != null && paymentModes.size() > 0) {
            SpinnerItemAdapter paymentModeAdapter = new SpinnerItemAdapter(SaRechargePettyCashView.this, paymentModes);
            paymentModeSpinner.setAdapter(paymentModeAdapter);
            paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    paymentMode = (String) paymentModes.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }
    
    /**
     * Passes this activity as the listener, so OK on the success dialog reaches onOkClicked and
     * closes the screen.
     */
    private void showSuccess(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Passes no listener, so the screen stays open after an error.
     */
    private void showError(String errorMessage) {
        DialogUtils.showAlert(this, errorMessage);
    }

    private void submitRecharge() {
        // Checks the fields in order: amount, transfer from, transfer to, comments. Each failure
        // marks its field and stops; the spinners themselves are not checked.
        AppUtils.hideKeyboard(this, submitButton);

        String amount = amountField.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            amountField.setError("Amount Cannot be empty");
            return;
        }

        String transferFrom = transferFromField.getText().toString().trim();
        if (TextUtils.isEmpty(transferFrom)) {
            transferFromField.setError("Transfer From Cannot be empty");
            return;
        }

        String transferTo = transferToField.getText().toString().trim();
        if (TextUtils.isEmpty(transferTo)) {
            transferToField.setError("Transfer To Cannot be empty");
            return;
        }

        String comments = commentsField.getText().toString().trim();
        if (TextUtils.isEmpty(comments)) {
            commentsField.setError("Comments Cannot be empty");
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                // The amount is sent as the trimmed text without parsing. GivenToCode and
                // ReciverCode both carry the selected staff member's ucode, and UCODE carries the
                // executive id.
                jsonObject.put("Amount", amount);
                jsonObject.put("PaymentMode", paymentMode);
                jsonObject.put("GivenToCode", selectedStaff.getUcode());
                jsonObject.put("ReciverCode", selectedStaff.getUcode());
                jsonObject.put("Comments", comments);
                jsonObject.put("UCODE", executiveId);
                // Mode, IsApprove and RoleID are numbers, while UserType is the string "1".
                jsonObject.put("Mode", 1);
                jsonObject.put("IsApprove", 0);
                jsonObject.put("ExecutiveName", selectedStaff.getName());
                jsonObject.put("TransferedFrom", transferFrom);
                jsonObject.put("TransferedTo", transferTo);
                jsonObject.put("UserType", "1");
                jsonObject.put("RoleID", 0);

                jsonArray.put(jsonObject);

                // Wrapped as {"PCM":[{...}]} by parsing the one-entry HashMap's toString back into
                // a JSONObject.
                Map<String, String> params = new HashMap<>();
                params.put("PCM", jsonArray.toString());


                JSONObject rechargeParams = new JSONObject(params.toString());

                sendRecharge(rechargeParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    private void sendRecharge(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("recharge petty cash submit url ", appConfig.pettyCashUrl);
        DebugLog.logInfo("recharge petty cash submit request ", jsonObject.toString());
        JsonObjectRequest profileDataReq = new JsonObjectRequest(Request.Method.POST, appConfig.pettyCashUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("recharge petty cash submit Response ", jsonObject.toString());
                            // The PettyCashManagementResult string is split by
                            // parseStatusResponse. Only a status of "success" (any case) counts as
                            // done; anything else shows the try-later alert.
                            String response = jsonObject.getString("PettyCashManagementResult");
                            NamedValue pair = CommonUtils.parseStatusResponse(SaRechargePettyCashView.this, response);
                            String status = pair.getKey();
                            if (status.equalsIgnoreCase("success")) {
                                showSuccess("Cash Recharged Successfully");
                            } else {
                                showError(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("recharge petty cash submit Response exception", e.getMessage());
                            showError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("recharge petty cash submit Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                // ErrorMessages turns the Volley error into the text shown in the alert.
                String errorMessage = ErrorMessages.getErrorMessage(error, SaRechargePettyCashView.this);
                showError(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(profileDataReq);
    }
}
