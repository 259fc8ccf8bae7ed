/*
 * Shows an executive's withdrawal summary and a dated list of the transfers behind it. onCreate
 * reads the "ExecutiveID" extra, runs setupViews so that the endpoint holder and the detail list
 * exist before any request needs them, and posts a Mode 8 request. Its success callback stores the
 * first returned record in withdrawalSummary and calls populateSummary, which fills the four
 * figures and then posts a Mode 9 request whose records are appended to feeDetails. Tapping the
 * details button renders whatever feeDetails holds at that moment, so the list in the dialog
 * depends on the second request having completed.
 */
package com.britera.sucworld.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.TimestampComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TransferRecord;
import com.britera.sucworld.models.TransferRecord2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeWithDrawlsView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.total_schools_registered_field)
    TextView mTotalSchoolsRegisteredField;
    @BindView(R.id.with_drawal_eligibility_field)
    TextView mWithDrawlEligibilityField;
    @BindView(R.id.with_drawal_amount_field)
    TextView mWithDrawnAmountField;
    @BindView(R.id.with_drawal_limit_field)
    TextView mWithDrawlLimitField;
    @BindView(R.id.with_drawl_amount_details_btn_field)
    Button mWithDrawlAmountDetailsBtnField;
    /**
     * Endpoint holder; both requests post to its executiveTransactionUrl and differ only in the
     * Mode they send.
     */
    private ApiEndpoints sessionManager;
    /**
     * Sent as ECode in both requests; it stays null when the intent has no extras or lacks the
     * key, and JSONObject.put with a null value removes the key, so the request then carries no
     * ECode.
     */
    private String executiveCode;
    /**
     * Filled only by fetchFeeDetails and read only by showFeeDetailsDialog.
     */
    private List<TransferRecord> feeDetails;

    /**
     * Only showErrorDialog hands this activity to DialogUtils as the listener. Summary failures
     * therefore lead here, while detail failures reported through showAlert do not.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    //Api call to get the withdrawn amount summary
    private void fetchWithdrawalSummary(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(SalesExeWithDrawlsView.this);
        DebugLog.logInfo("get with drawn amount url : ", sessionManager.executiveTransactionUrl);
        DebugLog.logInfo("get with drawn amount request : ", jsonObject.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.executiveTransactionUrl,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get with drawn amount response : ", response.toString());
                    String result = response.optString("ExecutiveTransactionResult");
                    NamedValue namedValue = CommonUtils.parseStatusResponse(SalesExeWithDrawlsView.this, result);
                    String status = namedValue.getKey();
                    // A non-success status, an empty payload and an empty array all end in the
                    // same try-later dialog.
                    if (status.equalsIgnoreCase("success")) {
                        String jsonUserResponse = (String) namedValue.getValue();
                        if (!TextUtils.isEmpty(jsonUserResponse)) {
                            // The payload is JSON array text; only its first element is used and
                            // any further elements are ignored.
                            JSONArray jsonArray = new JSONArray(jsonUserResponse);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                Gson gson = new Gson();
                                // Assigns the field declared further down, which populateSummary
                                // reads next.
                                withdrawalSummary = gson.fromJson(jsonObject.toString(), TransferRecord2.class);
                                populateSummary();
                            } else {
                                showErrorDialog(getString(R.string.please_try_after_some_time));
                            }
                        } else {
                            showErrorDialog(getString(R.string.please_try_after_some_time));
                        }
                    } else {
                        showErrorDialog(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    //catch Invalid Json Response Error
                    showErrorDialog(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMsg = ErrorMessages.getErrorMessage(error, SalesExeWithDrawlsView.this);
                DebugLog.logInfo("get with drawn amount error", errorMsg);
                showErrorDialog(errorMsg);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    //Api call to get With drawn Amount details
    private void fetchFeeDetails(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(SalesExeWithDrawlsView.this);
        DebugLog.logInfo("get with drawn amount details url : ", sessionManager.executiveTransactionUrl);
        DebugLog.logInfo("get with drawn amount details request : ", jsonObject.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.executiveTransactionUrl,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Here the dismissal sits inside the try and the catch repeats it, so the loading
                // dialog is dismissed on the exception path as well.
                try {
                    AppUtils.dismissLoadingDialog();
                    DebugLog.logInfo("get with drawn amount details response : ", response.toString());
                    String result = response.optString("ExecutiveTransactionResult");
                    NamedValue namedValue = CommonUtils.parseStatusResponse(SalesExeWithDrawlsView.this, result);
                    String status = namedValue.getKey();
                    // A success status whose payload parses to null or to an empty array adds
                    // nothing and shows no message, so the details dialog later has nothing to
                    // show.
                    if (status.equalsIgnoreCase("success")) {
                        String jsonUserResponse = (String) namedValue.getValue();
                        Gson gson = new Gson();
                        TransferRecord[] details = gson.fromJson(jsonUserResponse, TransferRecord[].class);
                        if (details != null && details.length > 0) {
                            for (TransferRecord f : details) {
                                // createdOn is derived from the raw date string with
                                // parseAbsoluteLong before the record is stored; the dialog later
                                // sorts these records with TimestampComparator.
                                f.setCreatedOn(CommonUtils.parseAbsoluteLong(f.getCreatedDate()));
                                feeDetails.add(f);
                            }
                        }
                    } else {
                        // A failure here leaves the summary figures already filled in on screen.
                        showAlert(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    //catch Invalid Json Response Error
                    AppUtils.dismissLoadingDialog();
                    showAlert(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get with drawn amount details error", error + "");
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, SalesExeWithDrawlsView.this);
                showAlert(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Builds the Mode 9 body in the same shape as the Mode 8 body in onCreate; a missing network
     * or a failure while building it is reported through showAlert.
     */
    private void requestFeeDetails() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("ECode", executiveCode);
                jsonObject.put("Mode", 9);
                jsonArray.put(jsonObject);
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("ExecutiveTransaction", jsonArray.toString());
                // As in onCreate, text like {ExecutiveTransaction=[{"ECode":...,"Mode":9}]} is
                // parsed back into an object, so the array travels nested in the body.
                JSONObject jsonObj = new JSONObject(postParam.toString());
                fetchFeeDetails(jsonObj);
            } catch (Exception e) {
                showAlert(e.getMessage());
            }
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    /**
     * Must run before either request, because both fetch methods read sessionManager and the
     * detail callback appends to feeDetails.
     */
    private void setupViews() {
        sessionManager = ApiEndpoints.getInstance(this);
        feeDetails = new ArrayList<>();
        // A tap while feeDetails is still empty shows nothing; see showFeeDetailsDialog.
        mWithDrawlAmountDetailsBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeeDetailsDialog();
            }
        });
    }

    /**
     * Skipped while the activity is finishing, so late callbacks do not open dialogs on a closing
     * screen.
     */
    private void showErrorDialog(String msg) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SalesExeWithDrawlsView.this, msg, SalesExeWithDrawlsView.this);
        }
    }

    private void showAlert(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(SalesExeWithDrawlsView.this, msg);
        }
    }

    /**
     * Set only by the summary callback; populateSummary checks it for null and shows the
     * no-information dialog in that case.
     */
    private TransferRecord2 withdrawalSummary;
    /**
     * The transferred amount as text, shown as the dialog total; it is not recomputed from the
     * listed transfers.
     */
    private String totalAmount;

    private void populateSummary() {
        if (withdrawalSummary != null) {
            int count = withdrawalSummary.getCount();
            mTotalSchoolsRegisteredField.setText(String.valueOf(count));
            // Eligibility is 1000 per registered school: with a count of 3 and 1200 transferred,
            // the fields show 3000, 1200 and a limit of 1800; the limit turns negative when the
            // transferred amount exceeds count times 1000.
            int eligibility = count * 1000;
            int later = withdrawalSummary.getAmtTransfered();
            mWithDrawlEligibilityField.setText(String.valueOf(eligibility));
            mWithDrawnAmountField.setText(String.valueOf(later));
            mWithDrawlLimitField.setText(String.valueOf(eligibility - later));
            totalAmount = String.valueOf(later);
            // The button is enabled only for a positive transferred amount, but the details are
            // requested in either case.
            if (later > 0) {
                enableView(mWithDrawlAmountDetailsBtnField);
            }
            requestFeeDetails();
        } else {
            showErrorDialog(getString(R.string.no_information_available));
        }
    }

    private void enableView(View view) {
        AppUtils.enableView(view);
    }

    /**
     * Builds a fresh dialog on each tap, with one inflated row per record showing the date from
     * formatJsonDateDmy and the amount prefixed with "Rs ", followed by the stored total.
     */
    private void showFeeDetailsDialog() {
        // With no records nothing is shown at all, not even an empty dialog.
        if (!feeDetails.isEmpty()) {
            // Sorts the shared list in place on every opening, so repeated taps show the same
            // order.
            Collections.sort(feeDetails, new TimestampComparator());
            final Dialog dialog = new Dialog(this, R.style.DialogFragmentStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.sa_fees_collection_total_fees_details_view,
                    null, false);
            TextView title = (TextView) view.findViewById(R.id.title_text_field);
            title.setText("Total Amount");
            LinearLayout feesDetailsList = (LinearLayout) view.findViewById(R.id.add_more_fees_types_layout_field);
            for (TransferRecord f : feeDetails) {
                View feesDet = LayoutInflater.from(this).inflate(R.layout.sa_fees_collection_total_fees_details_list_items,
                        null, false);
                TextView feesTypeName = (TextView) feesDet.findViewById(R.id.fees_type_name_field);
                TextView feesTypeAmount = (TextView) feesDet.findViewById(R.id.fees_type_amount_field);
                String date = CommonUtils.formatJsonDateDmy(f.getCreatedDate());
                feesTypeName.setText(date);
                feesTypeAmount.setText("Rs " + f.getAmountTransferred());
                feesDetailsList.addView(feesDet);
            }
            TextView mTotalAmount = (TextView) view.findViewById(R.id.total_fees_amount_field);
            // The footer shows totalAmount from the summary rather than a sum of the rows, so the
            // two can differ when the rows do not add up to it.
            mTotalAmount.setText("Rs " + totalAmount);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    @Override
    public void onResult(Object arg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exe_with_drawls_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SalesExeWithDrawlsView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveCode = extras.getString("ExecutiveID");
        }
        setupViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("ECode", executiveCode);
                // Mode 8 is the summary request; its response is parsed as a single
                // TransferRecord2 in fetchWithdrawalSummary.
                jsonObject.put("Mode", 8);
                jsonArray.put(jsonObject);
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("ExecutiveTransaction", jsonArray.toString());
                JSONObject jsonObj = new JSONObject(postParam.toString());
                fetchWithdrawalSummary(jsonObj);
            } catch (Exception e) {
                showErrorDialog(e.getMessage());
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }

    }
}
