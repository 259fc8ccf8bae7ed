/*
 * Menu screen for leave management. It reads the OrganizationCode extra in onCreate and then wires
 * click listeners on three buttons. The leave requests button opens SaLeaveRequestsListView with
 * that code, and the video icon opens VideoPlayingView with a fixed VideoMode. setupClickListeners
 * must run after setContentView, because it looks up the buttons by id.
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

public class SaLeaveManagementView extends Activity {

    /**
     * Null when the launching intent has no OrganizationCode extra, and it is passed on as is.
     */
    private String organizationCode;

    // Setup click listeners
    private void setupClickListeners() {
        // The same local variable is reused for the second button once the first listener is
        // attached.
        View button = findViewById(R.id.leave_requests_btn_field);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLeaveRequests();
            }
        });

        button = findViewById(R.id.leave_approval_status_btn_field);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApprovalStatusClicked();
            }
        });


        View videoTrainingIcon = findViewById(R.id.video_icon_btn_field);
        videoTrainingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoPlayer();
            }
        });
    }

    private void onApprovalStatusClicked() {

    }

    // Open the leave requests screen
    private void openLeaveRequests() {
        Intent intent = new Intent(this, SaLeaveRequestsListView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // No transition options are used here, unlike the video launch below.
        startActivity(intent);
    }

    public void openVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 17);

        // makeSceneTransitionAnimation needs API 21, so older devices start the player without
        // options.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_leave_management_view);
        DebugLog.logInfo("Activity", "SaLeaveManagementView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

        // Runs after the extras are read, so the click handlers see the organization code.
        setupClickListeners();
    }


}
