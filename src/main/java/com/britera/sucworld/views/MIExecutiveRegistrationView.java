/*
 * Fetches the staff for role id 1 once at creation, fills a spinner sorted with LabelComparator,
 * and passes the picked member's ucode to MIExecutiveRegistrationDetailsView as the
 * "EXECUTIVECode" extra. onCreate must call initViews first, because loadExecutives and its
 * callback use the urls field, the executives list and the spinner that initViews sets up. The
 * network callback fills executives and bindExecutiveSpinner binds them. The spinner's selection
 * listener then copies the chosen ucode into selectedExecutiveCode, which the submit button reads.
 * An empty result, a failed parse or a submit with nothing selected each reach showMessage.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.LabelComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StaffMember;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextListAdapter2;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists executives for one role in a spinner and opens the details screen for the chosen one. OK
 * dialogs get this activity as listener, and its onOkClicked finishes the screen.
 */
public class MIExecutiveRegistrationView extends Activity implements LoadListener {

    /**
     * Ucode of the spinner's current pick. It stays null until the spinner reports a selection,
     * and openDetails treats null the same as no executives.
     */
    private String selectedExecutiveCode;
    private ApiEndpoints urls;
    private Spinner executiveSpinner;
    /**
     * Filled only by the load callback and sorted in place before binding, so spinner positions
     * index straight into it.
     */
    private List<StaffMember> executives;

    private void closeView() {
        finish();
    }

    /**
     * The reply is nested: the result field is itself a JSON array string whose first entry
     * carries STATUS and VALUE, and VALUE is a JSON array of staff records that Gson maps to
     * StaffMember. Records are appended to whatever the list already holds; onCreate is the only
     * caller.
     */
    private void loadExecutives(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Get Departments List url ", urls.executiveDetailsByRoleUrl);
        DebugLog.logInfo("Get Departments List request ", request.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                urls.executiveDetailsByRoleUrl, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Departments persons List Response ", response.toString());
                        // getString throws when the key is missing. The catch below turns that,
                        // like any other unexpected shape, into an empty list.
                        String result = response.getString("GetExecutiveDetailsbyRoleidResult");
                        if (!TextUtils.isEmpty(result)) {
                            JSONArray jsonArray = new JSONArray(result);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String status = jsonObject.getString("STATUS");
                                if (!TextUtils.isEmpty(status)) {
                                    String value = jsonObject.getString("VALUE");
                                    // Status is compared ignoring case, so "Success" and "SUCCESS"
                                    // both pass. Any other status leaves the list unchanged.
                                    if (!TextUtils.isEmpty(value) && status.equalsIgnoreCase("success")) {
                                        DebugLog.logInfo("Get Departments List Response ", value);
                                        Gson jsonParser = new Gson();
                                        StaffMember[] temp = jsonParser.fromJson(value, StaffMember[].class);
                                        if (temp != null && temp.length > 0) {
                                            Collections.addAll(executives, temp);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Get Departments persons List Response exception", e.getMessage());
                        e.printStackTrace();
                    }

                    // Sits after the try, so even a failed parse reaches the binder, whose empty
                    // branch shows the error dialog.
                    bindExecutiveSpinner();
                },
                error -> {
                    DebugLog.logInfo("Get Departments persons List Response error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // A transport error uses showAlert rather than showMessage and never calls
                    // bindExecutiveSpinner.
                    DialogUtils.showAlert(MIExecutiveRegistrationView.this, getString(R.string.webservice_error_found));
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    private void initViews() {
        executiveSpinner = (Spinner) findViewById(R.id.select_execitive_spinner_field);

        urls = ApiEndpoints.getInstance(this);
        executives = new ArrayList<>();

        executiveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position maps to the list because the adapter was built from it after
                // sorting. Android also reports the first item once an adapter is set, so a code
                // is chosen without user action.
                StaffMember staff = executives.get(position);
                selectedExecutiveCode = staff.getUcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        View submitBtn = findViewById(R.id.submit_btn_field);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails();
            }
        });
    }

    private void bindExecutiveSpinner() {
        if (executives != null && executives.size() > 0) {
            // Sorting before the adapter is made keeps adapter positions and list indexes in the
            // same order.
            Collections.sort(executives, new LabelComparator());
            TextListAdapter2 adapter = new TextListAdapter2(this, executives);
            adapter.useSimpleLayout();
            executiveSpinner.setAdapter(adapter);
        }else{
            // showMessage passes this activity as listener, and its onOkClicked finishes the screen.
            showMessage(getString(R.string.webservice_error_found));
        }
    }

    private void showMessage(String msg) {
        DialogUtils.showOkDialog(this, msg, this);
    }

    private void openDetails() {
        // Covers both a load that has not finished and a ucode that came back empty. The resulting
        // OK dialog closes this screen.
        if(TextUtils.isEmpty(selectedExecutiveCode)){
            showMessage("No Executives Found");
            return;
        }
        Intent i = new Intent(this, MIExecutiveRegistrationDetailsView.class);
        i.putExtra("EXECUTIVECode", selectedExecutiveCode);
        startActivity(i);
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mi_executive_registration_view);
        DebugLog.logInfo("Activity", "MIExecutiveRegistrationView");

        initViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Mode", 0);
                jsonObject.put("RoleId", 1);
                jsonArray.put(jsonObject);

                Map<String, String> requestObject = new HashMap<String, String>();
                requestObject.put("GetExecutiveDetails", jsonArray.toString());

                // Produces {"GetExecutiveDetails": [{"Mode":0,"RoleId":1}]}. The map's toString
                // gives key=value text, which the JSONObject parser accepts with '=' as the
                // separator, so the array string comes back as a nested array.
                JSONObject chkRequestObject = new JSONObject(requestObject.toString());
                loadExecutives(chkRequestObject);

            } catch (Exception e) {
                // A build failure is only printed, so no request goes out and the spinner stays
                // empty.
                e.printStackTrace();
            }
        } else {
            // When offline, no request is made and acknowledging the dialog closes the screen.
            showMessage(getString(R.string.internet_fail));
        }

    }


}
