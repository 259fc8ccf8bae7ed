/*
 * Shows a menu of four buttons, each of which opens another screen with a scene-transition
 * animation. onCreate inflates the layout, reads the organization code from the launching intent
 * and then wires every button to onClick, which dispatches by view id. The greetings, text
 * announcements and voice announcements screens receive the organization code under the
 * "OrganizationCode" extra. The video player receives only a fixed "VideoMode" value.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaAnnouncementsView extends Activity implements View.OnClickListener {
    /**
     * Read once in onCreate. It stays null when the launching intent has no extras, and is then
     * forwarded as null to the three screens that take it.
     */
    private String organizationCode;
    /**
     * Initialize click listeners
     */
    private void setupClickListeners() {
        // All four buttons share this activity as their listener, so each id registered here needs
        // a matching case in onClick. A click from an id without a case is silently ignored.
        findViewById(R.id.greetings_btn_field).setOnClickListener(this);
        findViewById(R.id.announcements_btn_field).setOnClickListener(this);
        findViewById(R.id.voice_announcements_btn_field).setOnClickListener(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
    }

    /**
     * Open school voice announcements page
     */
    private void openVoiceAnnouncements() {
        Intent intent = new Intent(SaAnnouncementsView.this, SaVoiceAnnouncementsListView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Open school video announcement page
     */
    public void openVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        // No organization code is forwarded here, unlike the three other destinations.
        intent.putExtra("VideoMode", 11);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.greetings_btn_field:
                openGreetings();
                break;
            case R.id.announcements_btn_field:
                openAnnouncements();
                break;
            case R.id.voice_announcements_btn_field:
                openVoiceAnnouncements();
                break;
            case R.id.video_icon_btn_field:
                openVideoPlayer();
                break;
        }
    }

    /**
     * Open school greetings page
     */
    private void openGreetings() {
        Intent intent = new Intent(SaAnnouncementsView.this, SaGreetingsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Open school announcements page
     */
    private void openAnnouncements() {
        Intent intent = new Intent(SaAnnouncementsView.this, SaAnnouncementsListView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_announcements_view);
        DebugLog.logInfo("Activity", "SaAnnouncementsView");

        // Get extras from previous activity
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }

        // Must run after setContentView, since findViewById returns null before the layout is
        // inflated and the setOnClickListener calls would then throw.
        setupClickListeners();
    }
}
