/*
 * Loads an organization's fee totals per class with one POST made during onCreate and shows them
 * sorted in a ListView. The organization code comes from the intent extras and is sent as OCODE.
 * The adapter reports a tapped class name back through onResult, which opens a student-wise report
 * dialog for that class. An empty or failed load shows an OK dialog whose onOkClicked closes the
 * screen, while a transport error shows only an alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.TitleComparator;
import com.britera.sucworld.models.FeePayment;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.FeesDetailsAdapter;
import com.britera.sucworld.views.customui.dialogs.FeesClassStudentWiseReportsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesClassWiseReportsView extends Activity implements LoadListener {
    /**
     * Created in setUpViews and filled once by the fee response; showFees sorts it in place before
     * binding.
     */
    private List<FeePayment> feeList;
    private ListView listView;
    private FeesDetailsAdapter feesAdapter;
    private ApiEndpoints serverUrls;
    /**
     * Taken from the OrganizationCode extra; sent as OCODE and passed to every student-wise
     * dialog.
     */
    private String organizationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_class_wise_reports_view);
        DebugLog.logInfo("Activity", "SaFeesClassWiseReportsView");
        // Must run before the request, because it creates feeList and serverUrls, which the
        // response handler and sendFeesRequest use.
        setUpViews();
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            organizationCode = mExtras.getString("OrganizationCode");
        }
        String error;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray array = new JSONArray();
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("OCODE", organizationCode);
                jsonObj.put("MODE", 1);
                array.put(jsonObj);
                Map<String, String> map = new HashMap<String, String>();
                map.put("OrganizationFees", array.toString());
                // For code O1 the map prints as {OrganizationFees=[{"OCODE":"O1","MODE":1}]},
                // which org.json parses into an object holding that one-element array under
                // OrganizationFees.
                JSONObject jsonObject = new JSONObject(map.toString());
                sendFeesRequest(jsonObject);
            } catch (Exception e) {
                // A build failure is only printed, so neither the request nor any dialog appears.
                e.printStackTrace();
            }
        } else {
            error = getString(R.string.internet_fail);
            showErrorDialog(error);
        }
    }

    private void closeScreen() {
        finish();
    }

    private void sendFeesRequest(JSONObject jObj) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get school fees details url ", serverUrls.totalOrgFeesDetailsUrl);
        DebugLog.logInfo("get school fees details request ", jObj.toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, serverUrls.totalOrgFeesDetailsUrl, jObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            // Parsing json object response
                            // response will be a json object
                            DebugLog.logInfo("get school fees details Response ", response.toString());
                            String result = response.getString("GetTotalOrganizationFeesDetailsResult");
                            if (!TextUtils.isEmpty(result)) {
                                Gson jsonParser = new Gson();
                                FeePayment[] reportsArray = jsonParser.fromJson(result,
                                        FeePayment[].class);
                                // Each parsed entry is appended without filtering; an empty result
                                // or a null array adds nothing.
                                if (reportsArray != null && reportsArray.length > 0) {
                                    for (int i = 0; i < reportsArray.length; i++) {
                                        feeList.add(reportsArray[i]);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("get school fees details exception", e.getMessage());
                            e.printStackTrace();
                        }
                        // Runs after the try even when parsing failed, so an empty list ends in
                        // the no-classes dialog and the screen closes on OK.
                        showFees();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get school fees details error", error.getMessage() + "");
                AppUtils.dismissLoadingDialog();
                // No listener is passed here, so the screen stays open after a transport error.
                DialogUtils.showAlert(SaFeesClassWiseReportsView.this,
                        getString(R.string.webservice_error_found));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void showStudentReportDialog(String className) {
        FeesClassStudentWiseReportsDialog reportDialog =
                FeesClassStudentWiseReportsDialog.newInstance(organizationCode, className);
        reportDialog.show(getFragmentManager().beginTransaction(), "Student wise Reports");
    }

    private void setUpViews() {
        listView = (ListView) findViewById(R.id.list_view);
        feeList = new ArrayList<FeePayment>();
        serverUrls = ApiEndpoints.getInstance(this);
    }

    private void showFees() {
        if (feeList != null && feeList.size() > 0) {
            // Sorted with TitleComparator before the adapter is built, so list positions follow
            // the sorted order.
            Collections.sort(feeList, new TitleComparator());
            feesAdapter = new FeesDetailsAdapter(this, feeList);
            // With this activity as listener, a class name the adapter reports arrives in
            // onResult.
            feesAdapter.setListener(this);
            listView.setAdapter(feesAdapter);
        } else {
            showErrorDialog(getString(R.string.no_classes_found));
        }
    }

    private void showErrorDialog(String message) {
        // Passes this activity as LoadListener, whose onOkClicked closes the screen.
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
        // Non-String results are ignored; an empty class name opens no dialog and instead asks the
        // user to create classes first.
        if (result instanceof String) {
            String className = (String) result;
            if (!TextUtils.isEmpty(className)) {
                showStudentReportDialog(className);
            } else {
                DialogUtils.showAlert(this, getString(R.string.please_create_classes_first));
            }
        }
    }
}
