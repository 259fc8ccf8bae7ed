/*
 * Shows one support ticket passed in as the "SupportTicket" extra. onCreate binds the text views
 * first, then reads the ticket, and only if one is present does populateTicket copy its fields
 * into them, so a missing extra leaves the screen blank.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SupportTicket;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

public class CcSupportTicketInfoView extends Activity {

    private TextView ticketNoText;
    private TextView contactNoText;
    private TextView statusText;
    private TextView descriptionText;
    private TextView raisedByText;
    private TextView dateText;
    /**
     * Null when launched without the extra; populateTicket is called only after that check.
     */
    private SupportTicket ticket = null;

    private void bindViews() {
        ticketNoText = findViewById(R.id.ticket_no_field);
        contactNoText = findViewById(R.id.contact_no_field);
        statusText = findViewById(R.id.status_field);
        descriptionText = findViewById(R.id.ticket_description_field);
        raisedByText = findViewById(R.id.raised_by_field);
        dateText = findViewById(R.id.date_field);
    }

    private void populateTicket() {
        ticketNoText.setText(ticket.getTicketNo());

        contactNoText.setText(ticket.getContactNumber());

        statusText.setText(ticket.getStatus());

        descriptionText.setText(ticket.getDescription());

        // The "raised by" field shows the ticket's login name.
        raisedByText.setText(ticket.getLoginName());

        // The stored date is converted to a month-day-year form by formatTimestampMdy before
        // display.
        final String date = CommonUtils.formatTimestampMdy(ticket.getDateTime());
        dateText.setText(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_support_ticket_info_view);

        DebugLog.logInfo("Activity", "CcSupportTicketInfoView");

        bindViews();

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.ticket = (SupportTicket) bundle.getSerializable("SupportTicket");
        }

        if (this.ticket != null) {
            populateTicket();
        }
    }
}
