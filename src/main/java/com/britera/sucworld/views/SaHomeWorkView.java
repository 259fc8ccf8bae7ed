/*
 * Offers four homework actions and forwards the organization details it received to the screen
 * each action opens. onCreate copies the intent extras into fields and wires every button to this
 * activity, and onClick routes each tap by view ID.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaHomeWorkView extends Activity implements View.OnClickListener {

    /**
     * Copied from the intent. Without extras they stay null and are forwarded as null extras.
     */
    private String organizationCode, roleId, uniqueCode, organizationName;

    /**
     * Set by onClick just before openAssignHomeWork, so the same assign screen opens for the whole
     * class or for individual students depending on which button was pressed.
     */
    private boolean individualStudentSelected = false;

    private void openAssignHomeWork() {
        Intent intent = new Intent(this, SaAssignHomeWorkView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("IndividualStudentSelected", individualStudentSelected);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("OrganizationName", organizationName);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    private void bindClickListeners() {
        findViewById(R.id.view_home_work_btn_field).setOnClickListener(this);
        findViewById(R.id.assign_home_work_btn_field).setOnClickListener(this);
        findViewById(R.id.individual_assign_work_btn_field).setOnClickListener(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
    }

    private void openViewHomeWorks() {
        // Unlike the assign screen, this one gets neither the organization name nor the selection
        // flag.
        Intent intent = new Intent(this, SaViewHomeWorksView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    public void openVideoPlayer() {
        int VIDEO_PLAYER = 6;
        Intent intent = new Intent(this, VideoPlayingView.class);
        // Starts the player with VideoMode as its only extra.
        intent.putExtra("VideoMode", VIDEO_PLAYER);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the two assign cases change individualStudentSelected. IDs not listed fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.view_home_work_btn_field:
                openViewHomeWorks();
                break;
            case R.id.assign_home_work_btn_field:
                individualStudentSelected = false;
                openAssignHomeWork();
                break;
            case R.id.individual_assign_work_btn_field:
                individualStudentSelected = true;
                openAssignHomeWork();
                break;
            case R.id.video_icon_btn_field:
                openVideoPlayer();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_home_work_view);
        DebugLog.logInfo("Activity", "SaHomeWorkView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            uniqueCode = bundle.getString("UniqueCode");
            roleId = bundle.getString("role_id");
            organizationName = bundle.getString("OrganizationName");
        }

        bindClickListeners();
    }
}
