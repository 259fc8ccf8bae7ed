/*
 * Offers two buttons that open the announcements list for the organization code from the launching
 * intent. The text button opens it as type 0 and the voice button as type 1.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class PsAnnouncementsSelectionView extends Activity implements View.OnClickListener {

    // 0 --> Text Announcements , 1 --> Voice Announcements
    private int announcementType = -1;

    private String organizationCode;

    private void bindClickListeners() {
        findViewById(R.id.text_announcements_btn_field).setOnClickListener(this);
        findViewById(R.id.voice_announcements_btn_field).setOnClickListener(this);
    }

    /**
     * Identical to openVoiceAnnouncements. The list screen chooses its endpoint and parser from
     * the AnnouncementType extra alone.
     */
    private void openTextAnnouncements() {

        Intent intent = new Intent(this, PsAnnouncementsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("AnnouncementType", announcementType);
        startActivity(intent);
    }

    private void openVoiceAnnouncements() {

        Intent intent = new Intent(this, PsAnnouncementsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("AnnouncementType", announcementType);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.text_announcements_btn_field:
                // The field is set before the open method runs, because that method puts the
                // field's current value into the intent.
                announcementType = 0;
                openTextAnnouncements();
                break;
            case R.id.voice_announcements_btn_field:
                announcementType = 1;
                openVoiceAnnouncements();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_announcements_selection_view);
        DebugLog.logInfo("Activity", "PsAnnouncementsSelectionView");

        // organizationCode stays null when the activity is started without extras, and null is
        // passed on to the list screen.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }
        bindClickListeners();
    }
}
