/*
 * Searches support tickets by organization code and opens the ticket list when any are found.
 * onCreate takes the organization ID from the launching intent, puts it in the input and searches
 * immediately; the submit button repeats the same search. A GET to the school ticket-search URL
 * with the code appended is parsed into the shared tickets list. openTicketsList then starts
 * SaSupportTicketsListView with the tickets and the organization ID. Empty results, unreadable
 * replies and HTTP failures each end in an alert, and this screen stays open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.SupportTicket;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SaSupportTicketByOrgView extends Activity {

    private EditText organizationCodeInput;
    private Button submitButton;

    private ApiEndpoints serviceUrls;
    /**
     * Results of the latest search; cleared at the start of each response, so repeated searches do
     * not pile up.
     */
    private ArrayList<SupportTicket> tickets;
    /**
     * Organization ID from the launching intent, forwarded to the list screen; null when no extras
     * were passed.
     */
    private String organizationId;

    /**
     * The trimmed code from submitSearch is appended directly to the base URL.
     */
    private void searchByOrganization(String organizationId) {
        String url = serviceUrls.ticketSearchBySchoolUrl+organizationId;
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get support ticket status url : ", url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get organization support ticket status response : ",
                            response.toString());
                    tickets.clear();
                    // A missing result key, or JSON that Gson cannot map, throws and falls into
                    // the service-error alert below.
                    String responseText = response.getString("GetTicketSearchbySchoolResult");
                    if (!TextUtils.isEmpty(responseText)) {
                        Gson gson = new Gson();
                        SupportTicket[] list = gson.fromJson(responseText,
                                SupportTicket[].class);
                        if (list != null && list.length > 0) {
                            for (int i = 0; i < list.length; i++) {
                                tickets.add(list[i]);
                            }
                        }
                    }
                    // Called inside the try, so an empty or blank result still reaches
                    // openTicketsList and gets its no-tickets alert.
                    openTicketsList();
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(SaSupportTicketByOrgView.this,
                            getString(R.string.webservice_error_found));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = null;
                /**
                 * get error response
                 */
                NetworkResponse response = error.networkResponse;
                // If the server returned a body, only its HTTP status code is shown. Otherwise the
                // retry message is shown.
                if (response != null && response.data != null) {
                    errorMessage = "errorMessage : " + response.statusCode;
                    DialogUtils.showAlert(SaSupportTicketByOrgView.this, errorMessage);
                } else {
                    DialogUtils.showAlert(SaSupportTicketByOrgView.this, getString(R.string.please_try_after_some_time));
                }
            }
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Starts the list screen only when at least one ticket was parsed, passing the tickets and the
     * organization ID as extras.
     */
    private void openTicketsList() {
        if (tickets != null && tickets.size() > 0) {
            Intent intent = new Intent(this,SaSupportTicketsListView.class);
            intent.putExtra("SupportTickets",tickets);
            intent.putExtra("OrganizationID",organizationId);
            startActivity(intent);
        } else {
            DialogUtils.showAlert(this,getString(R.string.no_tickets_found));
        }
    }

    private void initViews() {
        organizationCodeInput = (EditText) findViewById(R.id.organization_code_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        tickets = new ArrayList<>();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             submitSearch();
            }
        });
        serviceUrls = ApiEndpoints.getInstance(this);

    }

    /**
     * Shared by the button and onCreate: it hides the keyboard, rejects an empty code with an
     * inline error, and searches only when the network is available.
     */
    private void submitSearch() {
        AppUtils.hideKeyboard(this, submitButton);
        // Trimmed, so "  ABC " searches for "ABC" and a blank entry counts as empty.
        String id = organizationCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            organizationCodeInput.setError(getString(R.string.enter_organization_code));
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            searchByOrganization(id);
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_support_tickets_by_organization_view);
        DebugLog.logInfo("Activity", "SaSupportTicketByOrgView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationId = extras.getString("OrganizationID");
        }
        initViews();
        // With no ID in the intent the field stays empty, so the automatic search below stops at
        // the empty-code error.
        organizationCodeInput.setText(organizationId);
        AppUtils.disableEditText(organizationCodeInput);
        // Runs the search at once, without waiting for the button.
        submitSearch();
    }
}
