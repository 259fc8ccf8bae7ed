/*
 * Shows the same ticket_view layout as the support tickets screen and logs its own name; creation
 * does nothing else.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SucTAReportsView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_view);
        DebugLog.logInfo("Activity", "SucTAReportsView");
    }
}
