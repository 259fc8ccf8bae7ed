/*
 * Lists the organisations registered by one executive. It posts the executive code with a date
 * range ending tomorrow, unwraps the reply into OrganizationInfo2 rows, sorts them with
 * ValueNameComparator and shows them through RegistrationStatusAdapter. Tapping a row opens
 * MIExecutiveRegistrationDetailsInfoView for that organisation. The response handler, the adapter
 * and the item click listener all share the organizations list, so it must keep the sorted order
 * the adapter was built from. Request errors and an empty result end in a dialog whose OK closes
 * the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.ValueNameComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganizationInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.RegistrationStatusAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIExecutiveRegistrationDetailsView extends Activity implements LoadListener {

    private List<OrganizationInfo2> organizations;
    private ListView listView;
    private String executiveCode;
    /**
     * One Calendar is reused for both ends of the date range. It is created in initViews, so
     * initViews must run before onCreate touches it.
     */
    private Calendar calendar;
    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exe_registration_status_view);
        DebugLog.logInfo("Activity", "MIExecutiveRegistrationDetailsView");
        initViews();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) executiveCode = bundle.getString("EXECUTIVECode");
        // Adds a day to today for the end date. Lenient Calendar rolls the overflow forward, so
        // the last day of a month becomes the first day of the next.
        calendar.set(Calendar.DATE, 1 + calendar.get(Calendar.DATE));
        // Formatted before the calendar is overwritten below, since both dates come from the same
        // instance.
        String toDate = CommonUtils.formatDateMdySlash(calendar);

        // A fixed start for the range. Calendar months are zero-based, so MONTH takes the month
        // number minus one.
        calendar.set(Calendar.DATE, 21);
        calendar.set(Calendar.MONTH, 10);
        calendar.set(Calendar.YEAR, 2016);
        String fromDate = CommonUtils.formatDateMdySlash(calendar);

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The executive code and both dates go in a one-row array under EXECODE, sent
                // through the same map-toString conversion as the other screens.
                json.put("EXECUTIVECode", executiveCode);
                json.put("FromDate", fromDate);
                json.put("ToDate", toDate);
                jsonArray.put(json);
                Map<String, String> params = new HashMap<String, String>();
                params.put("EXECODE", jsonArray.toString());
                JSONObject jsonParamsObj = new JSONObject(params.toString());
                fetchTargets(jsonParamsObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else showError(getString(R.string.internet_fail));
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object result) {
    }

    private void close() {
        finish();
    }

    /**
     * Unwraps the reply like the student lookup. The result field is array text whose first
     * object's STATUS must be success, and its VALUE is another array text that Gson parses into
     * OrganizationInfo2 rows appended to organizations.
     */
    private void fetchTargets(final JSONObject jsonParamsObj) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get executive targets url : ", apiConfig.executiveTargetUrl);
        DebugLog.logInfo("get executive targets request : ", jsonParamsObj.toString());

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, apiConfig.executiveTargetUrl, jsonParamsObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get executive targets response : ", response.toString());
                            String result = response.getString("GetExecutiveTargetResult");
                            if (!TextUtils.isEmpty(result)) {
                                JSONArray jsonArr = new JSONArray(result);
                                if (jsonArr.length() > 0) {
                                    JSONObject jsonObj = jsonArr.getJSONObject(0);
                                    String status = jsonObj.getString("STATUS");
                                    if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                                        String value = jsonObj.getString("VALUE");
                                        jsonArr = new JSONArray(value);
                                        if (jsonArr.length() > 0) {
                                            OrganizationInfo2[] organizationArr = new Gson().fromJson(jsonArr.toString(), OrganizationInfo2[].class);
                                            if (organizationArr != null && organizationArr.length > 0) {
                                                for (int i = 0; i < organizationArr.length; i++) {
                                                    organizations.add(organizationArr[i]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; showOrganizations below then reports
                            // that no organisations exist.
                            DebugLog.logInfo("get executive targets exception e", "" + e.getMessage());
                            e.printStackTrace();
                        }
                        // Runs after every reply, parsed or not, so any non-success status or
                        // empty VALUE ends in the no-organizations dialog.
                        showOrganizations();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get executive targets error", "" + error);
                AppUtils.dismissLoadingDialog();
                // Request failures show the same no-organizations message rather than the network
                // error.
                showError(getString(R.string.no_organizations_registered_yet));
            }
        }) {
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
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * OrganizationInfo2 goes in as a Serializable extra, which the info screen reads back with
     * getSerializable under the same key.
     */
    private void openOrganizationInfo(OrganizationInfo2 info) {
        Intent intent = new Intent(this, MIExecutiveRegistrationDetailsInfoView.class);
        intent.putExtra("OrganizationInfo", info);
        startActivity(intent);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        calendar = Calendar.getInstance();
        organizations = new ArrayList<OrganizationInfo2>();
        apiConfig = ApiEndpoints.getInstance(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes organizations directly, which works because the adapter was
                // built from this same list after sorting.
                openOrganizationInfo(organizations.get(position));
            }
        });
    }

    private void showOrganizations() {
        if (organizations != null && organizations.size() > 0) {
            // Sorted in place before the adapter sees it, so the list and the displayed rows share
            // one order for the click listener.
            Collections.sort(organizations, new ValueNameComparator());
            RegistrationStatusAdapter adapter = new RegistrationStatusAdapter(this, organizations);
            listView.setAdapter(adapter);
        } else showError(getString(R.string.no_organizations_registered_yet));
    }

    private void showError(String message) {
        // OK closes the screen through onOkClicked.
        DialogUtils.showOkDialog(this, message, this);
    }
}
