/*
 * Activity that only shows the notes layout and logs its creation; it holds no state and handles
 * no input.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaNotesView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_notes_view);

        DebugLog.logInfo("Activity", "SaNotesView");
    }
}
