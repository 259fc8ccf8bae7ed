/*
 * Opens a screen that only inflates the ps_home_work_view layout and logs its own name.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

/**
 * Display Study Materials For parent
 */
public class PsStudyMaterialsView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_home_work_view);
        DebugLog.logInfo("Activity", "PsStudyMaterialsView");
    }

}
