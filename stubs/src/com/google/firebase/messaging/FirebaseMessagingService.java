package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import java.util.List;

/**
 * Stand-in for firebase-messaging's FirebaseMessagingService (Google's Firebase messaging library,
 * which Maven Central does not serve). Google Play services delivers a message by starting the
 * app's service that declares the com.google.firebase.MESSAGING_EVENT intent filter; this class
 * turns that start into onMessageReceived (or, for a new token, onNewToken). The static
 * {@link #deliver} and {@link #deliverNewToken} do the platform's part: they find that service
 * through the manifest and start it with the message. The call is handled on the thread that
 * runs onStartCommand (the library uses a worker thread). Nothing reaches a real server.
 */
public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Starts the app's messaging service with a pushed message, as Google Play services would. */
    public static void deliver(Context context, RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT);
        intent.putExtras(message.getBundle());
        start(context, intent);
    }

    /** Starts the app's messaging service with a freshly issued token. */
    public static void deliverNewToken(Context context, String token) {
        Intent intent = new Intent(ACTION_NEW_TOKEN);
        intent.putExtra("token", token);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(query, 0);
        if (found == null || found.isEmpty()) {
            throw new IllegalStateException("no service in the manifest handles " + ACTION_MESSAGING_EVENT);
        }
        ServiceInfo service = found.get(0).serviceInfo;
        intent.setClassName(service.packageName, service.name);
        context.startService(intent);
    }
}
