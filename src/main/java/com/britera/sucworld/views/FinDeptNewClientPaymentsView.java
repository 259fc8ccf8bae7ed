/*
 * Lists organizations for an executive and opens a details screen for the one tapped. onCreate
 * reads the executive id and wires the list. Every onStart then posts a request, and the reply
 * refills the shared organizations list, which is sorted and handed to a new adapter. Item clicks
 * index that same list, so each position matches the sorted row. An empty reply, a parse failure
 * and a network error all end in an OK dialog whose onOkClicked finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.britera.sucworld.comparators.NameComparator;
import com.britera.sucworld.models.Organization;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.OrganizationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *  get New client online payments ..*/
public class FinDeptNewClientPaymentsView extends Activity implements LoadListener
{
    /**
     * Set in initViews; orgRegOnlineUrl is the address the organization request is posted to.
     */
    private ApiEndpoints apiConfig;
    private String executiveId;
    /**
     * Created in initViews, then cleared and refilled on each successful reply and sorted in
     * place. It is shared with the adapter and the click listener, so its order is the on-screen
     * order.
     */
    private List<Organization> organizations;
    private OrganizationAdapter adapter;
    private ListView listView;

    private void closeScreen()
    {
        finish();
    }

    /**
    * get organization list
    * */
    private void fetchOrganizations()
    {
        // Without a network no request is made and only an alert shows; the list keeps whatever it
        // held.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // If executiveId is null, org.json put removes the key, so the request goes out
                // without Ecode.
                jsonRequest.put("Ecode", executiveId);
                jsonRequest.put("Mode", "10");
                jsonArray.put(jsonRequest);

                Map<String, String> params = new HashMap<>();
                params.put("OnlineReg", jsonArray.toString());
                // HashMap.toString gives {OnlineReg=[...]}. org.json accepts = as a key separator,
                // so this parses to an object whose OnlineReg value is the one-element array
                // itself, not a string.
                JSONObject jsonObject = new JSONObject(params.toString());

                requestOrganizations(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    /**
     * request organization list.
     * */
    private void requestOrganizations(JSONObject jsonRequest)
    {
        DebugLog.logInfo("get organization list URL ",apiConfig.orgRegOnlineUrl);
        DebugLog.logInfo("get organization list request ",jsonRequest.toString());
        // Both listeners dismiss this dialog first, so every finished request closes it.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, apiConfig.orgRegOnlineUrl, jsonRequest, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                AppUtils.dismissLoadingDialog();
                try {
                    // Clearing before adding keeps the list from doubling when onStart fetches
                    // again after the details screen is left.
                    organizations.clear();
                    DebugLog.logInfo("get organization list ",response.toString());
                    // A missing GetOrgRegOnlineResult key or unparsable JSON throws into the
                    // catch, which shows the no-registrations dialog.
                    String jsonResponse = response.getString("GetOrgRegOnlineResult");
                    Organization[] orgArray = new Gson().fromJson(jsonResponse, Organization[].class);
                    // Gson yields null for a null JSON value, so the guard leaves the list empty
                    // and showOrganizations then reports no registrations.
                    if (orgArray != null && orgArray.length > 0)
                    {
                        for (int i = 0; i < orgArray.length; i++) {
                            organizations.add(orgArray[i]);
                        }
                    }
                    showOrganizations();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoRegistrations();
                    DebugLog.logInfo("get organization list exception ","" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get organization list error ","" + error.getMessage());
                AppUtils.dismissLoadingDialog();
                showNoRegistrations();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
    * listview item click listener.
    * */

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes organizations directly. This is correct because the adapter wraps
            // that same sorted list.
            openOrganizationDetails(organizations.get(position));
        }
    };

    /**
    * open online payment organization details view..*/
    private void openOrganizationDetails(Organization organization)
    {
        Intent intent=new Intent(this,FinDeptOnlineOrgDetailsView.class);
        // FinDeptOnlineOrgDetailsView reads the organization back with getSerializable under this
        // key. The executive id moves from the ExecutiveID extra to the ExecutiveUniqueID extra.
        intent.putExtra("OrganizationDetails",organization);
        intent.putExtra("ExecutiveUniqueID",executiveId);
        startActivity(intent);
    }

    /**
    * initialise views..*/
    private void initViews()
    {
        organizations=new ArrayList<>();
        listView=(ListView)findViewById(R.id.list_view);
        listView.setOnItemClickListener(itemClickListener);
        apiConfig=ApiEndpoints.getInstance(this);
    }

    /**
    * show organizations..*/
    private void showOrganizations()
    {
        if(organizations!=null && organizations.size()>0)
        {
            // The list is sorted on every refresh, and a fresh adapter is set each time instead of
            // the old one being notified.
            Collections.sort(organizations,new NameComparator());
            adapter=new OrganizationAdapter(this,organizations);
            listView.setAdapter(adapter);
        }
        else
        {
            showNoRegistrations();
        }
    }

    private void showNoRegistrations()
    {
        // This activity is the dialog listener, and its onOkClicked finishes the screen.
        DialogUtils.showOkDialog(this,"No Registrations Available",this);
    }
    @Override
    public void onOkClicked()
    {
        closeScreen();
    }

    /**
     * Unused here; only onOkClicked matters to this screen's dialog.
     */
    @Override
    public void onResult(Object result)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_dept_new_client_payments_view);
        DebugLog.logInfo("Activity","FinDeptNewClientPaymentsView");
        // Without extras, executiveId stays null.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
            executiveId=bundle.getString("ExecutiveID");
        }
        initViews();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Fetching here rather than in onCreate reloads the list each time the screen comes back
        // into view.
        fetchOrganizations();
    }
}
