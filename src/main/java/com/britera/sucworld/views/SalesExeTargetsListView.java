/*
 * Lists the target entries the server returns for a sales executive on one selected date, and
 * opens the pending-registrations screen for the entry that is tapped. onCreate reads the
 * executive id and date from the intent, then calls initViews to create the click handler,
 * endpoint config and list. It then posts a request whose reply fills targetList, and showTargets
 * sorts it and binds it. Errors, an empty result and a missing network all end in an OK dialog
 * whose onOkClicked finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolInfo3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SalesTargetsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeTargetsListView extends Activity implements LoadListener {

    private String executiveId;
    private ListView listView;
    /**
     * Sent as both FromDate and ToDate, so the query covers that one date only.
     */
    private String selectedDate;
    private ApiEndpoints config;
    /**
     * Appended to by the response listener and indexed by the click handler. The in-place sort
     * before binding keeps both in the same order.
     */
    private ArrayList<SchoolInfo3> targetList;

    private void initViews() {
        listView = (ListView) findViewById(R.id.custom_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes targetList, which showTargets sorted before building the
                // adapter from it.
                SchoolInfo3 schoolInfo = targetList.get(position);
                openPendingRegistrations(schoolInfo);
            }
        });
        config = ApiEndpoints.getInstance(this);
        targetList = new ArrayList<>();
    }

    /**
     * The executive id and the whole SchoolInfo3 are passed as extras, which requires SchoolInfo3
     * to be Serializable or Parcelable.
     */
    private void openPendingRegistrations(SchoolInfo3 targetInfo) {
        Intent intent = new Intent(this, SalesExePendingRegistrationsView.class);
        intent.putExtra("ExecutiveID", executiveId);
        intent.putExtra("SelectedExecutiveTargetInfo", targetInfo);
        startActivity(intent);
    }

    /**
     * Posts to executiveTargetsUrl. The reply's GetExecutiveTargetsResult is a string holding a
     * JSON array. Its first object carries STATUS and VALUE, and VALUE is a JSON array in text
     * form that Gson maps straight onto SchoolInfo3.
     */
    private void fetchExecutiveTargets(JSONObject request) {

        DebugLog.logInfo("Executive Targets list URL ", config.executiveTargetsUrl);
        DebugLog.logInfo("Executive Targets list request ", request.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, config.executiveTargetsUrl, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("Executive Targets list Response ", response.toString());

                    // A missing key or unparsable text throws into the catch. The catch shows the
                    // exception message in the OK dialog, after which the screen closes.
                    String getExecutiveTargetsResult = response.getString("GetExecutiveTargetsResult");

                    SchoolInfo3[] info = null;
                    JSONArray jsonArray = new JSONArray(getExecutiveTargetsResult);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        String status = jsonObject.getString("STATUS");
                        // STATUS and VALUE must both be non-empty and STATUS must read success,
                        // ignoring case. Otherwise nothing is added and showTargets reports no
                        // targets.
                        if (!TextUtils.isEmpty(status)) {

                            String value = jsonObject.getString("VALUE");
                            if (!TextUtils.isEmpty(value)) {
                                if (status.equalsIgnoreCase("success")) {
                                    Gson parser = new Gson();
                                    info = parser.fromJson(value, SchoolInfo3[].class);
                                    if (info != null && info.length > 0) {
                                        for (int i = 0; i < info.length; i++) {
                                            targetList.add(info[i]);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs for every reply that parses, so a non-success STATUS ends in the "No
                    // Targets Found" dialog rather than a blank list.
                    showTargets();
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.logInfo("Student classes list error", "" + error);

                AppUtils.dismissLoadingDialog();
                // ErrorMessages turns the Volley error into display text.
                String errorMessage = ErrorMessages.getErrorMessage(error, SalesExeTargetsListView.this);
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void showTargets() {
        if (targetList.size() > 0) {
            // The row order comes from SchoolInfo3.STUDENT_COUNT_COMPARATOR.
            Collections.sort(targetList, SchoolInfo3.STUDENT_COUNT_COMPARATOR);
            SalesTargetsAdapter adapter = new SalesTargetsAdapter(this, targetList);
            listView.setAdapter(adapter);
        } else {
            showError("No Targets Found");
        }
    }

    private void showError(String message) {
        // Skips the dialog when the activity is already finishing, for example after an OK has
        // already called finish.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);

        DebugLog.logInfo("Activity", "SalesExeTargetsListView");

        // Read before initViews. Both stay null if the extras are missing, and org.json then
        // leaves those keys out of the request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
            selectedDate = bundle.getString("SelectedDate");
        }

        initViews();

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                jsonObject.put("EXECUTIVECode", executiveId);
                jsonObject.put("FromDate", selectedDate);
                jsonObject.put("ToDate", selectedDate);
                jsonArray.put(jsonObject);

                // One key, Exec, maps to the one-element array. The map's text form, {Exec=[...]},
                // is then parsed by org.json's lenient tokenizer into the POST body.
                Map<String, String> map = new HashMap<>();
                map.put("Exec", jsonArray.toString());

                JSONObject request = new JSONObject(map.toString());
                fetchExecutiveTargets(request);

            } catch (Exception e) {
                // A build failure is only printed; no request goes out and no dialog appears.
                e.printStackTrace();
            }
        } else {
            // With no network nothing is requested, and OK closes the screen.
            showError(getString(R.string.internet_fail));
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {

    }
}
