/*
 * Fetches one organization's payment records from the server and lists them, or shows an OK dialog
 * when nothing comes back. onCreate reads the OrganizationCode extra and appends it to the school
 * payment-details endpoint; if the network is up, loadPaymentDetails queues a Volley GET. The
 * success listener parses the result string with Gson as an array of BillRecord into the shared
 * payments list. It then calls showPayments, which either binds the adapter or shows a message.
 * Every message dialog names this activity as its listener, so its OK closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.BillRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SaPaymentDetailsAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SaPaymentDetailsListView extends Activity implements
        LoadListener {
    private ApiEndpoints urls;
    /**
     * Created empty in initViews, appended to by the response listener and read by showPayments,
     * so it must exist before the request is queued.
     */
    private List<BillRecord> payments;
    private ListView paymentsListView;
    private String organizationCode;
    private String url;

    private void closeActivity() {
        finish();
    }

    private void loadPaymentDetails() {
        // The success listener and the error listener both dismiss this dialog first, so either
        // outcome clears it.
        AppUtils.showLoadingDialog(this);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get classes list response ", response.toString());
                    // getString throws a JSONException when the key is absent, and the catch below
                    // turns that into a message dialog.
                    String responseString = response
                            .getString("GetPAYMENTDETAILSSchoolResult");
                    // An empty result skips parsing and leaves payments empty, so showPayments
                    // falls through to the no-information dialog.
                    if (!TextUtils.isEmpty(responseString)) {
                        BillRecord[] baseAmounts = new Gson().fromJson(
                                responseString, BillRecord[].class);
                        if (baseAmounts != null && baseAmounts.length > 0) {
                            for (int i = 0; i < baseAmounts.length; i++) {
                                payments.add(baseAmounts[i]);
                            }
                        }
                    }
                    // Runs even when nothing was parsed, because that empty case is how the user
                    // reaches the no-information message.
                    showPayments();
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(e.getMessage());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                // Every Volley failure, whatever its cause, shows the same no-information text.
                showMessage(getString(R.string.no_information_available));
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, responseListener, errorListener);
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initViews() {
        payments = new ArrayList<>();
        paymentsListView = (ListView) findViewById(R.id.payments_list_view);
        urls = ApiEndpoints.getInstance(this);
    }

    private void showPayments() {
        if (payments.size() > 0) {
            SaPaymentDetailsAdapter adapter = new SaPaymentDetailsAdapter(this, payments);
            paymentsListView.setAdapter(adapter);
        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }

    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, SaPaymentDetailsListView.this);
    }

    @Override
    public void onResult(Object value) {
    }

    @Override
    public void onOkClicked() {
        // showMessage passes this activity as the dialog's listener. A call to onOkClicked finishes
        // the screen instead of leaving it empty.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_payment_details_list_view);
        DebugLog.logInfo("Activity", "SaPaymentDetailsListView");
        // Must come before url is built, because urls is only assigned inside initViews.
        initViews();
        Bundle parameters = getIntent().getExtras();
        if (parameters != null) {
            organizationCode = parameters.getString("OrganizationCode");
        }
        // When the extra is missing, organizationCode stays null and Java string concatenation
        // appends the text null to the endpoint.
        url = urls.schoolPaymentDetailsUrl + organizationCode;
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadPaymentDetails();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }
}
