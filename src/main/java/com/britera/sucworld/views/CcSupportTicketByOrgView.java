/*
 * Searches support tickets by organization code. submitOrgCode clears earlier results, checks the
 * input and network, and calls fetchTicketsByOrg. That method issues a GET with the code on the
 * URL and adds the parsed tickets to the shared list. openTicketsList then hands a non-empty list
 * to the tickets list screen or shows a no-tickets message.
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

import java.util.ArrayList;
import java.util.Arrays;

public class CcSupportTicketByOrgView extends Activity {

    private EditText orgCodeField;
    private Button submitButton;
    /**
     * Cleared in submitOrgCode before each search, not in the reply handler.
     */
    private ArrayList<SupportTicket> tickets;
    private ApiEndpoints serviceUrls;

    private void fetchTicketsByOrg(String orgCode) {
        // The trimmed code is appended directly to the base search URL.
        String url = serviceUrls.ticketSearchBySchoolUrl + orgCode;

        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get support ticket status url : ", url);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("get organization support ticket status response : ", response.toString());

                // Unlike the POST screens, the result string is parsed straight into an array of
                // SupportTicket with no STATUS wrapper. An empty or null result leaves the list
                // empty.
                final String result = response.getString("GetTicketSearchbySchoolResult");
                if (!TextUtils.isEmpty(result)) {
                    final SupportTicket[] supportTicketsArray = new Gson().fromJson(result, SupportTicket[].class);
                    if (supportTicketsArray != null && supportTicketsArray.length > 0) {
                        tickets.addAll(Arrays.asList(supportTicketsArray));
                    }
                }

                // Also runs when nothing was added, so an empty result shows the no-tickets
                // message.
                openTicketsList();
            } catch (Exception e) {
                showError(e.getMessage());
            }

        }, error -> {
            AppUtils.dismissLoadingDialog();
            // ErrorMessages maps the Volley error to the text shown.
            final String errMsg = ErrorMessages.getErrorMessage(error, CcSupportTicketByOrgView.this);
            showError(errMsg);
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void openTicketsList() {
        if (!tickets.isEmpty()) {
            final Intent studentsListIntent = new Intent(CcSupportTicketByOrgView.this, CcSupportTicketsListView.class);
            studentsListIntent.putExtra("SupportTickets", tickets);
            startActivity(studentsListIntent);
        } else {
            showError(getString(R.string.no_tickets_found));
        }
    }

    private void bindViews() {
        orgCodeField = findViewById(R.id.organization_code_field);
        submitButton = findViewById(R.id.submit_btn_field);

        tickets = new ArrayList<>();
        submitButton.setOnClickListener(v -> submitOrgCode());
        serviceUrls = ApiEndpoints.getInstance(this);
    }

    private void showError(final String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    private void submitOrgCode() {
        tickets.clear();
        AppUtils.hideKeyboard(this, submitButton);

        final String orgCode = orgCodeField.getText().toString().trim();
        if (TextUtils.isEmpty(orgCode)) {
            orgCodeField.setError(getString(R.string.enter_organization_code));
            return;
        }

        String errMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchTicketsByOrg(orgCode);
        } else {
            errMsg = getString(R.string.internet_fail);
            showError(errMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_support_tickets_by_organization_view);

        DebugLog.logInfo("Activity", "CcSupportTicketByOrgView");

        bindViews();
    }
}
