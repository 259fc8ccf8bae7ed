/*
 * Serves as the app's entry login screen: it offers buttons that open the corona status report,
 * the government school login, the private schools and colleges login, or that dial telephonic
 * support. Each click listener set up in initViews calls a public static onXxxClick helper, which
 * forwards to the matching private action on this activity. Views are found through getCachedView,
 * which keeps every lookup in the shared viewCache map. The layout must be set in onCreate before
 * initViews runs, because the lookups search that layout.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.corona.views.CoronaStatusReportView;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class LoginScreenView extends android.support.v7.app.AppCompatActivity {
    public static final void onCoronaUpdatesClick(LoginScreenView view) {
        view.openCoronaUpdates();
    }

    public static final void onGovernmentSchoolsClick(LoginScreenView view) {
        view.openGovernmentSchools();
    }

    public static final void onPrivateSchoolsClick(LoginScreenView view) {
        view.openPrivateSchools();
    }

    public static final void onTelephonicSupportClick(LoginScreenView view) {
        view.callTelephonicSupport();
    }

    private final void openCoronaUpdates() {
        this.startActivity(new Intent(this, CoronaStatusReportView.class));
    }

    private final void openGovernmentSchools() {
        this.startActivity(new Intent(this, TSchoolLoginScreenView.class));
    }

    /**
     * The government and private school buttons are null-checked, so a layout without them is
     * skipped. The corona and support views are used without a check.
     */
    private final void initViews() {
        Button governmentSchoolsButton = (Button) this.getCachedView(ViewIds.governmentSchoolsBtnField);
        if (governmentSchoolsButton != null) {
            governmentSchoolsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    onGovernmentSchoolsClick(LoginScreenView.this);
                }
            });
        }

        Button privateSchoolsButton = (Button) this.getCachedView(ViewIds.privateSchoolsOrCollegesBtnField);
        if (privateSchoolsButton != null) {
            privateSchoolsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    onPrivateSchoolsClick(LoginScreenView.this);
                }
            });
        }

        this.startCoronaButtonAnimation();
        this.getCachedView(ViewIds.coronaUpdatesField).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onCoronaUpdatesClick(LoginScreenView.this);
            }
        });

        this.getCachedView(ViewIds.telephonicSupportBtnField).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onTelephonicSupportClick(LoginScreenView.this);
            }
        });

    }

    /**
     * Each pass lasts 1500 ms. REVERSE with INFINITE repeats fades the view in over 1.5 s and out
     * over 1.5 s, a 3 s cycle that never stops on its own.
     */
    private final void startCoronaButtonAnimation() {
        // endless fade in / fade out of the corona updates button
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(1500L);
        animation.setStartOffset(20L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        this.getCachedView(ViewIds.coronaUpdatesField).startAnimation(animation);

    }

    private final void openPrivateSchools() {
        this.startActivity(new Intent(this, PrivateSchoolsCollegesLoginView.class));
    }

    private final void callTelephonicSupport() {
        AppUtils.dialPhone(this, "+915550123456");
    }

    /**
     * The map is created on first use and filled from findViewById. A stored null is looked up
     * again on every call, because a null from the map falls through to findViewById. Results are
     * only meaningful after setContentView.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, this also finishes the activities below this one in the
        // task that share its affinity, so back leaves the app instead of returning to earlier
        // screens.
        this.finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_screen_view);
        DebugLog.logInfo("Activity", "LoginScreenView");
        this.initViews();

        try {
            // Prefixes the installed package's versionName with "V ". A failed package lookup is
            // caught and logged, so the screen still opens without the label.
            String versionName = "V " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            TextView versionView = (TextView) this.getCachedView(ViewIds.appVersionNoField);
            if (versionView != null) {
                versionView.setText(versionName);
            }
        } catch (Exception e) {
            DebugLog.logInfo("Exception", e.getMessage());
        }

    }

    /**
     * Raw map from view id to View, which is why getCachedView casts what it reads.
     */
    private HashMap viewCache;
}
