/*
 * Runs a scan-then-lookup flow. onCreate launches the ZXing scanner, and onActivityResult passes
 * the scanned text through CommonUtils.lastTenDigitsAsString to get the card number, which then
 * drives two chained POST requests. The first request resolves the card to an organisation.
 * checkOrganization lets the second, a student login lookup, go ahead only when that
 * organisation's code matches the OrganizationCode extra, ignoring case. A successful login opens
 * HomeScreenView with the LoginUser and finishes this activity. Failures up to the organisation
 * check use OK dialogs that close the screen through onOkClicked, while login-stage failures use
 * plain alerts that leave it open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.OrganisationClass;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scans a student ID card and opens the home screen for that student
 */

public class SaScanCardView extends Activity implements LoadListener {

    /**
     * Set only in onActivityResult, and sent as StudentCode in the organisation request and as
     * IDCARDNO in the login request.
     */
    private String idCardNo;
    /**
     * Null until postOrganization parses a response; checkOrganization treats null the same as a
     * failed lookup.
     */
    private OrganisationClass organization = null;
    /**
     * The code the scanned student's organisation must match. It is null without extras, and then
     * equalsIgnoreCase returns false, so every student is rejected.
     */
    private String organizationCode;
    private LoginUser studentLoginInfo;
    private ApiEndpoints apiUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_scan_card_view);
        DebugLog.logInfo("Activity", SaScanCardView.class.getSimpleName());
        Bundle bundleExtras = getIntent().getExtras();
        if (bundleExtras != null) {
            organizationCode = bundleExtras.getString("OrganizationCode");
        }

        apiUrls = ApiEndpoints.getInstance(this);

        // The scan starts at once with camera index 0 and a beep on a read, and its outcome
        // arrives in onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(SaScanCardView.this);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    private void checkOrganization() {
        String message;
        if (organization != null) {
            String orgCode = organization.getOrganisationCode();
            if (!TextUtils.isEmpty(orgCode)) {
                // Example: a returned code "abc12" against the extra "ABC12" passes and the login
                // request starts, while "XYZ9" gets the unauthorized-student message.
                if (orgCode.equalsIgnoreCase(organizationCode)) {
                    requestStudentLogin();
                    return;
                } else
                    message = getString(R.string.unauthorized_student_message);

            } else {
                message = getString(R.string.please_try_after_some_time);
            }

        } else {
            message = getString(R.string.please_try_after_some_time);
        }

        // Every non-success path ends here. showRetryMessage passes this activity as the
        // LoadListener, and onOkClicked finishes it.
        showRetryMessage(message);
    }

    private void closeView() {
        SaScanCardView.this.finish();
    }

    private void requestStudentLogin() {
        String message;
        if (NetworkUtils.isNetworkAvailable(SaScanCardView.this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                // The body is reparsed from the map's text, {Slogindetails=[{"IDCARDNO":"..."}]},
                // which org.json reads as Slogindetails mapped to a one-element array.
                jsonObject.put("IDCARDNO", idCardNo);

                jsonArray.put(jsonObject);

                Map<String, String> nameValuePair = new HashMap<>();
                nameValuePair.put("Slogindetails", jsonArray.toString());

                // Returning right after queuing means showRetryMessage below runs only for a JSON
                // exception or when there is no network.
                postStudentLogin(new JSONObject(nameValuePair.toString()));
                return;
            } catch (Exception ex) {
                message = ex.getMessage();
            }

        } else {
            message = getString(R.string.internet_fail);
        }

        showRetryMessage(message);
    }

    private void postStudentLogin(JSONObject jsonObject) {
        // The loading dialog is held by AppUtils rather than by this class, and both listeners
        // dismiss it first.
        AppUtils.showLoadingDialog(SaScanCardView.this);
        String URL = apiUrls.studentLoginDetailsUrl;
        DebugLog.logInfo("get student login details url ", URL);
        DebugLog.logInfo("get student login details request ", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get student login details Response ", response.toString());
                            // A missing result key makes getString throw; the catch shows the
                            // exception text as an alert.
                            String result = response.getString(SoapResultNames.studentLoginResult);
                            NamedValue resultObj = CommonUtils.parseStatusResponse(SaScanCardView.this, result);
                            String status = resultObj.getKey();
                            String message = (String) resultObj.getValue();

                            if (status.equalsIgnoreCase("success")) {
                                JSONArray jsonArray = new JSONArray(message);
                                if (jsonArray.length() > 0) {

                                    // Only the first row of the array becomes the LoginUser.
                                    JSONObject jsonSchool = jsonArray.getJSONObject(0);
                                    Gson gson = new Gson();
                                    studentLoginInfo = gson.fromJson(jsonSchool.toString(), LoginUser.class);
                                    // A login built from a scan is marked not to be remembered and
                                    // to allow going back, and these flags travel with the object
                                    // into HomeScreenView.
                                    studentLoginInfo.setRememberMe(false);
                                    studentLoginInfo.setBackEnabled(true);

                                    openHome();

                                } else {
                                    showErrorMessage(getString(R.string.please_try_after_some_time));
                                }

                            } else {
                                // Login-stage failures use plain alerts, so after dismissing one
                                // the user stays on this screen with no scan running.
                                showErrorMessage(message);
                            }


                        } catch (Exception ex) {
                            DebugLog.logInfo("get student login details response exception e ", ex.getMessage());
                            showErrorMessage(ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.dismissLoadingDialog();
                        String errorMessage = ErrorMessages.getErrorMessage(error, SaScanCardView.this);
                        DebugLog.logInfo("get student login details Response error : ", errorMessage);
                        showErrorMessage(errorMessage);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // A fresh header map on each call sets the JSON content type for the POST body.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private void requestOrganization() {
        String message;
        if (NetworkUtils.isNetworkAvailable(SaScanCardView.this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("StudentCode", idCardNo);
                jsonArray.put(jsonObject);

                Map<String, String> nameValuePair = new HashMap<>();
                // The card number goes under StudentCode inside the SUCCODESenapathi array,
                // reparsed from the map's text in the same way as the login body.
                nameValuePair.put("SUCCODESenapathi", jsonArray.toString());

                postOrganization(new JSONObject(nameValuePair.toString()));
                return;
            } catch (Exception ex) {
                message = ex.getMessage();
            }

        } else {
            message = getString(R.string.internet_fail);
        }

        showRetryMessage(message);
    }

    private void postOrganization(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(SaScanCardView.this);
        String URL = apiUrls.ocodeByStuCodeUrl;
        DebugLog.logInfo("get organization details url ", URL);
        DebugLog.logInfo("get organization details request ", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get organization details Response ", response.toString());
                            String result = response.getString("GetOcodeByStuCodeResult");
                            NamedValue resultObj = CommonUtils.parseStatusResponse(SaScanCardView.this, result);
                            String status = resultObj.getKey();
                            String message = (String) resultObj.getValue();

                            if (status.equalsIgnoreCase("success")) {
                                JSONArray jsonArray = new JSONArray(message);
                                if (jsonArray.length() > 0) {

                                    JSONObject jsonSchool = jsonArray.getJSONObject(0);
                                    Gson gson = new Gson();
                                    // The first row is parsed into the organization field, and
                                    // checkOrganization then decides whether the login request
                                    // follows.
                                    organization = gson.fromJson(jsonSchool.toString(), OrganisationClass.class);
                                    checkOrganization();

                                } else {
                                    showRetryMessage(getString(R.string.please_try_after_some_time));
                                }

                            } else {
                                // Non-success statuses show the server's message in an OK dialog
                                // that closes the screen.
                                showRetryMessage(message);
                            }


                        } catch (Exception ex) {
                            DebugLog.logInfo("get organization details response exception e ", ex.getMessage());
                            showRetryMessage(ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.dismissLoadingDialog();
                        String errorMessage = ErrorMessages.getErrorMessage(error, SaScanCardView.this);
                        DebugLog.logInfo("organization details Response error : ", errorMessage);
                        showRetryMessage(errorMessage);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void openHome() {


        Intent home = new Intent(SaScanCardView.this, HomeScreenView.class);
        home.putExtra("LoginInfo", studentLoginInfo);
        startActivity(home);
        // Finishing after startActivity removes the scanner from the back stack, so Back on the
        // home screen does not return here.
        finish();
    }

    private void showRetryMessage(String message) {
        if (!SaScanCardView.this.isFinishing())
            DialogUtils.showOkDialog(SaScanCardView.this, message, this);
    }

    private void showErrorMessage(String message) {
        if (!SaScanCardView.this.isFinishing())
            DialogUtils.showAlert(SaScanCardView.this, message);
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner request;
        // those are passed to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            //we have a result
            if (scanResult.getContents() == null) {
                // Null contents means the scan was cancelled, so the activity closes without any
                // request.
                onBackPressed();
            } else {
                String contents = scanResult.getContents();

                idCardNo = (CommonUtils.lastTenDigitsAsString(contents));

                requestOrganization();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
