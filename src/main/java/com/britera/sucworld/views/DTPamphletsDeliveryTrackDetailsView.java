/*
 * Shows the courier assigned to one organization and lets the executive mark that organization's
 * pamphlet delivery as completed. onCreate reads the organization code and executive id from the
 * launching intent and builds the views. It then posts the code to the courier-details endpoint,
 * and the response fills the three text fields. The complete button posts a Mode 2 record to
 * cycDeliveryUrl, the same URL the list screen queries with Mode 1. Fetch failures and the success
 * dialog go through onOkClicked and finish the screen, while completion failures show a plain
 * alert and leave it open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Courier;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so that the OK dialogs opened here can report back through onOkClicked.
 */
public class DTPamphletsDeliveryTrackDetailsView extends Activity implements LoadListener {

    /**
     * Sent as EmpID, CreatedBy and ModifiedBy in the completion request, and stays null if the
     * intent carried no extras.
     */
    private String executiveUniqueId;
    private String orgCode;
    /**
     * Starts as an empty Courier from initViews and is replaced only by the first element of a
     * non-empty server result.
     */
    private Courier courierDetails;
    private TextView courierNameView;
    private TextView courierNoView;
    private TextView descriptionView;

    private ApiEndpoints serviceUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pamphlets_delivery_details_view);

        DebugLog.logInfo("Activity", "DTPamphletsDeliveryTrackDetailsView");

        // Without extras both ids stay null, and JSONObject.put with a null value drops the key,
        // so OCode or EmpID is then simply absent from the request body.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            orgCode = bundle.getString("OrgCode");
            executiveUniqueId = bundle.getString("ExecutiveUniqueID");
        }

        // Must run before the request is built, because fetchCourierDetails reads serviceUrls and
        // its callback writes to the text views set up here.
        initViews();

        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONObject completeParams = new JSONObject();
            JSONArray cycle1JsonArray = new JSONArray();
            // Any exception while building the body is only printed, so no request is sent and no
            // dialog appears.
            try {
                completeParams.put("OCode", orgCode);
                cycle1JsonArray.put(completeParams);

                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("Cycle1", cycle1JsonArray.toString());
                // Android's lenient JSONObject parser accepts the map's toString form:
                // {Cycle1=[{"OCode":"X"}]} becomes {"Cycle1":[{"OCode":"X"}]}, with the array as
                // nested JSON rather than a quoted string.
                JSONObject jsonObject = new JSONObject(requestParams.toString());

                fetchCourierDetails(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void completePamphletDelivery(){
        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONObject completeParams = new JSONObject();
            JSONArray cycle1JsonArray = new JSONArray();
            try {
                completeParams.put("EmpID", executiveUniqueId);
                completeParams.put("TansactionToken", "001");
                completeParams.put("OCode", orgCode);
                completeParams.put("ProcessID", "12");
                // Mode 2 here, against Mode 1 in DTPamphletsDeliveryTrackView, which posts to the
                // same cycDeliveryUrl and reads a list back.
                completeParams.put("Mode", 2);
                completeParams.put("ProcessName", "Pamphlet Delivery");
                completeParams.put("Status", "Completed");
                completeParams.put("ModifiedBy", executiveUniqueId);
                completeParams.put("CreatedBy", executiveUniqueId);
                cycle1JsonArray.put(completeParams);

                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("Cycle1", cycle1JsonArray.toString());
                JSONObject jsonObject = new JSONObject(requestParams.toString());

                sendCompleteDetails(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void initViews(){

        courierNameView = (TextView)findViewById(R.id.courier_name_field);
        courierNoView = (TextView)findViewById(R.id.courier_no_field);
        descriptionView = (TextView)findViewById(R.id.description_field);

        // Gives bindCourierDetails a non-null object even when the server returns an empty array.
        courierDetails = new Courier();

        // The button is active as soon as the view exists, so completion can be posted before
        // courier details have loaded, or without them.
        findViewById(R.id.complete_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completePamphletDelivery();
            }
        });

        serviceUrls = ApiEndpoints.getInstance(this);
    }

    /**
     * Passes this activity as the listener, so the dialog is bound to onOkClicked, which finishes the
     * screen.
     */
    private void showMessage(String message){
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Uses the same listener as showMessage, so the success dialog is also bound to onOkClicked.
     */
    private void showCompletedSuccess(){
       DialogUtils.showOkDialog(this, "Process Completed Successfully", this);
    }

    private void closeScreen(){
        finish();
    }

    /**
     * Both callbacks dismiss the loading dialog first, so it does not outlive the request
     * whichever way it ends.
     */
    private void fetchCourierDetails(JSONObject jsonObject){

        DebugLog.logInfo("get courier details URL ", serviceUrls.courierDetailsUrl);
        DebugLog.logInfo("get courier details request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.courierDetailsUrl,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();

                        try {

                            DebugLog.logInfo("get courier details response ", response.toString());
                            JSONObject responseObject = response;

                            // The result field holds a JSON array encoded as a string, which Gson
                            // parses separately. A missing field or bad JSON throws and falls
                            // through to the catch.
                            final String data = responseObject.getString("GetCourierDetailsByOcodeResult");
                            Gson jsonParser = new Gson();
                            Courier[] results = jsonParser.fromJson(data, Courier[].class);

                            // Only the first courier is used. An empty or null parse keeps the
                            // current courierDetails.
                            if(results != null && results.length > 0){
                                courierDetails = results[0];
                            }

                            bindCourierDetails();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Goes through showMessage, so dismissing this error also closes the
                            // screen.
                            showMessage(getString(R.string.please_try_after_some_time));
                            DebugLog.logInfo("get courier details exception ", "" + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        DebugLog.logInfo("get courier details error ", "" + error.getMessage());
                        AppUtils.dismissLoadingDialog();
                        showMessage(getString(R.string.please_try_after_some_time));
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

    private void sendCompleteDetails(JSONObject jsonObject){

        DebugLog.logInfo("complete details URL ", serviceUrls.cycDeliveryUrl);
        DebugLog.logInfo("complete details request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.cycDeliveryUrl,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();

                        try {

                            DebugLog.logInfo("complete details Response ", response.toString());

                            JSONObject responseJson = response;
                            final String data = responseJson.getString("CycDeliveryResult");
                            // Only a non-empty result equal to "success" in any letter case shows
                            // the dialog that finishes the screen. Anything else shows an alert
                            // and keeps the screen, so the button can be pressed again.
                            if(!TextUtils.isEmpty(data)){
                                if(data.equalsIgnoreCase("success")){
                                  showCompletedSuccess();
                                }else {
                                    DialogUtils.showAlert(DTPamphletsDeliveryTrackDetailsView.this, "Process Completed failed");
                                }

                            }else {
                                DialogUtils.showAlert(DTPamphletsDeliveryTrackDetailsView.this, "Process Completed failed.");
                            }
                        } catch (Exception e) {

                            DebugLog.logInfo("complete details exception e ", "" + e.getMessage());

                            e.printStackTrace();
                            DialogUtils.showAlert(DTPamphletsDeliveryTrackDetailsView.this, getString(R.string.please_try_after_some_time));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        DebugLog.logInfo("complete details error", "" + error.getMessage());
                        AppUtils.dismissLoadingDialog();
                        DialogUtils.showAlert(DTPamphletsDeliveryTrackDetailsView.this, getString(R.string.please_try_after_some_time));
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

    /**
     * Reached from the OK button of showMessage and showCompletedSuccess, so both errors and
     * success leave this screen.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * Left empty, since this screen acts only on onOkClicked.
     */
    @Override
    public void onResult(Object object) {

    }

    /**
     * Only non-empty values overwrite the fields, so a missing name, number or description leaves
     * whatever the layout already shows.
     */
    private void bindCourierDetails(){
        String courierNameText = courierDetails.getCourierName();
        if(!TextUtils.isEmpty(courierNameText)){
            courierNameView.setText(courierNameText);
        }

        String courierNoText = courierDetails.getCourierNo();
        if(!TextUtils.isEmpty(courierNoText)){
            courierNoView.setText(courierNoText);
        }

        String descriptionText = courierDetails.getCourierDescription();
        if(!TextUtils.isEmpty(descriptionText)){
            descriptionView.setText(descriptionText);
        }
    }
}
