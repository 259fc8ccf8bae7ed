/*
 * Only inflates the client details layout and logs the screen name; it loads no data and wires no
 * controls.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class ExeClientDetailsView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_client_details_view);
        DebugLog.logInfo("Activity", "ExeClientDetailsView");
    }

}
