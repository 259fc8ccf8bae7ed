package com.britera.sucworld;

import android.content.Context;
import android.support.v4.app.g_2;
import android.support.v4.app.h_2;

/**
 * Entry points that hand out GlideRequests instead of the plain request manager.
 */
public final class GlideApp {

    /**
     * Each cast succeeds only if the manager created for this context is a GlideRequests; any
     * other type throws ClassCastException.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) d.b.a.e_2.t(context);
    }

    public static GlideRequests with(g_2 fragment) {
        return (GlideRequests) d.b.a.e_2.u(fragment);
    }

    public static GlideRequests with(h_2 activity) {
        return (GlideRequests) d.b.a.e_2.v(activity);
    }
}
