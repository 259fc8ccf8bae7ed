/*
 * Lists organizations with pamphlet deliveries to track and opens the detail screen for the one
 * tapped. onCreate reads the executive id, prepares the list and its click handler, then posts
 * Mode 1 to the delivery endpoint. The parsed OrganizationInfo array fills the pamphlets list,
 * which the adapter and the click handler share. Network errors, parse errors and an empty result
 * all show one dialog whose OK finishes the screen.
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
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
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

public class DTPamphletsDeliveryTrackView extends Activity implements LoadListener {

    /**
     * Forwarded to the detail screen under the key ExecutiveUniqueID, which is the key that screen
     * reads.
     */
    private String executiveId;
    /**
     * Backs both the adapter and the click lookup, so a list position maps straight to an entry
     * here.
     */
    private List<OrganizationInfo> pamphlets;
    private ListView pamphletsListView;

    private TextItemAdapter3 adapter;

    private ApiEndpoints serviceUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);

        DebugLog.logInfo("Activity", "DTPamphletsDeliveryTrackView");

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            executiveId = bundle.getString("ExecutiveID");
        }

        // Must run before fetchPamphlets, whose request reads serviceUrls and whose callback
        // appends to pamphlets.
        initViews();

        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONObject completeParams = new JSONObject();
            JSONArray cycle1JsonArray = new JSONArray();
            try {
                completeParams.put("Mode", 1);
                cycle1JsonArray.put(completeParams);

                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("Cycle1", cycle1JsonArray.toString());
                // The lenient parse of the map's toString turns {Cycle1=[{"Mode":1}]} into
                // {"Cycle1":[{"Mode":1}]}. A failure here is only printed, and no request or
                // dialog follows.
                JSONObject jsonObject = new JSONObject(requestParams.toString());

                fetchPamphlets(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void initViews(){

        pamphlets = new ArrayList<>();

        pamphletsListView = (ListView)findViewById(R.id.custom_list_view);

        pamphletsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes into pamphlets, which holds because the adapter was built
                // over this same list.
                OrganizationInfo info = pamphlets.get(position);

                openDetails(info.getOrganizationCode());
            }
        });

        serviceUrls = ApiEndpoints.getInstance(this);
    }

    private void closeScreen(){
        finish();
    }

    /**
     * The detail screen is started on top without finishing this one, so the list shows again when
     * the detail screen closes.
     */
    private void openDetails(String orgCode){
        Intent intent = new Intent(this, DTPamphletsDeliveryTrackDetailsView.class);

        intent.putExtra("OrgCode", orgCode);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    private void fetchPamphlets(JSONObject jsonObject){

        DebugLog.logInfo("get pamphlets delivery list URL ", serviceUrls.cycDeliveryUrl);
        DebugLog.logInfo("get pamphlets delivery list request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.cycDeliveryUrl,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();

                        try {

                            DebugLog.logInfo("get pamphlets delivery list ", response.toString());
                            JSONObject responseObject = response;

                            // CycDeliveryResult carries the list as a JSON string. A missing key
                            // or unparseable text throws, ends in showNoDeliveries and so closes
                            // the screen.
                            final String data = responseObject.getString("CycDeliveryResult");
                            Gson jsonParser = new Gson();
                            OrganizationInfo[] results = jsonParser.fromJson(data, OrganizationInfo[].class);

                            if(results != null && results.length > 0){

                                // Entries are appended to the list created in initViews, which is
                                // then handed to the adapter in showPamphletList.
                                for(int i=0; i<results.length;i++) {
                                    pamphlets.add(results[i]);
                                }
                            }

                            showPamphletList();

                        } catch (Exception e) {
                            e.printStackTrace();
                            showNoDeliveries();
                            DebugLog.logInfo("get pamphlets delivery list exception ", "" + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        DebugLog.logInfo("get pamphlets delivery list error ", "" + error.getMessage());
                        AppUtils.dismissLoadingDialog();
                        showNoDeliveries();
                    }
                }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    return params;
                }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showPamphletList(){
        // A null or empty parse adds nothing, so it reaches the else branch and gets the same
        // closing dialog as a failed request.
        if(pamphlets!=null && pamphlets.size()>0) {
            adapter = new TextItemAdapter3(this, pamphlets);
            pamphletsListView.setAdapter(adapter);
        }else{
            showNoDeliveries();
        }
    }

    /**
     * This activity is the dialog's listener and onOkClicked finishes it, so every failure path of
     * the fetch is bound to closing the screen.
     */
    private void showNoDeliveries(){
        DialogUtils.showOkDialog(this, "No Delivery Tracking", this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object) {

    }
}
