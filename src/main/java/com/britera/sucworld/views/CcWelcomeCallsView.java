/*
 * Fetches the organizations linked to an executive from a web service and lists them sorted by
 * name, opening a details screen when one is tapped. The fetch runs in onStart, so the list is
 * reloaded each time the activity returns to the foreground, and each response clears the shared
 * organizations list before refilling it. Request errors, unparsable responses and empty results
 * all end in an OK dialog whose onOkClicked callback finishes the activity. With no connection,
 * only an alert is shown.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.NameComparator;
import com.britera.sucworld.models.Organization;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.OrganizationAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CcWelcomeCallsView extends Activity implements LoadListener {
    private String executiveId;
    private List<Organization> organizations;
    private ApiEndpoints serviceUrls;
    private ListView listView;

    private void closeView() {
        finish();
    }

    /**
     * Builds a body whose OnlineReg key holds a one-element array with the executive code and
     * mode, by putting the array text in a map and parsing the map's text form into the request
     * JSON.
     */
    private void fetchOrganizations() {
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject data = new JSONObject();
            JSONArray dataArray = new JSONArray();

            try {

                data.put("Ecode", executiveId);
                data.put("Mode", "7");

                dataArray.put(data);

                Map<String, String> map = new HashMap<>();
                map.put("OnlineReg", dataArray.toString());
                JSONObject requestObject = new JSONObject(map.toString());
                sendOrganizationRequest(requestObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, this.getString(R.string.internet_fail));
        }

    }

    private void sendOrganizationRequest(JSONObject requestObject) {
        DebugLog.logInfo("get organization list URL ", serviceUrls.orgRegOnlineUrl);
        DebugLog.logInfo("get organization list request ", requestObject.toString());

        // The loading dialog shown here is dismissed first in both the success and the error
        // listener.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, serviceUrls.orgRegOnlineUrl, requestObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                // Clearing before parsing means a response that fails to parse leaves the list
                // empty rather than holding the previous load.
                organizations.clear();
                DebugLog.logInfo("get organization list ", response.toString());
                // The result key holds JSON text that Gson decodes into an array; a missing key or
                // malformed text throws into the catch, which shows the no-registrations dialog.
                String responseString = response.getString("GetOrgRegOnlineResult");
                Organization[] organizationArray = new Gson().fromJson(responseString, Organization[].class);
                // A null or empty array leaves the list empty, which showOrganizations turns into
                // the same no-registrations dialog.
                if (organizationArray != null && organizationArray.length > 0) {
                    organizations.addAll(Arrays.asList(organizationArray));
                }
                showOrganizations();

            } catch (Exception e) {
                e.printStackTrace();
                showNoRegistrations();
                DebugLog.logInfo("get organization list exception ", "" + e.getMessage());

            }
        }, error -> {
            // Error
            DebugLog.logInfo("get organization list error ", "" + error.getMessage());

            AppUtils.dismissLoadingDialog();
            showNoRegistrations();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);

    }

    private void openOrganizationDetails(Organization organization) {
        Intent intent = new Intent(this, CcOnlineOrganizationDetailsView.class);
        intent.putExtra("OrganizationDetails", organization);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    private void initViews() {
        organizations = new ArrayList<>();
        listView = findViewById(R.id.list_view);
        serviceUrls = ApiEndpoints.getInstance(this);
        // Indexing organizations by position matches the rows because showOrganizations sorts that
        // same list in place before building the adapter from it.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Organization organization = organizations.get(position);
            openOrganizationDetails(organization);
        });
    }

    private void showOrganizations() {

        if (organizations != null && organizations.size() > 0) {
            Collections.sort(organizations, new NameComparator());
            OrganizationAdapter adapter = new OrganizationAdapter(this, organizations);
            listView.setAdapter(adapter);
        } else {
            showNoRegistrations();
        }
    }

    private void showNoRegistrations() {
        // Passing this as the listener routes the dialog's OK button to onOkClicked, which closes
        // the screen.
        DialogUtils.showOkDialog(this, "No Registrations Available", this);
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_welcome_calls_view);
        DebugLog.logInfo("Activity", "CcWelcomeCallsView");

        // Without extras executiveId stays null and is put into the request as it is.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate reloads the list when the user comes back from the
        // details screen.
        fetchOrganizations();
    }
}
