/*
 * Shows two buttons for support tickets: one opens ExeRaiseTicketView with the executive id from
 * the launching intent, and the other opens CcSupportTicketStatusView with no extras. executiveId
 * stays null when the intent has no extras or no ExecutiveID entry, and that null is passed on as
 * it is.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class ExeSupportTicketsView extends Activity implements View.OnClickListener {

    /**
     * Read once in onCreate and only forwarded to the raise-ticket screen.
     */
    private String executiveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_supports_tickets_view);
        DebugLog.logInfo("Activity", "ExeSupportTicketsView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }
        findViewById(R.id.raise_ticket_btn_field).setOnClickListener(this);
        findViewById(R.id.ticket_status_btn_field).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.raise_ticket_btn_field:
                openRaiseTicket();
                break;
            case R.id.ticket_status_btn_field:
                // The last case, so no break is needed.
                openTicketStatus();
        }
    }

    private void openRaiseTicket() {
        Intent intent = new Intent(this, ExeRaiseTicketView.class);
        intent.putExtra("ExecutiveID", executiveId);
        startActivity(intent);
    }

    private void openTicketStatus() {
        Intent intent = new Intent(this, CcSupportTicketStatusView.class);
        startActivity(intent);
    }
}
