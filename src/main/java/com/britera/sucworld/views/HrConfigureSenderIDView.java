/*
 * Menu screen whose two buttons open either the new-configuration screen or the change-sender-ID
 * screen. Each button passes on the "ExecutiveID" extra that this activity was started with.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class HrConfigureSenderIDView extends Activity {
    /**
     * Stays null when the starting intent has no extras, and is then forwarded as null.
     */
    private String executiveId;

    private void openChangeSenderIdScreen() {
        Intent intent = new Intent(HrConfigureSenderIDView.this, HrChangeSenderIDView.class);
        intent.putExtra("ExecutiveID", executiveId);
        startActivity(intent);
    }

    /**
     * Starts HrNewConfiguredView with the same ExecutiveID extra, leaving this menu on the back
     * stack.
     */
    private void openNewConfiguredScreen() {
        Intent intent = new Intent(HrConfigureSenderIDView.this, HrNewConfiguredView.class);
        intent.putExtra("ExecutiveID", executiveId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_configure_sender_id_view);
        DebugLog.logInfo("Activity", "HrConfigureSenderIDView");
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null)
            executiveId = data.getString("ExecutiveID");
        findViewById(R.id.new_configure_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewConfiguredScreen();
            }
        });
        findViewById(R.id.change_sender_id_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeSenderIdScreen();
            }
        });
    }
}
