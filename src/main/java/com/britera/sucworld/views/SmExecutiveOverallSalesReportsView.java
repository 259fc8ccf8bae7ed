/*
 * Lets the user pick an executive for the overall sales report. onCreate binds views and reads the
 * login id, then loadExecutivesIfEmpty posts that id as UCODE inside a LoginExec array. The
 * response handler parses the result itself and replaces executives with a sorted list. Tapping
 * the name field opens a list dialog over executives; a pick fills selectedExecutiveId and the
 * label. The submit button checks that id before starting SalesExeOverallSalesReportView.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.NameIgnoreCaseComparator;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ExecutiveSelectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the executives for the logged-in executive once and lets the user pick one from a dialog.
 * It then opens the overall sales report with the picked code passed as "ExecutiveID". Errors
 * only show alerts, and the screen stays open.
 */
public class SmExecutiveOverallSalesReportsView extends Activity implements View.OnClickListener {
    private TextView executiveNameView;
    private Button submitButton;
    /**
     * Reassigned each time the picker dialog is built, pointing at that dialog's list.
     */
    private ListView executiveListView;
    /**
     * selectedExecutiveId is set only by a pick in the dialog and stays null until then;
     * loginExecutiveId is the ExecutiveID extra, sent as UCODE.
     */
    private String selectedExecutiveId, loginExecutiveId;
    /**
     * Starts as an empty list from bindViews; a successful load replaces it with a new sorted list
     * rather than filling the old one.
     */
    private List<NamedCode> executives;
    private ApiEndpoints appConfig;

