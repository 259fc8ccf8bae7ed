/*
 * Looks up a single support ticket by the number typed in and opens its detail screen. The submit
 * button runs submitSearch, which validates the input, checks the connection and sends a GET to
 * the ticket-search URL with the number appended. The reply's result string is read as a JSON
 * array, and its first element becomes the ticket. openTicketInfo then either starts
 * SaSupportTicketInfoView with it or shows a no-tickets alert. Nothing is requested until the
 * button is pressed.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SaSupportTicketByTicketNoView extends Activity {

    private EditText ticketNoInput;
    private Button submitButton;

    private ApiEndpoints serviceUrls;

    /**
     * Holds the match from the latest reply; null means no ticket was found.
     */
    private SupportTicket ticket = null;

    /**
     * The trimmed number is appended directly to the base search URL.
     */
    private void searchByTicketNo(String no) {
        String url = serviceUrls.ticketSearchUrl+no;
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get support ticket status url : ", url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get support ticket status response : ", response.toString());
                    // Reset first, so a ticket from an earlier search is never reopened when this
                    // reply has no match.
                    ticket = null;
                    String responseText = response.getString("GetTicketSearchResult");
                    // An empty result is treated as no match. A missing result throws and is
                    // reported as a service error, not as "no tickets found".
                    JSONArray array = TextUtils.isEmpty(responseText) ? new JSONArray() : new JSONArray(responseText);
                    // Only the first element is used. Example: a result string holding two tickets
                    // opens the first one.
                    if (array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        Gson gson = new Gson();
                        // The element is turned back into JSON text so Gson can map it to a
                        // SupportTicket.
                        ticket = gson.fromJson(object.toString(), SupportTicket.class);
                    }
                    // Called inside the try, so both a match and an empty result reach
                    // openTicketInfo.
                    openTicketInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(SaSupportTicketByTicketNoView.this,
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
                    DialogUtils.showAlert(SaSupportTicketByTicketNoView.this, errorMessage);
                } else {
                    DialogUtils.showAlert(SaSupportTicketByTicketNoView.this, getString(R.string.please_try_after_some_time));
                }
            }
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * The ticket is passed as a serializable extra under "SupportTicket", the key the info screen
     * reads.
     */
    private void openTicketInfo() {
        if (ticket != null) {
            Intent intent = new Intent(this,SaSupportTicketInfoView.class);
            intent.putExtra("SupportTicket",ticket);
            startActivity(intent);
        } else {
            DialogUtils.showAlert(this,getString(R.string.no_tickets_found));
        }
    }

    private void initViews() {
        ticketNoInput = (EditText) findViewById(R.id.ticket_no_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
        serviceUrls = ApiEndpoints.getInstance(this);

    }

    /**
     * Hides the keyboard, rejects a blank number with an inline error, and searches only when the
     * network is available.
     */
    private void submitSearch() {
        AppUtils.hideKeyboard(this, submitButton);
        String no = ticketNoInput.getText().toString().trim();
        if (TextUtils.isEmpty(no)) {
            ticketNoInput.setError(getString(R.string.ticket_no_cannot_be_empty));
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            searchByTicketNo(no);
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_support_tickets_by_ticket_no_view);
        DebugLog.logInfo("Activity", "SaSupportTicketByTicketNoView");
        // Only sets up the views and listener; no search runs until the user submits.
        initViews();
    }
}
