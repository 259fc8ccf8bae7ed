package com.britera.sucworld;

import android.content.Context;

import com.britera.sucworld.utils.DebugLog;

import d.a.a.l_2;
import d.a.a.m;
import d.a.a.u.k_2;
import d.b.a.s.j.i_2;

public class SucApplicationController extends c.b.f.b {

    public static final String TAG = SucApplicationController.class.getSimpleName();
    private static SucApplicationController instance;
    private m requestQueue;

    /**
     * Returns null until onCreate has run, because only onCreate assigns the instance.
     */
    public static synchronized SucApplicationController getInstance() {
        return instance;
    }

    /**
     * Add request to a queue.
     *
     * @param req For requesting Network
     */
    public <T> void addToRequestQueue(l_2<T> req) {
        // Every request goes through this method, so every queued request gets the same tag and
        // the same 20000, 1, 1.0f settings.
        req.Q(TAG);
        req.O(new d.a.a.d_2(
                20000,
                1,
                1.0f));
        getRequestQueue().a(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call must come first so the base context is set before this receives it.
        super.attachBaseContext(base);
        c.b.f.a.k(this);
    }

    /**
     * Get RequestQueue.
     */
    public m getRequestQueue() {
        // Built on the first call with the application context, so the queue never holds an
        // Activity.
        if (requestQueue == null) {
            requestQueue = k_2.a(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        // A failure here is only logged, and startup goes on to set the instance and call
        // super.onCreate().
        try {
            i_2.p(R.id.glide_tag);
            // Loads AsyncTask on the main thread before any background thread can load it first.
            Class.forName("android.os.AsyncTask");
        } catch (Exception exception) {
            DebugLog.logDebug("SucApplicationController onCreate Exception", exception.getMessage());
        }
        instance = this;
        super.onCreate();
    }

}
