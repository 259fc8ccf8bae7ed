/*
 * Shows one organization passed from the list screen and lets the executive mark its accounts step
 * as completed. onCreate reads the Organization and executive id from the intent, wires the views
 * and fills them. The contact number is underlined, and tapping it asks before dialing. The
 * complete button posts a single-record Cycle1 payload. Only a reply of success, in any case,
 * leads to an OK dialog whose onOkClicked finishes the activity. Every other reply or error shows
 * an alert and leaves the screen open, so the button can be pressed again.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Organization;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
*  organization details of online payment..*/
public class FinDeptOnlineOrgDetailsView extends Activity implements LoadListener
{
    /**
     * Filled once by populateFields; fields whose value is empty keep the layout's text.
     */
    private TextView organizationNameField,principalNameField,addressField,contactNoField,transactionIdField;
    /**
     * Set only from the OrganizationDetails extra; read by populateFields, confirmDial and
     * completeProcess.
     */
    private Organization organization;
    /**
     * Sent as EmpID, ModifiedBy and CreatedBy in the completion request.
     */
    private String executiveUniqueId;
    private ApiEndpoints apiConfig;

    private void callNumber(String phoneNumber)
    {
        // Reached only after the user confirms in the dialog built by confirmDial.
        AppUtils.dialPhone(this, phoneNumber);
    }

    /**
    * complete registartion..*/
    private void completeProcess()
    {
        // With no network only an alert shows and nothing is sent.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonRequest.put("EmpID", executiveUniqueId);
                jsonRequest.put("TansactionToken", "001");
                // OCode ties the completion to the organization shown on this screen.
                jsonRequest.put("OCode", organization.getCode());
                jsonRequest.put("ProcessID", "10");
                jsonRequest.put("ProcessName", "Accounts");
                jsonRequest.put("Status", "Completed");
                jsonRequest.put("ModifiedBy", executiveUniqueId);
                jsonRequest.put("CreatedBy", executiveUniqueId);

                // The payload is a one-element array, and each press of the button sends its own
                // request.
                jsonArray.put(jsonRequest);

                Map<String, String> params = new HashMap<>();
                params.put("Cycle1", jsonArray.toString());
                // HashMap.toString yields {Cycle1=[...]}. org.json parses = as a key separator,
                // giving an object whose Cycle1 value is the array itself.
                JSONObject jsonObject = new JSONObject(params.toString());
                sendCompleteRequest(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }


    }

    /**
    * send complete process request..*/
    private void sendCompleteRequest(JSONObject jsonObject)
    {
        DebugLog.logInfo("complete details URL ",apiConfig.cycAccountStatusUrl);
        DebugLog.logInfo("complete details request ",jsonObject.toString());
        // Each listener dismisses this dialog before showing its own message.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                apiConfig.cycAccountStatusUrl, jsonObject, new Response.Listener<JSONObject>()
        {
            /**
            * response */
            @Override
            public void onResponse(JSONObject response)
            {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("complete details Response ",response.toString());
                    // getString throws when CycAccountStatusResult is absent, sending control to
                    // the catch and its retry alert.
                    String result = response.getString("CycAccountStatusResult");
                    if(!TextUtils.isEmpty(result)) {
                        // Matches success in any case, such as SUCCESS; any other non-empty text
                        // is treated as failure.
                        if (result.equalsIgnoreCase("success")) {
                            // The OK dialog gets this activity as listener, and its onOkClicked
                            // closes the view.
                            showCompletedMessage();
                        } else {
                            DialogUtils.showAlert(FinDeptOnlineOrgDetailsView.this, "Process Completed failed");
                        }
                    }
                    else
                    {
                        DialogUtils.showAlert(FinDeptOnlineOrgDetailsView.this, "Process Completed failed.");
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("complete details exception e ",""+e.getMessage());
                    e.printStackTrace();
                    DialogUtils.showAlert(FinDeptOnlineOrgDetailsView.this,getString(R.string.please_try_after_some_time));
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DebugLog.logInfo("complete details error",""+error.getMessage());
                AppUtils.dismissLoadingDialog();
                // Every network or HTTP error gets the same retry message, and the activity stays
                // open.
                DialogUtils.showAlert(FinDeptOnlineOrgDetailsView.this,getString(R.string.please_try_after_some_time));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
    * close organization details view..*/
    private void closeView()
    {
        finish();
    }

    /**
    * initialise views..*/
    private void initViews()
    {
        organizationNameField=(TextView)findViewById(R.id.organization_name_field);
        principalNameField=(TextView)findViewById(R.id.principal_name_field);
        addressField=(TextView)findViewById(R.id.address_field);
        contactNoField=(TextView)findViewById(R.id.contact_no_field);
        // Works with the underline set in populateFields so the number looks tappable; the tap
        // itself goes to the click listener below.
        contactNoField.setMovementMethod(LinkMovementMethod.getInstance());
        transactionIdField=(TextView)findViewById(R.id.transaction_id_field);
        contactNoField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDial();
            }
        });
        (findViewById(R.id.complete_btn_field)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeProcess();
            }
        });
        // apiConfig must be set before the button is pressed, since sendCompleteRequest reads its
        // URL.
        apiConfig=ApiEndpoints.getInstance(this);

    }

    private void confirmDial()
    {
        // Read from the organization at tap time; final so the dialog's OK handler can capture it.
        final String phone=organization.getAuthorisedPersonContactNo();
        // Null or empty numbers never open the confirm dialog; a no-contact alert shows instead.
        if(!TextUtils.isEmpty(phone)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.dialog_message));
            alertDialog.setMessage(getString(R.string.do_you_want_dial_this_no));
            alertDialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callNumber(phone);
                }
            });
            alertDialog.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
        else
        {
            DialogUtils.showAlert(this,getString(R.string.no_contact_found));
        }
    }

    private void showCompletedMessage()
    {
        // Passing this as the listener routes the OK press to onOkClicked, which closes the view.
        DialogUtils.showOkDialog(this,"Process Completed Successfully",this);
    }

    /**
    * populate organization details..*/
    private void populateFields()
    {
        if(organization!=null)
        {
            String name=organization.getName();
            if(!TextUtils.isEmpty(name))
            {
                organizationNameField.setText(name);
            }
            String principalName=organization.getAuthorisedPersonName();
            if(!TextUtils.isEmpty(principalName))
            {
                principalNameField.setText(principalName);
            }
            String phone=organization.getAuthorisedPersonContactNo();
            if(!TextUtils.isEmpty(phone))
            {
                // Html.fromHtml turns the u tags into an underline span around the number.
                String text = "<u>" + phone + "</u>";
                contactNoField.setText(Html.fromHtml(text));
            }
            String address=organization.getAddress();
            if(!TextUtils.isEmpty(address))
            {
                addressField.setText(address);
            }
            // Set without an empty check; a null bill number leaves the TextView blank.
            transactionIdField.setText(organization.getPaymentBillNo());
        }
    }

    @Override
    public void onOkClicked()
    {
        // Reached from the success dialog, which is the only dialog here that is passed this
        // activity as listener.
        closeView();
    }

    @Override
    public void onResult(Object result)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_online_organization_details_view);
        DebugLog.logInfo("Activity","FinDeptOnlineOrgDetailsView");
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
            // The cast needs Organization to be Serializable, and the key must match the one the
            // list screen puts.
            organization=(Organization)bundle.getSerializable("OrganizationDetails");
            executiveUniqueId=bundle.getString("ExecutiveUniqueID");
        }
        initViews();
        // populateFields must run after initViews because it writes into the views found there.
        populateFields();
    }
}
