/*
 * Hub screen for parent-teacher meeting management with two buttons. One opens the PTM request
 * list for the organization code received in the intent, and the other starts a video. Both
 * buttons are routed through a single onClick switch on the view id.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaPtmManagementView extends Activity implements View.OnClickListener {

    private String organizationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_ptm_management_view);
        DebugLog.logInfo("Activity", "SaPtmManagementView");

        bindClickListeners();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.ptm_requests_btn_field).setOnClickListener(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
    }

    private void openPtmRequests() {
        Intent intent = new Intent(this, SaPTMRequestsListView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    /**
     * Starts VideoPlayingView with VideoMode 18. From Lollipop on it uses a scene transition;
     * older versions fall back to a plain start because makeSceneTransitionAnimation exists only
     * from API 21.
     */
    public void openVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 18);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ptm_requests_btn_field:
                openPtmRequests();
                break;

            case R.id.video_icon_btn_field:
                openVideoPlayer();
                break;

        }
    }
}
