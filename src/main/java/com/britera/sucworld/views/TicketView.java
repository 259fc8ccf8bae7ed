/*
 * A menu screen with two buttons: one opens the raise-ticket screen and the other opens the
 * support ticket status screen. The "UniqueCode" value this screen was started with is forwarded
 * only to the raise-ticket screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class TicketView extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ticket_view);

        DebugLog.logInfo("Activity", "TicketView");

        findViewById(R.id.raise_ticket_btn_field).setOnClickListener(this);
        findViewById(R.id.ticket_status_btn_field).setOnClickListener(this);

    }

     /* On Click Listener */

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id picks the screen.
        switch (v.getId()) {
            case R.id.raise_ticket_btn_field:

                openRaiseTicket();

                break;

            case R.id.ticket_status_btn_field:

                openTicketStatus();
                break;
        }
    }

    private void openTicketStatus() {
        Intent intent = new Intent(this, CcSupportTicketStatusView.class);
        startActivity(intent);
    }

    private void openRaiseTicket() {
        Intent intent = new Intent(this, RaiseTicketView.class);
        // getStringExtra returns null when the extra is missing, and that null is passed on as is.
        intent.putExtra("UniqueCode", getIntent().getStringExtra("UniqueCode"));
        startActivity(intent);
    }
}
