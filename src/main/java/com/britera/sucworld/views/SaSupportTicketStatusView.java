/*
 * Menu screen offering two ways to check ticket status. Its buttons open the ticket-number search
 * or the organization search. Only the organization search receives the CustomerCareSelected flag
 * and OrganizationID that this screen read from its own intent.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaSupportTicketStatusView extends Activity {

    /**
     * From the "CustomerCareSelected" extra; false when no extras were passed.
     */
    private boolean customerCareSelected;
    /**
     * From the "OrganizationID" extra and forwarded unchanged; the organization search runs a
     * search with it as soon as it opens.
     */
    private String organizationId;

    private void openOrgSearch() {
        Intent intent = new Intent(this,SaSupportTicketByOrgView.class);
        intent.putExtra("CustomerCareSelected",customerCareSelected);
        intent.putExtra("OrganizationID",organizationId);
        startActivity(intent);
    }

    /**
     * Starts the number search without extras, since that screen asks the user for the number.
     */
    private void openTicketNoSearch() {
        Intent intent = new Intent(this,SaSupportTicketByTicketNoView.class);
        startActivity(intent);
    }

    private void bindButtons() {
        View byTicketNoBtn = findViewById(R.id.by_ticket_no_btn_field);
        byTicketNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTicketNoSearch();
            }
        });
        View byOrganizationCodeSearch = findViewById(R.id.by_organization_code_btn_field);
        byOrganizationCodeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrgSearch();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_support_ticket_status_view);
        DebugLog.logInfo("Activity", "SaSupportTicketStatusView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            customerCareSelected = extras.getBoolean("CustomerCareSelected");
            organizationId = extras.getString("OrganizationID");
        }
        bindButtons();
    }
}
