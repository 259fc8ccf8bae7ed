/*
 * Shows the certificate programme's phase buttons and, when phase one or two is tapped, fetches
 * that phase's step list before opening the phase screen. A tap clears that phase's list, builds a
 * JSON body carrying the phase ID, and posts it through the shared Volley queue to the phases
 * endpoint; the response handler fills the list and then calls the launch method. Launching passes
 * the organization code and the list as extras, or shows a no-information alert when the list is
 * empty. initData must run in onCreate before any tap, because both lists and the endpoint config
 * are created there.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ProcessStep;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the phases of the Digital Campus Certificate Programme.
 */

public class SaDCCertificateProgrammeOneView extends AppCompatActivity {

    /**
     * Read from the launching intent's OrganizationCode extra; stays null when there are no extras
     * and is forwarded as-is to the phase screens.
     */
    String organizationCode;
    private ApiEndpoints config;
    /**
     * Filled by the phase one response handler and cleared at the start of every phase one tap, so
     * repeated taps don't pile up steps.
     */
    private List<ProcessStep> phaseOnePending;
    private List<ProcessStep> phaseTwoPending;


    /**
     * Called only after the phase one response has been handled; an empty list means the server
     * gave no steps, a non-success status, or nothing parseable.
     */
    private void launchPhaseOne() {
        if (!phaseOnePending.isEmpty()) {
            Intent phase = new Intent(this, SaDCCertificateProgrammePhaseOneView.class);
            phase.putExtra("OrganizationCode", organizationCode);
            // The cast relies on the list being the ArrayList made in initData; the receiving
            // screen reads it back with getSerializable under the same key.
            phase.putExtra("PendingList", (Serializable) phaseOnePending);
            startActivity(phase, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }

    private void launchPhaseTwo() {
        if (!phaseTwoPending.isEmpty()) {
            Intent phase = new Intent(this, SaDCCertificateProgrammePhaseTwoView.class);
            phase.putExtra("OrganizationCode", organizationCode);
            phase.putExtra("PendingList", (Serializable) phaseTwoPending);
            startActivity(phase, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }

    private void initData() {
        config = ApiEndpoints.getInstance(this);
        phaseOnePending = new ArrayList<>();
        phaseTwoPending = new ArrayList<>();
    }

    // get phase one pending list
    private void requestPhaseOnePending(JSONObject requestData) {
        DebugLog.logInfo("digital campus phase one pending list URL ", config.digitalCampusPhasesUrl);
        DebugLog.logInfo("digital campus phase one pending list request ", requestData.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                config.digitalCampusPhasesUrl,
                requestData,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("digital campus phase one pending list Response ", response.toString());
                        // The result field is itself a string, which parseStatusResponse turns
                        // into a key and value; only a key of success, in any case, lets the value
                        // be read as a JSON array of steps.
                        String serverResponse = response.getString("DigitalCampusPhasesResult");
                        NamedValue statusPair = CommonUtils.parseStatusResponse(this, serverResponse);
                        if (statusPair.getKey().equalsIgnoreCase("success")) {
                            String data = (String) statusPair.getValue();
                            ProcessStep[] items = new Gson().fromJson(data, ProcessStep[].class);
                            if (items != null && items.length > 0) {
                                for (ProcessStep step : items) {
                                    // Every fetched step starts with status 0 here; the phase
                                    // screen later overwrites it from its completed list.
                                    step.setStatus(0);
                                    phaseOnePending.add(step);
                                }
                            }
                        }
                        // Launch runs even when the status was not success, so that case ends in
                        // the no-information alert rather than silence.
                        launchPhaseOne();
                    } catch (Exception exception) {
                        DebugLog.logInfo("digital campus phase one pending list exception", "" + exception.getMessage());
                        showMessage(exception.getMessage());
                    }
                }, error -> {
            // Network or HTTP failures land here; the dialog is dismissed before the generic
            // webservice alert is shown.
            DebugLog.logInfo("digital campus phase one pending list error", "" + String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.webservice_error_found));
        }) {
            // Volley sends these headers with the POST, declaring the JSON body as UTF-8.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The request is queued on the application-wide queue and this method returns at once;
        // everything else happens in the callbacks above.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // get phase two pending list
    private void requestPhaseTwoPending(JSONObject requestData) {
        // Same flow as the phase one request, posting to the same URL; only the body's ID, the
        // target list and the screen launched differ.
        DebugLog.logInfo("digital campus phase two pending list URL ", config.digitalCampusPhasesUrl);
        DebugLog.logInfo("digital campus phase two pending list request ", requestData.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                config.digitalCampusPhasesUrl,
                requestData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("digital campus phase two pending list Response ", response.toString());
                            String serverResponse = response.getString("DigitalCampusPhasesResult");
                            NamedValue statusPair = CommonUtils.parseStatusResponse(SaDCCertificateProgrammeOneView.this, serverResponse);
                            if (statusPair.getKey().equalsIgnoreCase("success")) {
                                String data = (String) statusPair.getValue();
                                ProcessStep[] items = new Gson().fromJson(data, ProcessStep[].class);
                                if (items != null && items.length > 0) {
                                    for (ProcessStep step : items) {
                                        step.setStatus(0);
                                        phaseTwoPending.add(step);
                                    }
                                }
                            }
                            launchPhaseTwo();
                        } catch (Exception exception) {
                            DebugLog.logInfo("digital campus phase two pending list exception", "" + exception.getMessage());
                            showMessage(exception.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("digital campus phase two pending list error", "" + error);
                AppUtils.dismissLoadingDialog();
                showMessage(getString(R.string.webservice_error_found));
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void showMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digital_campus_programme_one_view);
        // Binding runs after setContentView so the generated binder can find the three buttons in
        // the inflated layout.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaDCCertificateProgrammeOneView");

        // get values from bundle
        Bundle data = getIntent().getExtras();
        if (data != null) {
            organizationCode = data.getString("OrganizationCode");
        }
        // initData comes after the extras are read and before any click can arrive, so the click
        // handlers always find the lists created.
        initData();
    }

    @OnClick(R.id.phase_one_btn_field)
    public void phaseOneSelected() {
        // Clearing first discards the previous fetch, since the response handler only appends to
        // this list.
        this.phaseOnePending.clear();
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject requestData = new JSONObject();
                // The body is a single object in an array with Mode 3 and ID 1; the phase two tap
                // sends the same Mode with ID 2.
                requestData.put("Mode", 3);
                requestData.put("ID", 1);
                jsonArray.put(requestData);
                Map params = new HashMap();
                params.put("DigitalCampusPhases", jsonArray.toString());
                // The map's text form is parsed back into the JSONObject that becomes the request
                // body; a parse failure is caught below.
                JSONObject jsonObject = new JSONObject(params.toString());
                requestPhaseOnePending(jsonObject);
                // Returning skips the alert below, which is reached only when building the body
                // threw or the network is down.
                return;
            } catch (Exception exception) {
                message = exception.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);
    }

    @OnClick(R.id.phase_three_btn_field)
    public void phaseThreeSelected() {
    }

    @OnClick(R.id.phase_two_btn_field)
    public void phaseTwoSelected() {
        this.phaseTwoPending.clear();
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject requestData = new JSONObject();
                requestData.put("Mode", 3);
                requestData.put("ID", 2);
                jsonArray.put(requestData);
                Map params = new HashMap();
                params.put("DigitalCampusPhases", jsonArray.toString());
                JSONObject jsonObject = new JSONObject(params.toString());
                requestPhaseTwoPending(jsonObject);
            } catch (Exception e) {
                // Here a failure while building the body is only printed, so the user sees no
                // alert, unlike the phase one tap.
                e.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }
}
