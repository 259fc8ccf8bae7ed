/*
 * Receives a broadcast that carries an audio file and a title and, when the file exists, opens
 * FakeRingerActivity with both. Missing extras leave the fields unchanged, so a reused receiver
 * instance would act on values from an earlier broadcast.
 */
package com.britera.sucworld.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.FakeRingerActivity;

import java.io.File;
import java.util.Calendar;

public final class AutomaticReportsReceiver extends BroadcastReceiver {

    private File audioFile;
    private String title;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        if (extras != null) {
            // Throws ClassCastException if the extra is not a File, for example a path string.
            audioFile = (File) extras.get("AudioFilePath");
            title = extras.getString("title");

        }

        Calendar cal = Calendar.getInstance();
        DebugLog.logInfo("BroadcastReceiver", "AutomaticReportsReceiver " + cal.getTime());

        // Nothing starts when the file is missing or has been deleted since the broadcast was
        // sent.
        if (audioFile != null && audioFile.exists()) {
            Intent intentRinger = new Intent(context, FakeRingerActivity.class);
            intentRinger.putExtra("AudioFilePath", audioFile);
            intentRinger.putExtra("title", title);
            // FLAG_ACTIVITY_NEW_TASK is added below API 24 and on API 28 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intentRinger.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (context != null) {
                context.startActivity(intentRinger);
            }
        }
    }

}
