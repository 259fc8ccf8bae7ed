/*
 * Shows the finance department a list of payments waiting for approval and removes each one once
 * its details screen reports it handled. onCreate binds the list view and loads the endpoint
 * configuration. If a network is available, it sends a GET whose response holds the payments as
 * JSON text. Gson turns that text into BillRecord objects, which are copied into paymentsList and
 * shown through a PaymentApprovalAdapter. Tapping a row stores that record in selectedPayment and
 * opens the details screen for a result under request code 0. When that screen returns OK with a
 * bill number, the matching row is dropped from the shared list and the adapter is refreshed. A
 * non-cancelable progress dialog covers the request and is dismissed in both the success and error
 * callbacks.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.BillRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.PaymentApprovalAdapter;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FinDeptPaymentsApprovalsView extends Activity {
    private ListView approvalsListView;
    private PaymentApprovalAdapter adapter;

    private ApiEndpoints config;
    private Dialog progressDialog;

    /**
     * Created only by showPayments, and the same list object is handed to the adapter, so removals
     * made here appear after notifyDataSetChanged.
     */
    private List<BillRecord> paymentsList;
    /**
     * Set by the row click just before openDetails sends it as the "SelectedApprovalPayment"
     * extra.
     */
    private BillRecord selectedPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_dept_payment_approvals_view);
        DebugLog.logInfo("Activity", "FinDeptPaymentsApprovalsView");

        // Must run before fetchApprovals, which reads config, and before any click, which reads
        // approvalsListView's listener setup.
        initViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchApprovals();
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one openDetails uses for the details screen; other codes are
        // ignored.
        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (null != bundle) {
                        String billNumber = bundle.getString("SelectedBillNumber");

                        // Bill numbers are compared ignoring case, and the loop stops at the first
                        // match, so only one row is removed even if numbers repeat; removing by
                        // index is sound only because of that break.
                        for (int i = 0; i < paymentsList.size(); i++) {
                            BillRecord record = paymentsList.get(i);
                            if (record.getBillNo().equalsIgnoreCase(billNumber)) {
                                paymentsList.remove(i);
                                break;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void fetchApprovals() {
        showProgress(0);

        DebugLog.logInfo("get payment approvals list url : ", config.paymentDetailsApprovalUrl);

        JsonObjectRequest request = new JsonObjectRequest(0 /* GET */, config.paymentDetailsApprovalUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgress(0);
                try {
                    DebugLog.logInfo("get payment approvals list response : ", response.toString());

                    // The result field carries the array as a JSON string rather than a nested
                    // array, so it is read as text and handed to Gson separately; a missing key
                    // throws JSONException and falls into the catch below.
                    String objString = response.getString("GetPaymentDetailsForApprovalResult");

                    BillRecord[] approvals = new Gson().fromJson(objString, BillRecord[].class);

                    // Gson yields null for empty text, which gets the generic retry message, while
                    // a parsed but empty array gets the "No Payments Found" alert instead.
                    if (approvals != null) {
                        if (approvals.length > 0) {
                            showPayments(approvals);
                        } else {
                            DialogUtils.showAlert(FinDeptPaymentsApprovalsView.this, "No Payments Found");
                        }
                    } else {
                        DialogUtils.showAlert(FinDeptPaymentsApprovalsView.this, getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(FinDeptPaymentsApprovalsView.this, getString(R.string.please_try_after_some_time));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress(0);
                NetworkResponse response = error.networkResponse;
                // A response with a body means the server answered, so its HTTP status code is
                // shown, for example "errorMessage : 500"; timeouts and lost connections have no
                // response and get the generic message.
                if (response != null && response.data != null) {
                    String errorMessage = "errorMessage : " + response.statusCode;
                    DialogUtils.showAlert(FinDeptPaymentsApprovalsView.this, errorMessage);
                } else {
                    DialogUtils.showAlert(FinDeptPaymentsApprovalsView.this, getString(R.string.please_try_after_some_time));
                }
            }
        });

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {
        approvalsListView = (ListView) findViewById(R.id.approvals_list_view);
        approvalsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View titleView, int position, long resId) {
                // The position indexes paymentsList directly, which works because the adapter was
                // built over that same list in the same order.
                selectedPayment = paymentsList.get(position);
                openDetails();
            }
        });

        config = ApiEndpoints.getInstance(this);
    }

    private void openDetails() {
        Intent intent = new Intent(FinDeptPaymentsApprovalsView.this, FinDeptPaymentsApprovalsDetailsInfoView.class);
        intent.putExtra("SelectedApprovalPayment", selectedPayment);
        startActivityForResult(intent, 0);
    }

    private void showPayments(BillRecord[] list) {
        // Each load builds a fresh list and a fresh adapter, replacing whatever was shown before.
        paymentsList = new ArrayList<>(list.length);

        for (int i = 0; i < list.length; i++) {
            BillRecord record = list[i];
            paymentsList.add(record);
        }

        adapter = new PaymentApprovalAdapter(FinDeptPaymentsApprovalsView.this, paymentsList);
        approvalsListView.setAdapter(adapter);
    }

    private void showProgress(int mode) {
        // Only mode 0 does anything, and every call in this class passes 0.
        if (mode == 0) {
            progressDialog = DialogUtils.createProgressDialog(FinDeptPaymentsApprovalsView.this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgress(int mode) {
        if (mode == 0) {
            // The null and isShowing checks let the callbacks dismiss safely even if the dialog
            // was never created or is already gone.
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    }
}
