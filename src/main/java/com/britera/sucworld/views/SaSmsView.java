/*
 * Menu screen that passes the organization code on to one of five SMS and voice screens. onCreate
 * reads the code and role id from the intent, and setupButtons connects each button through
 * getCachedView to a helper that starts the matching activity. Only the voice announcements screen
 * also receives role_id.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class SaSmsView extends AppCompatActivity {

    private String organizationCode;

    private String roleId;
    /**
     * Raw map from view id, boxed as Integer, to the View found for it. It is created on first
     * use.
     */
    private HashMap viewCache;

    private void openGreetingsScreen() {
        Intent intent = new Intent(SaSmsView.this, SaGreetingsView.class);
        intent.putExtra("OrganizationCode", organizationCode);

        SaSmsView.this.startActivity(intent);
    }

    private void openSmsOrNotificationScreen() {
        Intent intent = new Intent(SaSmsView.this, SaSmsOrNotificationView.class);
        intent.putExtra("OrganizationCode", organizationCode);

        SaSmsView.this.startActivity(intent);
    }

    private void openSmsAccountScreen() {
        Intent intent = new Intent(SaSmsView.this, SaSMSAccountView.class);
        intent.putExtra("OrganizationCode", organizationCode);

        SaSmsView.this.startActivity(intent);
    }

    private void openVoiceAnnouncementsScreen() {
        Intent intent = new Intent(SaSmsView.this, SaVoiceAnnouncementsListView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // Only this target receives role_id, which stays null if the launching intent lacked it.
        intent.putExtra("role_id", roleId);

        SaSmsView.this.startActivity(intent);
    }

    private void openVoiceCallsScreen() {
        Intent intent = new Intent(SaSmsView.this, SaSmsVoiceCallsView.class);
        intent.putExtra("OrganizationCode", organizationCode);

        SaSmsView.this.startActivity(intent);
    }

    private void setupButtons() {

        Button button = (Button)this.getCachedView(ViewIds.smsBtnField);

        // Each button is wired only if the layout contains it, so missing buttons are skipped
        // quietly.
        if (button != null) {
            button.setOnClickListener((View v) -> {

                openSmsAccountScreen();
            });
        }

        button = (Button)this.getCachedView(ViewIds.voiceCallsBtnField);

        if (button != null) {
            button.setOnClickListener((View v) -> {

                openVoiceCallsScreen();
            });
        }

        button = (Button)this.getCachedView(ViewIds.greetingsBtnField);

        if (button != null) {
            button.setOnClickListener((View v) -> {

                openGreetingsScreen();
            });
        }

        button = (Button)this.getCachedView(ViewIds.voiceAnnouncementsBtnField);

        if (button != null) {
            button.setOnClickListener((View v) -> {

                openVoiceAnnouncementsScreen();
            });
        }

        button = (Button)this.getCachedView(ViewIds.smsOrNotificationBtnField);

        // Unlike the four buttons above, this one is used without a null check.
        button.setOnClickListener((View v) -> {

            openSmsOrNotificationScreen();
        });
    }

    // Looks up a view by id once and caches it for later calls
    public View getCachedView(int id) {
        // Created lazily, so the first lookup can come before any setup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A null lookup is stored too. It is looked up again next time, because get also returns
        // null for it.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setContentView(R.layout.sa_sms_view);
        DebugLog.logInfo("Activity", "SaSmsView");

        Intent i = this.getIntent();
        Bundle bundle = i.getExtras();

        // Without extras both fields stay null, and the buttons still open their screens with null
        // values.
        if (bundle != null) {
            this.organizationCode = bundle.getString("OrganizationCode");
            this.roleId = bundle.getString("role_id");
        }

        this.setupButtons();

    }
}
