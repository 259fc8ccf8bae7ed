/*
 * Static entry points that pass the given context, fragment or activity to Glide.with and cast the
 * returned request manager to GlideRequests; a ClassCastException is thrown if Glide hands back
 * any other manager type.
 */
package com.britera.sucworld;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Entry points that hand out GlideRequests instead of the plain request manager.
 */
public final class GlideApp {

    public static GlideRequests with(Context context) {
        return (GlideRequests) com.bumptech.glide.Glide.with(context);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) com.bumptech.glide.Glide.with(fragment);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) com.bumptech.glide.Glide.with(activity);
    }
}
