/*
 * Shows the details of one support ticket passed in by the search and list screens. onCreate looks
 * up the text fields, reads the serialized ticket under "SupportTicket" and copies its number,
 * contact, status, description, raiser and formatted date into them. Without a ticket the fields
 * keep their layout text.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SupportTicket;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

public class SaSupportTicketInfoView extends Activity {

    private TextView ticketNoView;
    private TextView contactNoView;
    private TextView statusView;
    private TextView descriptionView;
    private TextView raisedByView;
    private TextView dateView;

    /**
     * Null until onCreate reads the extra; bindTicket runs only when it is set.
     */
    private SupportTicket ticket = null;

    private void initViews() {
        ticketNoView = (TextView) findViewById(R.id.ticket_no_field);
        contactNoView = (TextView) findViewById(R.id.contact_no_field);
        statusView = (TextView) findViewById(R.id.status_field);
        descriptionView = (TextView) findViewById(R.id.ticket_description_field);
        raisedByView = (TextView) findViewById(R.id.raised_by_field);
        dateView = (TextView) findViewById(R.id.date_field);

    }

    /**
     * Requires initViews to have run, since it writes into the views found there.
     */
    private void bindTicket() {
        ticketNoView.setText(ticket.getTicketNo());
        contactNoView.setText(ticket.getContactNumber());
        statusView.setText(ticket.getStatus());
        descriptionView.setText(ticket.getDescription());
        raisedByView.setText(ticket.getLoginName());
        // The raw date is converted by CommonUtils.formatJsonDateDmy before display.
        String date = CommonUtils.formatJsonDateDmy(ticket.getDateTime());
        dateView.setText(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_support_ticket_info_view);
        DebugLog.logInfo("Activity", "SaSupportTicketInfoView");
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ticket = (SupportTicket) extras.getSerializable("SupportTicket");
        }
        if (ticket != null) {
            bindTicket();
        }
    }
}
