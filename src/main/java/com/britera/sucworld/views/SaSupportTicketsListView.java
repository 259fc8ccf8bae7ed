/*
 * Fetches an organization's tickets with a GET to the school ticket-search URL and shows them
 * through SupportTicketAdapter. onCreate reads OrganizationID, prepares the list and, with a
 * connection, calls fetchTickets. The response fills tickets, and showTickets either sets the
 * adapter or reports that none were found. Tapping a row opens SaSupportTicketInfoView for the
 * ticket at that position.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.britera.sucworld.models.SupportTicket;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SupportTicketAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the tickets for one organization, fetched when the screen opens. Every message dialog
 * closes the screen through onOkClicked.
 */
public class SaSupportTicketsListView extends Activity implements LoadListener {

    private ListView ticketsListView;
    /**
     * Backs the adapter; filled once by fetchTickets and read by position when a row is tapped.
     */
    private ArrayList<SupportTicket> tickets;

    private ApiEndpoints serviceUrls;
    /**
     * From the "OrganizationID" extra; null when no extras were passed.
     */
    private String organizationId;

    private void close() {
        finish();
    }

    /**
     * The organization code is appended directly to the base URL.
     */
    private void fetchTickets(String orgCode) {
        String url = serviceUrls.ticketSearchBySchoolUrl+orgCode;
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
                    // A missing key, or data Gson cannot map, throws and ends in the retry
                    // message.
                    String responseText = response.getString("GetTicketSearchbySchoolResult");
                    if (!TextUtils.isEmpty(responseText)) {
                        Gson gson = new Gson();
                        SupportTicket[] list = gson.fromJson(responseText,
                                SupportTicket[].class);
                        if (list != null && list.length > 0) {
                            for (int i = 0; i < list.length; i++) {
                                // Appended without clearing, which relies on a single fetch per
                                // screen.
                                tickets.add(list[i]);
                            }
                        }
                    }
                    // Reached even for an empty or blank result, so that case gets the no-tickets
                    // message.
                    showTickets();
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.please_try_after_some_time));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                // Any Volley error, whether an HTTP status or a connection failure, shows the same
                // no-information message.
                showMessage(getString(R.string.no_information_available));
            }
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Creates the list before any fetch, since the response callback adds to it.
     */
    private void initViews() {
        ticketsListView = (ListView) findViewById(R.id.custom_list_view);
        tickets = new ArrayList<>();
        ticketsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTicketInfo(position);
            }
        });
        serviceUrls = ApiEndpoints.getInstance(this);
    }

    private void showTickets() {
        if (tickets != null && tickets.size() > 0) {
            SupportTicketAdapter adapter = new SupportTicketAdapter(this,tickets);
            ticketsListView.setAdapter(adapter);
        } else {
            showMessage(getString(R.string.no_tickets_found));
        }
    }

    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * The position indexes tickets directly because the adapter was built from that same list.
     */
    private void openTicketInfo(int position) {
        Intent intent = new Intent(this, SaSupportTicketInfoView.class);
        intent.putExtra("SupportTicket", tickets.get(position));
        startActivity(intent);
    }

    @Override
    public void onResult(Object obj) {

    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logInfo("Activity", "SaSupportTicketsListView");
        // Runs before the fetch so that tickets and serviceUrls exist when the response arrives.
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationId = extras.getString("OrganizationID");
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchTickets(organizationId);
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }
}
