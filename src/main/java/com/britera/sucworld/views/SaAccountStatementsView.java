/*
 * Fetches petty cash records for one organization and date range, optionally narrowed to one
 * expenditure item, and shows approved, pending and rejected totals. onCreate reads the range and
 * filters from the launching intent, builds the request body and hands it to requestStatement. The
 * Volley callback parses the records into statementItems, and updateTotals sums them into the
 * three text fields. Every error path and an empty result go through showError.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ApprovalRecord;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAccountStatementsView extends AppCompatActivity implements LoadListener {
    private ApiEndpoints config;
    @BindView(R.id.approved_amount_field)
    TextView mApprovedAmountField;
    @BindView(R.id.pending_amount_field)
    TextView mPendingAmountField;
    @BindView(R.id.rejected_amount_field)
    TextView mRejectedAmountField;
    private String fromDate;
    private String toDate;
    /**
     * Created by initData and only appended to; the screen sends one request per creation, so the
     * list is never cleared.
     */
    private List<ApprovalRecord> statementItems;
    /**
     * Stays -1 without extras; when extras are present but lack the key, getInt reads it as 0.
     */
    private int selectedExpenditure = -1;
    private String organizationCode;

    /**
     * Posts to pettyCashUrl with a JSON content type header, under a loading dialog that both
     * callbacks dismiss first. updateTotals runs after any parsed reply, so a non-success status
     * or an empty result reaches the no-information dialog.
     */
    private void requestStatement(JSONObject requestObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Get Account Statement url ", config.pettyCashUrl);
        DebugLog.logInfo("Get Account Statement request ", requestObject.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.pettyCashUrl, requestObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Account Statement Response ", response.toString());
                // optString gives an empty string instead of throwing when the result key is
                // missing.
                String expenditureResult = response.optString("PettyCashManagementResult");
                NamedValue expenditureResponseObject = CommonUtils.parseStatusResponse(this, expenditureResult);
                String statusText = expenditureResponseObject.getKey();
                if (statusText.equalsIgnoreCase("success")) {
                    String result = (String) expenditureResponseObject.getValue();
                    if (!TextUtils.isEmpty(result)) {
                        Gson classesParser = new Gson();

                        // Gson maps the JSON array onto ApprovalRecord objects; a null parse is
                        // skipped by the check below.
                        ApprovalRecord[] records = classesParser.fromJson(result, ApprovalRecord[].class);
                        if (records != null && records.length > 0) {
                            statementItems.addAll(Arrays.asList(records));

                        }
                    }
                }
                updateTotals();

            } catch (Exception myError) {
                DebugLog.logInfo("Get Account Statement Response exception", myError.getMessage());
                showError(myError.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Get Account Statement Response error", "" + error);
            AppUtils.dismissLoadingDialog();
            // ErrorMessages turns the Volley error into the dialog text.
            showError(ErrorMessages.getErrorMessage(error, SaAccountStatementsView.this));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Must run before the request is built, since the request needs config and the callback
     * appends to statementItems.
     */
    private void initData() {
        config = ApiEndpoints.getInstance(this);
        statementItems = new ArrayList<>();
    }

    /**
     * This activity is the dialog's listener, and its onOkClicked finishes the screen.
     */
    private void showError(String m) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, m, this);
        }
    }


    /**
     * For example, records of 100 at status 0, 250 at status 1 and 50 at status 2 show Rs 250
     * approved, Rs 100 pending and Rs 50 rejected, summed as ints.
     */
    private void updateTotals() {
        if (!statementItems.isEmpty()) {
            int approvedTotal = 0;
            int pendingTotal = 0;
            int rejectedTotal = 0;
            // Status 0 is pending, 1 is approved, anything else is rejected.
            for (ApprovalRecord record : statementItems) {
                if (record.getIsApproved() == 0) {
                    pendingTotal = pendingTotal+record.getAmount();
                } else {
                    int isApproved = record.getIsApproved();
                    int amount = record.getAmount();
                    if (isApproved == 1) {
                        approvedTotal = approvedTotal + amount;
                    } else {
                        rejectedTotal = rejectedTotal + amount;
                    }

                }
            }
            // Each total is shown as "Rs " followed by the integer sum, with no number formatting.
            mApprovedAmountField.setText("Rs " + approvedTotal);
            mPendingAmountField.setText("Rs " + pendingTotal);
            mRejectedAmountField.setText("Rs " + rejectedTotal);
        } else {
            // With no records, the three fields keep their layout text.
            showError(getString(R.string.no_information_available));
        }

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Required by LoadListener; this screen does not use it.
     */
    @Override
    public void onResult(Object value) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_account_statements_view);
        DebugLog.logInfo("Activity", "SaAccountStatementsView");
        // Binding comes before any response can write to the amount fields.
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            fromDate = extras.getString("FromDate");
            toDate = extras.getString("ToDate");
            // The date strings are sent unchanged as From and To.
            selectedExpenditure = extras.getInt("SelectedExpenditure");
        }
        initData();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray requestArray = new JSONArray();
            JSONObject mainObject = new JSONObject();
            try {
                mainObject.put("Mode", 16);
                mainObject.put("UserType", 1);
                mainObject.put("UCODE", organizationCode);
                mainObject.put("From", fromDate);
                mainObject.put("To", toDate);
                // ItemNo is added only for a real item choice, so a value of -1 sends no item
                // filter.
                if (selectedExpenditure != -1) {
                    mainObject.put("ItemNo", selectedExpenditure);
                }
                requestArray.put(mainObject);
                Map<String, String> itemsMap = new HashMap<>();
                // The parameters go under the single PCM key as a one-element array, the same
                // shape as the expenditure items request.
                itemsMap.put("PCM", requestArray.toString());
                // The map's key=value text form is parsed leniently by JSONObject.
                JSONObject requestObject = new JSONObject(itemsMap.toString());
                requestStatement(requestObject);
            } catch (Exception myError) {
                // A failure while building the JSON shows its message in the closing dialog, and
                // nothing is sent.
                showError(myError.getMessage());
            }


        } else {
            showError(getString(R.string.internet_fail));
        }
    }
}
