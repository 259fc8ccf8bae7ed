/*
 * Requests a one-time password for the fees report and, when the server returns one, opens the SMS
 * verification screen with it. onCreate reads the OrganizationCode extra, then setupViews wires
 * the Verify button and loads the endpoint holder. A click checks connectivity and builds the MOTP
 * body in onVerifyClicked. requestAuthentication posts that body through the shared Volley queue.
 * The response either starts verification or shows an alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaTotalFeesAuthenticateView extends Activity {
    /**
     * Set in setupViews; requestAuthentication reads sendMotpUrl from it, so setupViews must run
     * before any click can reach the request.
     */
    private ApiEndpoints serverConfig;
    /**
     * Null when the launching intent had no OrganizationCode extra; it is sent to the server and
     * also passed to the next screen.
     */
    private String organizationCode;

    /**
     * The verification screen compares what the user types against the OTPSMS extra, and it
     * forwards the organization code to the reports screen.
     */
    private void startOtpVerification(String otpSms) {
		Intent intent = new Intent(SaTotalFeesAuthenticateView.this, SaTotalFeesSMSAuthenticateView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("OTPSMS", otpSms);
        startActivity(intent);
	}

    private void setupViews() {
        findViewById(R.id.verify_me_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerifyClicked();
            }
        });

        serverConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Call requestMotp WebService
     * <p/>
     * params jsonObject
     */
    private void requestAuthentication(JSONObject jsonObject) {
        // Both the success and the error listener dismiss this dialog, so every way the request
        // can end closes it.
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("Total Fees Authenticate Password url ", serverConfig.sendMotpUrl);
        DebugLog.logInfo("Total Fees Authenticate request ", jsonObject.toString());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, serverConfig.sendMotpUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    // The response carries the OTP, so its body is not logged
                    DebugLog.logInfo("Total Fees Authenticate Response ", "received");
                    // getString throws when SendMOTPResult is missing, which lands in the catch
                    // below and shows the web service error.
                    String responseOTPSMS = response.getString("SendMOTPResult");

                    // An empty result means no code was issued, so the user is asked to retry
                    // rather than sent on to verification.
                    if (!TextUtils.isEmpty(responseOTPSMS)) {
                        startOtpVerification(responseOTPSMS);
                    } else {
                        DialogUtils.showAlert(SaTotalFeesAuthenticateView.this,
                                getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("Total Fees Authenticate Response exception", e.getMessage());
                    e.printStackTrace();
                    DialogUtils.showAlert(SaTotalFeesAuthenticateView.this,
                            getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, SaTotalFeesAuthenticateView.this);
                DebugLog.logInfo("Total Fees Authenticate Response error : ", errorMessage);
                DialogUtils.showAlert(SaTotalFeesAuthenticateView.this, errorMessage);
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The request runs on the application-wide queue, and Volley calls the listeners above
        // back later on the main thread.
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    //Call the method when 'Verify' button clicks
    private void onVerifyClicked() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject request = new JSONObject();

            try {
                // If organizationCode is null, org.json's put removes the key, so the body then
                // carries only Name.
                request.put("SCHOOLCode", organizationCode);
                request.put("Name", "Fees Report");
                jsonArray.put(request);

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("MOTP", jsonArray.toString());

                // HashMap.toString gives text like {MOTP=[{"SCHOOLCode":"X","Name":"Fees
                // Report"}]}. Android's org.json accepts '=' between key and value, so MOTP is
                // sent as a nested JSON array rather than a quoted string.
                JSONObject jsonObject = new JSONObject(hashMap.toString());

                requestAuthentication(jsonObject);
            } catch (Exception e) {
                // A failure while building the body only prints the stack trace: no request is
                // sent and nothing is shown.
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this,
                    getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_total_fees_authenticate_view);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }

        DebugLog.logInfo("Activity", "SaTotalFeesAuthenticateView");

        setupViews();
    }
}
