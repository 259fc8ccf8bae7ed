/*
 * Displays the leave request layout and logs the activity name when it is created. It keeps no
 * state and registers no listeners.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaLeaveRequestView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_leave_request_view);
        DebugLog.logInfo("Activity", "SaLeaveRequestView");

    }


}
