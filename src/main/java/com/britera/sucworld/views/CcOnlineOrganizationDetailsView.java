/*
 * Shows one organization's details, passed in as a serialized Organization extra, and lets the
 * executive report the customer care process as completed. onCreate reads the extras, binds views
 * and listeners, then fills the text views. The complete button builds a one-element Cycle1 array
 * and posts it; a "success" reply opens an OK dialog whose callback finishes the activity. Tapping
 * the underlined contact number asks for confirmation before dialing it.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Organization;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows an organization's details and lets the executive mark the customer care process as completed.
 */
public class CcOnlineOrganizationDetailsView extends Activity implements LoadListener {

    /**
     * Read from the intent extras in onCreate and used by the display, dial and completion paths;
     * it stays null when no extras arrive.
     */
    private Organization organizationDetails;
    private String executiveUniqueId;
    private ApiEndpoints serverConfig;

    private TextView organizationNameView;
    private TextView principalNameView;
    private TextView contactNoView;
    private TextView addressView;
    private TextView transactionIdView;

    /**
     * Builds the completion payload from the organization code and the executive id, then sends
     * it. If organizationDetails is null, the getCode call throws inside the try, and the
     * exception message is shown instead of a request being sent.
     */
    private void submitCompletion() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject organizationObject = new JSONObject();
            JSONArray organizationArray = new JSONArray();
            try {
                organizationObject.put("EmpID", executiveUniqueId);
                // TansactionToken, ProcessID, ProcessName and Status are fixed strings; only
                // EmpID, OCode, ModifiedBy and CreatedBy vary.
                organizationObject.put("TansactionToken", "001");
                organizationObject.put("OCode", organizationDetails.getCode());
                organizationObject.put("ProcessID", "7");
                organizationObject.put("ProcessName", "Customer Care");
                organizationObject.put("Status", "Completed");
                organizationObject.put("ModifiedBy", executiveUniqueId);
                organizationObject.put("CreatedBy", executiveUniqueId);
                organizationArray.put(organizationObject);

                Map<String, String> organizationMap = new HashMap<>();
                // The map's string form is reparsed into a JSONObject, giving a body with the
                // array under Cycle1.
                organizationMap.put("Cycle1", organizationArray.toString());
                JSONObject apiRequest = new JSONObject(organizationMap.toString());
                sendCompletionRequest(apiRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showMessage(errorMessage);
    }

    /**
     * Needs serverConfig, which bindViews sets before the complete button can be tapped.
     */
    private void sendCompletionRequest(JSONObject apiRequest){
        DebugLog.logInfo("complete details URL ",serverConfig.cycCustomerCareSmsUrl);
        DebugLog.logInfo("complete details request ",apiRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest completionDetailsReq = new JsonObjectRequest(1 /* POST */,serverConfig.cycCustomerCareSmsUrl,apiRequest
        , response -> {
                    AppUtils.dismissLoadingDialog();
                    try{
                        DebugLog.logInfo("complete details Response ",response.toString());

                        // A missing result key throws and falls to the catch, which shows the
                        // generic retry text.
                        String statusStr = response.getString("CycCustomerCareSMSResult");
                        if(!TextUtils.isEmpty(statusStr)) {
                            if (statusStr.equalsIgnoreCase("success")) {
                                showCompletionSuccess();
                                return;
                            }else{
                                // Any non-empty status other than "success", compared ignoring
                                // case, ends here.
                                showMessage("Process Completed failed");
                                return;
                            }
                        }
                        // Reached only when the status string is empty; this message differs from
                        // the one above by its trailing period.
                        showMessage("Process Completed failed.");
                    }catch (Exception e){
                        DebugLog.logInfo("complete details exception e ","" + e.getMessage());
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                }
        , error -> {
            DebugLog.logInfo("complete details error","" + error.getMessage());
            AppUtils.dismissLoadingDialog();
            // Transport errors are turned into user text by ErrorMessages before being shown.
            String errMsg = ErrorMessages.getErrorMessage(error, this);
            showMessage(errMsg);
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headerParam = new HashMap<>();
                headerParam.put("Content-Type", "application/json; charset=utf-8");
                return headerParam;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(completionDetailsReq);
    }

    private void closeView(){
        finish();
    }

    /**
     * Must run after setContentView, since every view is looked up in the inflated layout.
     */
    private void bindViews() {
        organizationNameView = findViewById(R.id.organization_name_field);
        principalNameView = findViewById(R.id.principal_name_field);
        addressView = findViewById(R.id.address_field);
        contactNoView = findViewById(R.id.contact_no_field);
        // A link movement method is set on the number, and the click listener below opens the dial
        // confirmation.
        contactNoView.setMovementMethod(LinkMovementMethod.getInstance());
        contactNoView.setOnClickListener(view-> {
            showDialDialog();
        });
        serverConfig = ApiEndpoints.getInstance(this);
        transactionIdView = findViewById(R.id.transaction_id_field);

        findViewById(R.id.complete_btn_field).setOnClickListener(view->{
            submitCompletion();
        });
    }

    /**
     * Reads the number again at tap time. A non-empty number gets an OK/Cancel dialog, and only OK
     * dials; an empty number shows a no-contact alert.
     */
    private void showDialDialog(){
        final String phoneNo= organizationDetails.getAuthorisedPersonContactNo();
        if(!TextUtils.isEmpty(phoneNo)){
            AlertDialog.Builder builder = new AlertDialog.Builder(CcOnlineOrganizationDetailsView.this);
            builder.setTitle(R.string.dialog_message);
            builder.setMessage(R.string.do_you_want_dial_this_no);
            builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                dialog.dismiss();
                dialPhone(phoneNo);
            });
            builder.setNegativeButton(R.string.dialog_cancel,(dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        }else{
            showMessage(getString(R.string.no_contact_found));
        }
    }

    private void showMessage(String message){
        if(!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void dialPhone(String phoneNo){
        AppUtils.dialPhone(this,phoneNo);
    }

    private void showCompletionSuccess(){
        // this is passed as the LoadListener, whose onOkClicked closes the screen.
        DialogUtils.showOkDialog(this,"Process Completed Successfully",this);
    }

    /**
     * Each value is set only when non-empty, so missing data leaves whatever text the layout
     * supplies.
     */
    private void populateViews(){
        if(organizationDetails != null){
            String value = organizationDetails.getName();
            if(!TextUtils.isEmpty(value)){
                organizationNameView.setText(value);
            }
            value = organizationDetails.getAuthorisedPersonName();
            if(!TextUtils.isEmpty(value)){
                principalNameView.setText(value);
            }
            value = organizationDetails.getAuthorisedPersonContactNo();
            if(!TextUtils.isEmpty(value)){
                // The number is wrapped in an underline tag and rendered through Html.fromHtml so
                // it looks tappable.
                value = "<u>" + value + "</u>";
                contactNoView.setText(Html.fromHtml(value));
            }
            value = organizationDetails.getAddress();
            if(!TextUtils.isEmpty(value)){
                addressView.setText(value);
            }
            value = organizationDetails.getPaymentBillNo();
            if(!TextUtils.isEmpty(value)){
                transactionIdView.setText(value);
            }

        }

    }

    /**
     * Reached from the success dialog, since this activity passes itself as the listener.
     */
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
        setContentView(R.layout.cc_online_organization_details_view);
        DebugLog.logInfo("Activity", "CcOnlineOrganizationDetailsView");
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Both extras are read together; without extras the organization and executive id stay
            // null.
            organizationDetails = (Organization) extras.getSerializable("OrganizationDetails");
            executiveUniqueId = extras.getString("ExecutiveUniqueID");
        }
        // bindViews must come before populateViews, which writes into the views bound here.
        bindViews();
        populateViews();
    }
}
