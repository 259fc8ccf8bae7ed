/*
 * Menu screen with two search paths: one button opens the search by ticket number, the other opens
 * the search by organization code and forwards the organization id read from this screen's own
 * intent.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class CcSupportTicketStatusView extends Activity {

    /**
     * Null when no extras were passed; it is still forwarded as is to the organization search.
     */
    private String organizationId;

    private void openOrgSearch() {
        final Intent ticketSearchIntent = new Intent(CcSupportTicketStatusView.this,
        		CcSupportTicketByOrgView.class);
        ticketSearchIntent.putExtra("OrganizationID", this.organizationId);
        startActivity(ticketSearchIntent);
    }

    private void openTicketNoSearch() {
        final Intent ticketNoSearchIntent = new Intent(CcSupportTicketStatusView.this,
        		CcSupportTicketByTicketNoView.class);
        startActivity(ticketNoSearchIntent);
    }

    private void bindViews() {

        // The listeners are set straight on the found views, so no view fields are kept.
        findViewById(R.id.by_ticket_no_btn_field).setOnClickListener(v -> openTicketNoSearch());

        findViewById(R.id.by_organization_code_btn_field).setOnClickListener(v -> openOrgSearch());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_support_ticket_status_view);

        DebugLog.logInfo("Activity", "CcSupportTicketStatusView");

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.organizationId = bundle.getString("OrganizationID");
        }

        bindViews();
    }
}
