/*
 * Shows a menu of three buttons, each opening another client-info screen and forwarding the
 * executive id from the ExecutiveID extra. onCreate reads the extra, then wires all three buttons
 * to this activity's onClick, which picks the screen by view id.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class ClientInfoUpdateView extends Activity implements View.OnClickListener {

    private String executiveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_info_update_view);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Stays null when the launching intent has no extras, and that null is then forwarded
            // to whichever screen opens.
            executiveId = data.getString("ExecutiveID");
        }
        DebugLog.logInfo("Activity", "ClientInfoUpdateView");

        bindButtons();
    }

    private void bindButtons() {
        findViewById(R.id.new_update_btn_field).setOnClickListener(this);
        findViewById(R.id.client_history_btn_field).setOnClickListener(this);
        findViewById(R.id.follow_up_btn_field).setOnClickListener(this);
    }

    private void openNewUpdate() {
        Intent i = new Intent(this, ClientInfoUpdateNewView.class);
        // The new-update screen receives the id under the UniqueCode key, while history and
        // follow-up receive it as ExecutiveID.
        i.putExtra("UniqueCode", executiveId);
        startActivity(i);
    }

    private void openHistory() {
        Intent i = new Intent(this, ClientInfoHistorySelectOrgView.class);
        i.putExtra("ExecutiveID", executiveId);
        startActivity(i);
    }

    private void openFollowUp() {
        Intent i = new Intent(this, ClientInfoFollowUpView.class);
        i.putExtra("ExecutiveID", executiveId);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // A click from any other view matches no case and does nothing.
        switch (v.getId()) {
            case R.id.new_update_btn_field:
                openNewUpdate();
                break;
            case R.id.client_history_btn_field:
                openHistory();
                break;
            case R.id.follow_up_btn_field:
                openFollowUp();
                break;
        }
    }
}
