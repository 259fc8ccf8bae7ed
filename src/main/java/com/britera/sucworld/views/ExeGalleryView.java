/*
 * Shows the gallery layout and logs that the screen opened; it holds no state and handles no
 * input.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class ExeGalleryView extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_view);

        DebugLog.logInfo("Activity", "ExeGalleryView");
    }
}
