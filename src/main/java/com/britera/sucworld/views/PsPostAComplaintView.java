/*
 * Opens a screen that inflates ps_home_work_view and logs its name, with no other behaviour.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class PsPostAComplaintView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_home_work_view);
        DebugLog.logInfo("Activity", "PsPostAComplaintView");
    }
}
