/*
 * Shows the support tickets passed in by the starting intent and opens a detail screen for the
 * tapped one. onCreate wires the list view first, then binds an adapter only when a ticket list
 * arrived.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SupportTicket;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.SupportTicketAdapter;

import java.util.ArrayList;

public class CcSupportTicketsListView extends Activity {
    private ArrayList<SupportTicket> tickets;
    private ListView listView;

    private void initListView() {
        listView = findViewById(R.id.custom_list_view);
        listView.setOnItemClickListener((parent, view, position, id) -> openTicketDetails(position));
    }

    private void bindAdapter() {
        SupportTicketAdapter adapter = new SupportTicketAdapter(this, tickets);
        listView.setAdapter(adapter);
    }

    /**
     * The position indexes tickets directly because the adapter is built from that same list; the
     * whole ticket object travels under the SupportTicket key.
     */
    private void openTicketDetails(int position) {
        Intent intent = new Intent(this, CcSupportTicketInfoView.class);
        SupportTicket ticket = tickets.get(position);
        intent.putExtra("SupportTicket", ticket);
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logInfo("Activity", "CcSupportTicketsListView");

        initListView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //noinspection unchecked
            tickets = (ArrayList<SupportTicket>) extras.getSerializable("SupportTickets");
        }
        // With no extras or no SupportTickets entry, tickets stays null and no adapter is set, so
        // the list stays empty and no row can be tapped.
        if (tickets != null)
            bindAdapter();
    }

}
