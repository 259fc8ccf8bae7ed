/*
 * Application class that stores a static reference to itself for getInstance and sets Glide's view
 * tag id in onCreate. It also builds one Volley queue lazily and feeds it through
 * addToRequestQueue, which gives every request a shared tag and a fixed retry policy.
 */
package com.britera.sucworld;

import android.content.Context;

import com.britera.sucworld.utils.DebugLog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.request.target.ViewTarget;

public class SucApplicationController extends android.support.multidex.MultiDexApplication {

    public static final String TAG = SucApplicationController.class.getSimpleName();
    private static SucApplicationController instance;
    private RequestQueue requestQueue;

    public static synchronized SucApplicationController getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    /**
     * Add request to a queue.
     *
     * @param req For requesting Network
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        // Each request waits 20000 ms and is retried once; with a multiplier of 1.0, the retry's
        // timeout grows to 40000 ms.
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    /**
     * Get RequestQueue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        try {
            // Both steps share one try block, so if setTagId throws, AsyncTask is not loaded here;
            // Class.forName also runs that class's static initializer on this thread.
            ViewTarget.setTagId(R.id.glide_tag);
            Class.forName("android.os.AsyncTask");
        } catch (Exception exception) {
            DebugLog.logDebug("SucApplicationController onCreate Exception", exception.getMessage());
        }
        instance = this;
        super.onCreate();
    }

}
