/*
 * Shows a fixed layout and logs that it opened; it has no other behaviour.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaSchoolWebView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sa_release_results_views);
        DebugLog.logInfo("Activity", "SaSchoolWebView");
    }
}