    private void showExecutiveDialog() {
        // A new dialog and adapter are built on every open, so each shows the executives list as
        // it stands at that moment.
        final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = LayoutInflater.from(this).inflate(R.layout.custom_list_view, null, false);
        dialog.setContentView(view);
        executiveListView = (ListView) view.findViewById(R.id.custom_list_view);
        ExecutiveSelectionAdapter serviceVenderAdapter = new ExecutiveSelectionAdapter(this, this.executives);
        executiveListView.setAdapter(serviceVenderAdapter);
        executiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into executives, since the adapter is built over the same
                // list with no extra rows.
                NamedCode selectedExecutive = executives.get(position);
                selectedExecutiveId = selectedExecutive.getUniqueCode();
                executiveNameView.setText(selectedExecutive.getName());
                dialog.dismiss();
            }

        });

        dialog.show();

    }

    private void loadExecutivesIfEmpty() {
        // An empty list is the only sign that nothing has loaded yet; a non-empty list skips the
        // request.
        if (executives.size() == 0) {
            String message;
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONArray array = new JSONArray();
                JSONObject executiveJson = new JSONObject();
                try {
                    executiveJson.put("UCODE", loginExecutiveId);
                    array.put(executiveJson);
                    Map<String, String> params = new HashMap<>();
                    params.put("LoginExec", array.toString());
                    // The request body is built from the map's text form, with LoginExec as its
                    // only key.
                    JSONObject json = new JSONObject(params.toString());
                    requestExecutives(json);
                } catch (Exception e) {
                    // If building the body fails, only the stack trace is printed: no alert is
                    // shown and no request is sent.
                    e.printStackTrace();
                }
            } else {
                message = getString(R.string.internet_fail);
                DialogUtils.showAlert(this, message);
            }
        }

    }

    private void requestExecutives(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get executives list request url ", appConfig.salesExecutiveUrl);
        DebugLog.logInfo("get executives list request ", params.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appConfig.salesExecutiveUrl, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        String message;
                        try {
                            DebugLog.logInfo("get executives list Response ", response.toString());
                            // The result field is a string holding JSON, so it is parsed a second
                            // time. Only the first element is read, shaped as {"STATUS": ...,
                            // "VALUE": ...}, and on success VALUE is itself a JSON array string
                            // for Gson.
                            String jsonObjectString = response.getString("GetSalesExecutiveResult");
                            if (!TextUtils.isEmpty(jsonObjectString)) {
                                JSONArray jsonArray = new JSONArray(jsonObjectString);
                                // An empty outer array matches no branch, so no alert appears and
                                // executives stays empty.
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String status = jsonObject.getString("STATUS");
                                    if (!TextUtils.isEmpty(status)) {
                                        String value = jsonObject.getString("VALUE");
                                        if (!TextUtils.isEmpty(value)) {
                                            // Checked after the VALUE test, so a non-success
                                            // status with an empty VALUE gets the generic web
                                            // service error, while a non-empty VALUE is shown to
                                            // the user as it is.
                                            if (status.equalsIgnoreCase("success")) {
                                                NamedCode[] arrayList = new Gson().fromJson(value, NamedCode[].class);
                                                if (arrayList != null) {
                                                    if (arrayList.length > 0) {
                                                        // Replaces the list with one sized to the result
                                                        // (three entries from Gson give a three-item list),
                                                        // then sorts it by NameIgnoreCaseComparator.
                                                        executives = new ArrayList<>(arrayList.length);
                                                        for (int i = 0; i < arrayList.length; i++) {
                                                            executives.add(arrayList[i]);
                                                        }
                                                        Collections.sort(executives, new NameIgnoreCaseComparator());
                                                    } else {
                                                        // Success with an empty array is reported as a
                                                        // retry-later message rather than opening an empty
                                                        // picker.
                                                        message = getString(R.string.please_try_after_some_time);
                                                        DialogUtils.showAlert(SmExecutiveOverallSalesReportsView.this, message);
                                                    }
                                                } else {
                                                    message = getString(R.string.please_try_after_some_time);
                                                    DialogUtils.showAlert(SmExecutiveOverallSalesReportsView.this, message);
                                                }
                                            } else {
                                                DialogUtils.showAlert(SmExecutiveOverallSalesReportsView.this, value);
                                            }
                                        } else {
                                            message = getString(R.string.webservice_error_found);
                                            DialogUtils.showAlert(SmExecutiveOverallSalesReportsView.this, message);

                                        }
                                    } else {
                                        message = getString(R.string.webservice_error_found);
                                        DialogUtils.showAlert(SmExecutiveOverallSalesReportsView.this, message);
                                    }
                                }
                            } else {
                                message = getString(R.string.webservice_error_found);
                                DialogUtils.showAlert(SmExecutiveOverallSalesReportsView.this, message);
                            }
                        } catch (Exception e) {
                            // Any parse failure, including a missing STATUS or VALUE key, ends
                            // here with the generic web service error.
                            DebugLog.logInfo("get executives list Response exception", e.getMessage());
                            e.printStackTrace();
                            message = getString(R.string.webservice_error_found);
                            DialogUtils.showAlert(SmExecutiveOverallSalesReportsView.this, message);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get executives list Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                String message;
                // A server reply with a body shows its HTTP status code, e.g. errorMessage:500;
                // errors without a body, such as timeouts or no connection, show the retry-later
                // text.
                if (error.networkResponse != null && error.networkResponse.data != null) {

                    message = "errorMessage:" + error.networkResponse.statusCode;
                    DialogUtils.showAlert(SmExecutiveOverallSalesReportsView.this, message);
                } else {
                    DialogUtils.showAlert(SmExecutiveOverallSalesReportsView.this, getString(R.string.please_try_after_some_time));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                // Only the JSON content type header is sent with this request.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Must run before loadExecutivesIfEmpty, because it creates the executives list and the
     * appConfig the request uses.
     */
    private void bindViews() {
        executiveNameView = (TextView) findViewById(R.id.select_executive_name_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        executiveNameView.setOnClickListener(this);
        executives = new ArrayList<NamedCode>();
        appConfig = ApiEndpoints.getInstance(this);
    }

    private void openExecutivePicker() {
        // Refuses to open while the list is empty, as before the response arrives or after a
        // failed load.
        if (executives != null && executives.size() > 0) {
            showExecutiveDialog();
        } else {
            DialogUtils.showAlert(this, "No Executives Available");
        }
    }

    private void openOverallStatus() {
        // TextUtils.isEmpty also covers the null value held before any pick.
        if (TextUtils.isEmpty(selectedExecutiveId)) {
            DialogUtils.showAlert(this, "Please Select Executive");
        } else {
            Intent intent = new Intent(this, SalesExeOverallSalesReportView.class);
            // The picked code is sent under ExecutiveID, the same key this screen reads its own
            // login id from.
            intent.putExtra("ExecutiveID", selectedExecutiveId);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_executive_name_field:
                openExecutivePicker();
                break;
            case R.id.submit_btn_field:
                openOverallStatus();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_select_executive_view);
        DebugLog.logInfo("Activity", "SmExecutiveOverallSalesReportsView");
        bindViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginExecutiveId = bundle.getString("ExecutiveID");
        }

        loadExecutivesIfEmpty();
    }

}
