/*
 * Shows the complaints layout and logs its creation; the screen has no other behavior or data.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaComplaintsView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_complaints_view);

        DebugLog.logInfo("Activity", "SaComplaintsView");
    }

}
