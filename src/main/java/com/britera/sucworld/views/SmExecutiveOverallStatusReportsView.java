/*
 * Lets a user pick one executive from a list fetched from the server, then opens the overall
 * status report for that executive. onCreate wires the views, reads the caller's ExecutiveID and
 * calls loadExecutives, which posts that id as UCODE to the sales-executive endpoint. A successful
 * reply replaces the executives list and sorts it with NameIgnoreCaseComparator. Tapping the name
 * field opens a dialog over that list, and a choice there sets selectedExecutiveId and the shown
 * name. The submit button moves on only after an executive has been chosen, and it passes that
 * executive's id to SalesExeOverallStatusReportView.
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

import com.android.volley.NetworkResponse;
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
import com.britera.sucworld.views.customui.adapters.TextListAdapter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmExecutiveOverallStatusReportsView extends Activity implements View.OnClickListener {

    /**
     * Id read from the ExecutiveID extra and sent as UCODE to ask the server which executives to
     * list; it stays null when the activity starts without extras.
     */
    private String executiveId;
    private TextView executiveNameView;
    private Button submitButton;
    /**
     * Created empty in initViews and replaced only by a successful response, so it is not null
     * after onCreate; the picker dialog indexes into it by row position.
     */
    private List<NamedCode> executives;
    /**
     * Unique code of the executive picked in the dialog; it is null until a pick is made, and
     * openStatusReport checks for that before leaving.
     */
    private String selectedExecutiveId;
    private ListView executiveListView;

    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sm_select_executive_view);
        DebugLog.logInfo("Activity", "SmExecutiveOverallStatusReportsView");

        // Must run before loadExecutives, which reads the executives list and apiConfig that
        // initViews creates.
        initViews();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }

        loadExecutives();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_executive_name_field:
                openExecutivePicker();
                break;
            case R.id.submit_btn_field:
                openStatusReport();
                break;
        }
    }

    /**
     * Builds a new untitled dialog each time it opens and shows executives through
     * TextListAdapter2; the row listener reads executives at the clicked position, so the adapter
     * and the listener work from the same list.
     */
    private void showExecutivePicker() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_list_view, null, false);
        dialog.setContentView(dialogView);

        executiveListView = dialogView.findViewById(R.id.custom_list_view);

        TextListAdapter2 textListAdapter2 = new TextListAdapter2(this, executives);
        executiveListView.setAdapter(textListAdapter2);

        executiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                NamedCode executive = executives.get(position);

                // Keeps the code for submission and shows the name in the field that opened the
                // dialog, then closes the dialog.
                selectedExecutiveId = executive.getUniqueCode();
                executiveNameView.setText(executive.getName());

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The list stays empty until the server request succeeds, so a tap before then, or after a
     * failed or empty reply, shows an alert instead of an empty dialog.
     */
    private void openExecutivePicker() {
        if (executives != null && executives.size() > 0) {
            showExecutivePicker();
        } else {
            DialogUtils.showAlert(this, "No Executives Available");
        }
    }

    /**
     * The report screen receives the selected executive's id, not the caller's ExecutiveID.
     */
    private void openStatusReport() {
        if (TextUtils.isEmpty(selectedExecutiveId)) {
            DialogUtils.showAlert(this, "Please Select Executive");
        } else {
            Intent intent = new Intent(this, SalesExeOverallStatusReportView.class);
            intent.putExtra("ExecutiveID", selectedExecutiveId);
            startActivity(intent);
        }
    }

    /**
     * Fetches only while the list is empty; without a network it shows an alert and sends nothing.
     */
    private void loadExecutives() {
        if (executives.size() == 0) {
            if (NetworkUtils.isNetworkAvailable(this)) {

                JSONArray jsonArray = new JSONArray();

                JSONObject subJsonObject = new JSONObject();

                try {
                    subJsonObject.put("UCODE", executiveId);
                    jsonArray.put(subJsonObject);

                    // The body is built by putting the one-element array under LoginExec in a Map
                    // and parsing the Map's toString text back into a JSONObject; if anything
                    // throws, the stack trace is printed and no request is sent.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("LoginExec", jsonArray.toString());

                    JSONObject jsonObject = new JSONObject(map.toString());
                    requestExecutives(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DialogUtils.showAlert(this, getString(R.string.internet_fail));
            }
        }
    }

    /**
     * Posts the body to apiConfig.salesExecutiveUrl while a loading dialog is shown; both
     * listeners dismiss that dialog before doing anything else.
     */
    private void requestExecutives(final JSONObject jsonRequest) {
        AppUtils.showLoadingDialog(this);

        String url = apiConfig.salesExecutiveUrl;

        DebugLog.logInfo("get executives list request url ", url);
        DebugLog.logInfo("get executives list request ", jsonRequest.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("get executives list Response ", response.toString());

                            // getString throws when the key is missing, and the catch below turns
                            // that into the web-service error alert.
                            String lResult = response.getString("GetSalesExecutiveResult");

                            if (!TextUtils.isEmpty(lResult)) {
                                JSONArray jsonArray = new JSONArray(lResult);
                                // An empty array returns with no alert and leaves the list as it
                                // was.
                                if (jsonArray.length() <= 0) return;
                                JSONObject returnCode = jsonArray.getJSONObject(0);
                                String status = returnCode.getString("STATUS");

                                String msg;

                                // An empty STATUS or VALUE gives the web-service error. STATUS
                                // success with a non-empty parsed array fills the list and returns
                                // with no alert. Success with an empty or null array gives the
                                // retry message. Any other STATUS shows VALUE itself, e.g. STATUS
                                // "Failed" with VALUE "No data" shows "No data".
                                if (!TextUtils.isEmpty(status)) {
                                    msg = returnCode.getString("VALUE");

                                    if (!TextUtils.isEmpty(msg)) {
                                        if (status.equalsIgnoreCase("success")) {
                                            Gson jsonParser = new Gson();
                                            // VALUE holds the executives as JSON array text, which
                                            // Gson parses into NamedCode objects.
                                            NamedCode[] executiveInfoArray = jsonParser.fromJson(msg, NamedCode[].class);

                                            if (executiveInfoArray != null) {
                                                if (executiveInfoArray.length > 0) {
                                                    executives = new ArrayList<>(executiveInfoArray.length);
                                                    for (int i = 0; i < executiveInfoArray.length; i++) {
                                                        NamedCode executiveInfo = executiveInfoArray[i];
                                                        executives.add(executiveInfo);
                                                    }

                                                    // Sorting happens before the picker can read the
                                                    // list; the return that follows skips the alert
                                                    // below.
                                                    Collections.sort(executives, new NameIgnoreCaseComparator());
                                                    return;
                                                } else
                                                    msg = getString(R.string.please_try_after_some_time);
                                            } else
                                                msg = getString(R.string.please_try_after_some_time);
                                        }
                                    } else
                                        msg = getString(R.string.webservice_error_found);
                                } else
                                    msg = getString(R.string.webservice_error_found);

                                DialogUtils.showAlert(SmExecutiveOverallStatusReportsView.this, msg);
                            } else
                                DialogUtils.showAlert(SmExecutiveOverallStatusReportsView.this, getString(R.string.webservice_error_found));
                        } catch (Exception e) {
                            DebugLog.logInfo("get executives list Response exception", e.getMessage());
                            e.printStackTrace();
                            DialogUtils.showAlert(SmExecutiveOverallStatusReportsView.this, getString(R.string.webservice_error_found));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get executives list Response error", "" + error);

                AppUtils.dismissLoadingDialog();

                NetworkResponse networkResponse = error.networkResponse;

                String msg;

                // When networkResponse and its b are set, the alert shows "errorMessage:" followed
                // by its a. Otherwise it shows the retry message.
                if (networkResponse != null && networkResponse.data != null) {
                    // For example, a reply with status 500 shows "errorMessage:500".
                    msg = "errorMessage:" + networkResponse.statusCode;
                } else {
                    msg = getString(R.string.please_try_after_some_time);
                }

                DialogUtils.showAlert(SmExecutiveOverallStatusReportsView.this, msg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Declares the POST body as UTF-8 JSON for the server.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Hooks both clickable views to onClick and creates the empty list and endpoint config that
     * loadExecutives and requestExecutives depend on.
     */
    private void initViews() {
        executiveNameView = findViewById(R.id.select_executive_name_field);
        submitButton = findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        executiveNameView.setOnClickListener(this);

        executives = new ArrayList<>();

        apiConfig = ApiEndpoints.getInstance(this);
    }
}
