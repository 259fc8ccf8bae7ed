/*
 * Displays the DSR layout and logs the screen name, with no data loading or user input handling.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SucAdmDsrView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suc_admin_dsr_view);
        DebugLog.logInfo("Activity","SucAdmDsrView");
    }
}
