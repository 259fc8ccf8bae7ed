/*
 * Shows a menu with two buttons, one opening PsApplyForPTMView and the other
 * PsPtmApprovalsStatusView. The activity itself is the click listener for both, registered in
 * onCreate after the layout is inflated. onClick dispatches on the view id, and any other id is
 * ignored.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class PsPtmManagementView extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Each case ends with break, so a click launches exactly one screen.
        switch (view.getId()) {
            case R.id.apply_for_ptm_btn_field: {
                openApplyForPtm();
            }
            break;
            case R.id.ptm_approvals_status_btn_field: {
                openApprovalsStatus();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_ptm_management);
        DebugLog.logInfo("Activity", "PsPtmManagementView");
        bindButtons();
    }

    /**
     * Must run after setContentView, otherwise findViewById returns null for both buttons.
     */
    private void bindButtons() {
        findViewById(R.id.apply_for_ptm_btn_field).setOnClickListener(this);
        findViewById(R.id.ptm_approvals_status_btn_field).setOnClickListener(this);
    }

    private void openApplyForPtm() {
        startActivity(new Intent(this, PsApplyForPTMView.class));
    }

    private void openApprovalsStatus() {
        startActivity(new Intent(this, PsPtmApprovalsStatusView.class));
    }
}
