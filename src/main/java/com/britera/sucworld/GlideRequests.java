package com.britera.sucworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import d.b.a.l_2;
import d.b.a.p.h_2;
import d.b.a.p.m;

/**
 * Request manager that hands out GlideRequest builders.
 */
public class GlideRequests extends l_2 {
    public GlideRequests(d.b.a.e_2 glide, h_2 lifecycle, m requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    // Wraps plain options so the chain keeps the GlideOptions type.
    @Override
    protected void w(d.b.a.s.f_2 defaultOptions) {
        // Options that are already GlideOptions pass through unchanged; any others are copied into
        // a new GlideOptions, so the stored defaults are always GlideOptions.
        super.w(defaultOptions instanceof GlideOptions ? (GlideOptions) defaultOptions : new GlideOptions().b(defaultOptions));
    }


    /**
     * These casts hold only if the superclass builds its requests through l below, which always
     * returns GlideRequest.
     */
    @Override
    public GlideRequest<Bitmap> m() {
        return (GlideRequest<Bitmap>) super.m();
    }


    @Override
    public GlideRequest<Drawable> n() {
        return (GlideRequest<Drawable>) super.n();
    }


    @Override
    public GlideRequest<Drawable> s(Integer resourceId) {
        return (GlideRequest<Drawable>) super.s(resourceId);
    }


    @Override
    public GlideRequest<Drawable> t(String string) {
        return (GlideRequest<Drawable>) super.t(string);
    }


    @Override
    public <ResourceType> GlideRequest<ResourceType> l(Class<ResourceType> resourceClass) {
        // Overriding this is what makes every request from this manager a GlideRequest.
        return new GlideRequest<>(a, this, resourceClass, b);
    }
}
