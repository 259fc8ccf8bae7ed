/*
 * Shows one executive's petty-cash statement. onCreate reads the executive id from the intent,
 * builds the request body and hands it to fetchStatement, which posts it through the app's shared
 * Volley queue. The success callback picks the first record of the result, and showAmounts fills
 * five TextViews. Failures and empty results go to showMessage, which passes this activity as the
 * LoadListener; its onOkClicked finishes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LoadListener supplies onOkClicked and onResult, and only onOkClicked does anything here.
 */
public class AccountStatementView extends Activity implements LoadListener {

    @BindView(R.id.amount_recharged_field)
    TextView mAmountRechargedField;
    @BindView(R.id.amount_for_approval_field)
    TextView mAmountForApprovalField;
    @BindView(R.id.amount_approved_field)
    TextView mAmountApprovedField;
    @BindView(R.id.amount_rejected_field)
    TextView mAmountRejectedField;
    @BindView(R.id.balance_amount_field)
    TextView mBalanceAmountField;

    /**
     * Filled from the ExecutiveID extra in onCreate. It stays null when the intent carries no
     * extras.
     */
    private String executiveId;
    /**
     * Holds pettyCashUrl and is set in onCreate before fetchStatement can run.
     */
    private ApiEndpoints sessionStore;

    private void closeView() {
        finish();
    }

    private void fetchStatement(JSONObject jsonBody) {
        DebugLog.logInfo("account statement task URL ", sessionStore.pettyCashUrl);
        DebugLog.logInfo("account statement task request ", jsonBody.toString());

        // Both the success callback and the error callback dismiss the loading dialog, so each
        // completed request clears it.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest
                (1, sessionStore.pettyCashUrl, jsonBody, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("account statement todo task Response ", response.toString());

                // getString throws when the key is missing. The catch below then shows the
                // exception text in place of the no-information message.
                String pettyCashInfo = response.getString("PettyCashManagementResult");
                // The result is a JSON array carried inside a string, and only its first element
                // is used. An empty string or an empty array falls through to the no-information
                // message.
                if (!TextUtils.isEmpty(pettyCashInfo)) {
                    JSONArray jsonArray = new JSONArray(pettyCashInfo);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        showAmounts(jsonObject);
                        // Returning here skips the no-information message that every other path
                        // through the try reaches.
                        return;
                    }
                }

                showMessage(getString(R.string.no_information_available));

            } catch (Exception e) {
                DebugLog.logInfo("account statement Response exception", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("account statement Response error", errorMsg);

            AppUtils.dismissLoadingDialog();
            showMessage(errorMsg);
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

    private void showMessage(String message) {
        // Passes this activity as the listener, and its onOkClicked finishes the screen.
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showAmounts(JSONObject jsonObject) {
        try {
            // optString returns an empty string when a key is absent. The keys are read exactly as
            // the response spells them.
            String rechargedStr = jsonObject.optString("AmountReacharged");
            String approvalStr = jsonObject.optString("AmountForApproval");
            String approvedStr = jsonObject.optString("AmountApproved");
            String rejectStr = jsonObject.optString("AmountRejected");

            // Each amount goes through CommonUtils.parseIntOrZero, so the fields show whole
            // numbers.
            int amountRecharged = CommonUtils.parseIntOrZero(rechargedStr);
            int amountForApproval = CommonUtils.parseIntOrZero(approvalStr);
            int amountApproved = CommonUtils.parseIntOrZero(approvedStr);
            int amountRejected = CommonUtils.parseIntOrZero(rejectStr);
            // Balance counts only approved amounts against the recharged amount; amounts for
            // approval and rejected amounts leave it unchanged. For example, recharged 5000 and
            // approved 1200 give 3800, whatever the other two are.
            int balance = amountRecharged - amountApproved;

            mAmountRechargedField.setText(String.valueOf(amountRecharged));
            mAmountForApprovalField.setText(String.valueOf(amountForApproval));
            mAmountApprovedField.setText(String.valueOf(amountApproved));
            mAmountRejectedField.setText(String.valueOf(amountRejected));
            mBalanceAmountField.setText(String.valueOf(balance));

        } catch (Exception e) {
            // An exception here is only logged. The fields keep their previous text and no dialog
            // appears.
            DebugLog.logInfo("account statement Response error", e.getMessage());
        }
    }

    @Override
    public void onOkClicked() {
        // Every OK on this screen's dialogs closes it, whether the message was an error or not.
        closeView();
    }

    @Override
    public void onResult(Object object) {
        // not implemented
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_statement_view);
        // Binding must come after setContentView so that the five ids can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "AccountStatementView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }

        // Loaded before the network check because fetchStatement reads pettyCashUrl from it.
        sessionStore = ApiEndpoints.getInstance(this);

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("Mode", 21);
                // With no ExecutiveID extra, executiveId is null, and org.json's put removes the
                // key instead of storing a null.
                jsonObject.put("ReciverCode", executiveId);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                // The body has a single key, PCM, holding a one-element array with Mode and
                // ReciverCode.
                params.put("PCM", jsonArray.toString());
                // the map's "{key=value}" text is parsed leniently as a JSON object
                fetchStatement(new JSONObject(params.toString()));

            } catch (Exception e) {
                // A failure while building the body is only printed. No request is sent and no
                // dialog appears, so the amounts stay blank.
                e.printStackTrace();
            }
        } else {
            // Without a network the message appears straight away, and its OK closes the screen.
            showMessage(getString(R.string.internet_fail));
        }
    }
}
