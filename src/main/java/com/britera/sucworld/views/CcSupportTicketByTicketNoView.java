/*
 * Looks up one support ticket by number. submitTicketNo checks the input and network, and
 * fetchTicketByNo issues a GET with the number appended to the search URL, keeping the first
 * returned record in the ticket field. openTicketInfo then opens the details screen with that
 * ticket, or shows a no-tickets message when none was found.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.SupportTicket;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CcSupportTicketByTicketNoView extends Activity {

    private EditText ticketNoField;
    private Button submitButton;
    /**
     * Holds the latest search result; it is reset to null on each reply before parsing.
     */
    private SupportTicket ticket = null;
    private ApiEndpoints serviceUrls;

    private void fetchTicketByNo(String ticketNo) {
        String url = serviceUrls.ticketSearchUrl + ticketNo;

        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get support ticket status url : ", url);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get support ticket status response : ", response.toString());
                // The result must parse as a JSON array. An empty array leaves ticket null and
                // leads to the not-found message, while an empty or non-array string throws and
                // its exception message is shown. Only the first element is used if several come
                // back.
                final String result = response.getString("GetTicketSearchResult");
                final JSONArray jsonArray = new JSONArray(result);
                // Reset here so a ticket from an earlier search is not reopened when this one
                // finds nothing.
                ticket = null;
                if (jsonArray.length() > 0) {
                    final JSONObject json = jsonArray.getJSONObject(0);
                    ticket = new Gson().fromJson(json.toString(), SupportTicket.class);
                }
                openTicketInfo();
            } catch (Exception e) {
                showError(e.getMessage());
            }

        }, error -> {
            // The error text is built before the loading dialog is dismissed and then shown.
            final String errMsg = ErrorMessages.getErrorMessage(error, CcSupportTicketByTicketNoView.this);
            AppUtils.dismissLoadingDialog();
            showError(errMsg);
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void openTicketInfo() {
        if (this.ticket != null) {
            final Intent ticketInfoIntent = new Intent(CcSupportTicketByTicketNoView.this, CcSupportTicketInfoView.class);
            // Passed as a serializable extra under "SupportTicket", the key
            // CcSupportTicketInfoView reads.
            ticketInfoIntent.putExtra("SupportTicket", ticket);
            startActivity(ticketInfoIntent);
        } else {
            showError(getString(R.string.no_tickets_found));
        }
    }

    private void bindViews() {
        ticketNoField = findViewById(R.id.ticket_no_field);
        submitButton = findViewById(R.id.submit_btn_field);
        serviceUrls = ApiEndpoints.getInstance(this);

        submitButton.setOnClickListener(v -> submitTicketNo());
    }

    private void showError(final String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    private void submitTicketNo() {
        AppUtils.hideKeyboard(this, submitButton);

        final String ticketNo = ticketNoField.getText().toString().trim();
        if (TextUtils.isEmpty(ticketNo)) {
            ticketNoField.setError(getString(R.string.ticket_no_cannot_be_empty));
            return;
        }

        String errMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchTicketByNo(ticketNo);
        } else {
            errMsg = getString(R.string.internet_fail);
            showError(errMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_support_tickets_by_ticket_no_view);

        DebugLog.logInfo("Activity", "CcSupportTicketByTicketNoView");

        bindViews();
    }
}
