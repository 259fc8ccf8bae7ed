/*
 * Started-only service with no binding and no work of its own; START_STICKY asks the system to
 * recreate it after it is killed.
 */
package com.britera.sucworld.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class DriverTrackingUploadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }
}
