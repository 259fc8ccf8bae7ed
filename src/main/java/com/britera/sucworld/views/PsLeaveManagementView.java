/*
 * Presents a two-button leave menu. It forwards the caller's organisation code, student code and
 * login object to either the apply-for-leave screen or the leave status screen. onCreate reads the
 * three extras and then wires the buttons; nothing is fetched here.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.DebugLog;

public class PsLeaveManagementView extends Activity {

    private LoginUser loginInfo;
    private String organizationCode;
    private String uniqueCode;

    /**
     * The login object arrives under the key LoginInfo but is passed on under LoginDetail.
     */
    private void openApplyForLeave() {
        Intent intent = new Intent(this, PsApplyForLeaveView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("LoginDetail", loginInfo);
        startActivity(intent);
    }

    private void openLeaveStatus() {
        Intent intent = new Intent(this, PsLeaveApprovalsStatusView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("LoginDetail", loginInfo);
        startActivity(intent);
    }

    private void setupButtons() {
        findViewById(R.id.apply_for_leave_btn_field).setOnClickListener(v -> {
            // Start Apply for Leave
            openApplyForLeave();
        });
        findViewById(R.id.leave_approval_status_btn_field).setOnClickListener(v -> {
            // Open Leave Approval status
            openLeaveStatus();

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_leave_management_view);
        DebugLog.logInfo("Activity", "PsLeaveManagementView");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            organizationCode = b.getString("OrganizationCode");
            uniqueCode = b.getString("UniqueCode");
            // Any extra that is absent stays null and is forwarded as null.
            loginInfo = (LoginUser) b.getSerializable("LoginInfo");
        }
        setupButtons();
    }
}
