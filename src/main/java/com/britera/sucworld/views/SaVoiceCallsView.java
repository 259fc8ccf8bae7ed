/*
 * Shows two buttons for a school's voice calls: one opens an announcement dialog and the other
 * opens SaMarksVoiceCallsView, both with the organisation code read in onCreate. Button lookups go
 * through findCachedView, which remembers findViewById results by id. setupButtons must run after
 * setContentView so those lookups find the buttons.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.AnnouncementDialog;

import java.util.HashMap;

public final class SaVoiceCallsView extends AppCompatActivity {

    private String organizationCode;

    /**
     * Creates the cache map on first use. A null lookup is stored as well, but get then returns
     * null again, so an id that was not found is looked up anew on each call.
     */
    public View findCachedView(int id) {

        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View view = (View) this.cachedViews.get(Integer.valueOf(id));

        if (view == null) {
            view = this.findViewById(id);
            this.cachedViews.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sa_voice_calls_view);
        DebugLog.logInfo("Activity", "SaVoiceCallsView");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            this.organizationCode = bundle.getString("OrganizationCode");
        }
        this.setupButtons();
    }

    private HashMap cachedViews;

    /**
     * Passes organizationCode on as the OrganizationCode extra; it is null if onCreate found no
     * extras.
     */
    private final void onReserved() {
        Intent voiceCallIntent = new Intent(this, SaMarksVoiceCallsView.class);
        voiceCallIntent.putExtra("OrganizationCode", this.organizationCode);
        this.startActivity(voiceCallIntent);
    }

    private final void showVoiceAnnouncement() {
        // The dialog is built even while the activity is finishing, but it is shown only when the
        // activity is not.
        DialogFragment voiceAnnouncement = AnnouncementDialog.Companion.newInstance(this.organizationCode);
        if (!this.isFinishing()) {
            voiceAnnouncement.show(this.getSupportFragmentManager(), "Voice Announcement");
        }
    }

    private final void setupButtons() {
        ((Button) this.findCachedView(ViewIds.announcementsBtnField)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onAnnouncementsClicked(SaVoiceCallsView.this);
            }
        });
        ((Button) this.findCachedView(ViewIds.marksBtnField)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onMarksClicked(SaVoiceCallsView.this);
            }
        });
    }

    /**
     * Static entry points that the click listeners call with the activity. Each one forwards to a
     * single private action.
     */
    public static final void onAnnouncementsClicked(SaVoiceCallsView activity) {
        activity.showVoiceAnnouncement();
    }

    public static final void onMarksClicked(SaVoiceCallsView activity) {
        activity.onReserved();
    }
}
