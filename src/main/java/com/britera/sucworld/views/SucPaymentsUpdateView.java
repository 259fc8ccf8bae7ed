/*
 * Shows the ticket_view layout and logs its creation, with no data loading or input handling of
 * its own.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SucPaymentsUpdateView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_view);
        DebugLog.logInfo("Activity", "SucPaymentsUpdateView");
    }
}
