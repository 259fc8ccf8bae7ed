/*
 * Menu screen whose three buttons open the new, existing and revisit-or-reject status report
 * screens. onCreate resolves the executive profile from the intent before binding the buttons, and
 * each button then forwards that profile under the ExecutiveLoginInfo extra, so all three screens
 * receive the same profile data.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.models.UserProfile;
import com.britera.sucworld.utils.DebugLog;

public class ExeDailyStatusReportView extends Activity implements View.OnClickListener {
    /**
     * Stays null when the intent has no extras; each screen is then launched with a null
     * ExecutiveLoginInfo extra.
     */
    private UserProfile executiveInfo;


    private void openExistingReports() {
        Intent intent = new Intent(ExeDailyStatusReportView.this, ExeExistingStatusReportsView.class);
        intent.putExtra("ExecutiveLoginInfo", executiveInfo);
        startActivity(intent);
    }


    private void bindButtons() {
        /**
         * Assign all click listeners here.
         */
        findViewById(R.id.new_status_reports_btn_field).setOnClickListener(this);
        findViewById(R.id.existing_status_reports_btn_field).setOnClickListener(this);
        findViewById(R.id.revisit_or_reject_btn_field).setOnClickListener(this);
    }


    private void openNewReports() {
        Intent intent = new Intent(ExeDailyStatusReportView.this, ExeNewDailyStatusReportsView.class);
        intent.putExtra("ExecutiveLoginInfo", executiveInfo);
        startActivity(intent);
    }

    private void openRevisitOrReject() {
        Intent intent = new Intent(ExeDailyStatusReportView.this, ExeRevisitOrRejectView.class);
        intent.putExtra("ExecutiveLoginInfo", executiveInfo);
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        // Ids not matched by a case do nothing.
        switch (view.getId()) {
            case R.id.new_status_reports_btn_field:
                openNewReports();
                break;
            case R.id.existing_status_reports_btn_field:
                openExistingReports();
                break;
            case R.id.revisit_or_reject_btn_field:
                openRevisitOrReject();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_daily_status_report_view);
        DebugLog.logInfo("Activity", "ExeDailyStatusReportView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A full serialized profile is used when present; only when it is missing is a bare
            // UserProfile built, with just its login id set from the ExecutiveID string.
            executiveInfo = (UserProfile) extras.getSerializable("ExecutiveLoginInfo");
            if (executiveInfo == null) {
                executiveInfo = new UserProfile();
                // The home menu passes only the executive's code.
                executiveInfo.setLoginId(extras.getString("ExecutiveID"));
            }
        }
        bindButtons();
    }
}
