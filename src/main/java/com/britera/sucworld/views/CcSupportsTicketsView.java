/*
 * Acts as a two-button menu for support tickets: it reads an organization ID and role ID from the
 * starting intent and forwards both, under the same keys, to either the raise-ticket screen or the
 * ticket-status screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class CcSupportsTicketsView extends Activity {
    private String organizationId;
    private String roleId;

    private void openRaiseTicket() {
        Intent intent = new Intent(this, CcRaiseSupportTicketView.class);
        intent.putExtra("OrganizationID", organizationId);
        intent.putExtra("RoleID", roleId);
        startActivity(intent);

    }

    private void openTicketStatus() {
        Intent intent = new Intent(this, CcSupportTicketStatusView.class);
        intent.putExtra("OrganizationID", organizationId);
        intent.putExtra("RoleID", roleId);

        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_supports_tickets_view);
        DebugLog.logInfo("Activity", "CcSupportsTicketsView");

        Bundle extras = getIntent().getExtras();
        // Without extras both IDs stay null and are still forwarded as null extras to whichever
        // screen is opened.
        if (extras != null) {
            organizationId = extras.getString("OrganizationID");
            roleId = extras.getString("RoleID");
        }

        // The listeners read organizationId and roleId only when clicked, so they see whatever
        // values onCreate stored above.
        findViewById(R.id.raise_ticket_btn_field).setOnClickListener(view -> openRaiseTicket());

        findViewById(R.id.ticket_status_btn_field).setOnClickListener(view -> openTicketStatus());
    }
}
