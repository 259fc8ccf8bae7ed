/*
 * Shows three support options and opens the matching screen when one of three buttons is tapped.
 * onCreate reads the organisation and role ids from the launching intent into fields. onClick then
 * dispatches by view id to one of three open methods, which forward those ids as extras. Each of
 * them starts its activity with a scene-transition animation where the platform supports it.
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

public class SaSupportsTicketsView extends Activity implements View.OnClickListener {

    /**
     * Both ids come from the launching intent's extras and stay null when it carries none; this
     * class only forwards them and never checks them.
     */
    private String organizationId;
    private String roleId;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sa_supports_tickets_view);
        DebugLog.logInfo("Activity", "SaSupportsTicketsView");
        Bundle bundleObj = getIntent().getExtras();
        if (bundleObj != null) {
            organizationId = bundleObj.getString("OrganizationID");
            roleId = bundleObj.getString("role_id");
        }
        // The activity is the click listener for all three buttons, and onClick tells them apart
        // by view id.
        findViewById(R.id.raise_ticket_btn_field).setOnClickListener(this);
        findViewById(R.id.ticket_status_btn_field).setOnClickListener(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
    }

    private void openRaiseTicket() {
        Intent intent = new Intent(this, SaRaiseSupportTicketView.class);
        intent.putExtra("OrganizationID",organizationId);
        intent.putExtra("RoleID",roleId);

        // makeSceneTransitionAnimation exists only from API 21 (Lollipop), so older devices start
        // the activity without options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(SaSupportsTicketsView.this).toBundle();
            startActivity(intent, bundle);
        } else {
            startActivity(intent);
        }
    }

    private void openTicketStatus() {
        Intent intent = new Intent(this, SaSupportTicketsListView.class);
        intent.putExtra("OrganizationID",organizationId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(SaSupportsTicketsView.this).toBundle();
            startActivity(intent, bundle);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall through without action.
        switch (view.getId()) {
            case R.id.raise_ticket_btn_field:
                openRaiseTicket();
                break;
            case R.id.ticket_status_btn_field:
                openTicketStatus();
                break;
            case R.id.video_icon_btn_field:
                openVideoPlayer();
                break;
        }
    }

    public void openVideoPlayer() {
        Intent intent = new Intent(SaSupportsTicketsView.this, VideoPlayingView.class);
        // The player receives the integer 24 under "VideoMode" and gets no organisation or role
        // id.
        intent.putExtra("VideoMode", 24);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(SaSupportsTicketsView.this).toBundle();
            startActivity(intent, bundle);
        } else {
            startActivity(intent);
        }
    }
}
