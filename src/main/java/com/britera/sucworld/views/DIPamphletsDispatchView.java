/*
 * Lists organizations awaiting pamphlet dispatch and opens the details screen for the row the user
 * taps. onCreate reads ExecutiveID, binds the list view, and posts {"Cycle1":[{"Mode":1}]} to
 * cycDispatchAltUrl. Gson parses the CycDispachResult string of the response into OrganizationInfo
 * records, which fill dispatchList and the adapter. An empty list, a parse failure or a request
 * error all end in the OK dialog that finishes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganizationInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextItemAdapter3;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DIPamphletsDispatchView extends Activity implements LoadListener {

    /**
     * Backs both the adapter and the item-click lookup; filled once per onCreate and not changed
     * afterwards, so a row position indexes it directly.
     */
    private List<OrganizationInfo> dispatchList;

    private ApiEndpoints apiUrls;

    /**
     * Read from the ExecutiveID extra and passed to the details screen under the ExecutiveUniqueID
     * key.
     */
    private String executiveId;

    private ListView listView;

    private TextItemAdapter3 adapter;

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    private void closeView() {
        finish();
    }

    private void bindViews() {

        dispatchList = new ArrayList<>();

        listView = (ListView) findViewById(R.id.custom_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped row's organization code is passed on; the details screen fetches
                // the full record itself.
                String org = dispatchList.get(position).getOrganizationCode();
                openDispatchDetails(org);
            }
        });

        apiUrls = ApiEndpoints.getInstance(this);

    }

    private void openDispatchDetails(String org) {

        Intent i = new Intent(this, DIPamphletsDispatchDetailsView.class);

        i.putExtra("OrgCode", org);

        i.putExtra("ExecutiveUniqueID", executiveId);

        startActivity(i);

    }

    private void requestDispatchList(JSONObject params) {

        DebugLog.logInfo("get pamphlets dispatch list URL ",
                apiUrls.cycDispatchAltUrl);

        DebugLog.logInfo("get pamphlets dispatch list request ",

                params.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,

                apiUrls.cycDispatchAltUrl, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                try {

                    DebugLog.logInfo("get pamphlets dispatch list ",

                            response.toString());

                    // A missing key throws and reaches the catch; Gson returns null for an empty
                    // or null string, which leaves the list empty and leads through showList to
                    // the no-registrations dialog.
                    String result = response.getString("CycDispachResult");

                    Gson jsonParser = new Gson();

                    OrganizationInfo[] array = jsonParser.fromJson(result, OrganizationInfo[].class);

                    if (array != null && array.length > 0) {
                        for (int i = 0; i < array.length; i++) {
                            dispatchList.add(array[i]);
                        }
                    }

                    // Called even when nothing was added, so zero records still reach the
                    // no-registrations dialog.
                    showList();

                } catch (Exception e) {
                    // Malformed JSON rejected by Gson also lands here and ends the screen through
                    // the no-registrations dialog.
                    e.printStackTrace();
                    showNoRegistrations();

                    DebugLog.logInfo("get pamphlets dispatch list exception ",

                            e.getMessage() + "");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get pamphlets dispatch list error ",

                        error.getMessage() + "");

                AppUtils.dismissLoadingDialog();

                // A network or server error is reported as no registrations, with no separate
                // error text.
                showNoRegistrations();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);

    }

    private void showList() {
        if (dispatchList != null && dispatchList.size() > 0) {
            // The adapter is created only when there are records to show.
            adapter = new TextItemAdapter3(this, dispatchList);
            listView.setAdapter(adapter);
        } else {
            showNoRegistrations();
        }
    }

    /**
     * Passes this activity as listener, so an empty list and a request error both lead to
     * onOkClicked, which finishes the screen.
     */
    private void showNoRegistrations() {
        DialogUtils.showOkDialog(this, "No Registrations Available", this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);

        DebugLog.logInfo("Activity", "DIPamphletsDispatchView");

        Bundle data = getIntent().getExtras();

        if (data != null) {
            executiveId = data.getString("ExecutiveID");
        }

        bindViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Mode", 1);

                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<String, String>();
                params.put("Cycle1", jsonArray.toString());

                // HashMap.toString gives {Cycle1=[{"Mode":1}]}, which org.json reparses with '='
                // as the separator into a body whose Cycle1 value is the nested array.
                requestDispatchList(new JSONObject(params.toString()));
            } catch (Exception e) {
                // If building the body fails it is only printed: no request or dialog follows and
                // the list stays empty.
                e.printStackTrace();
            }

        } else {
            // Without a network no list is requested, and this alert does not close the screen.
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }
}
