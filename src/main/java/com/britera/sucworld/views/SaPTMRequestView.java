/*
 * Shows the PTM request layout and logs the screen name when created. It reads no extras and
 * attaches no listeners.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaPTMRequestView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_ptm_request_view);
        DebugLog.logInfo("Activity", "SaPTMRequestView");
    }

}
