package com.britera.sucworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Request manager that hands out GlideRequest builders.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(com.bumptech.glide.Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    // Wraps plain options so the chain keeps the GlideOptions type.
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions defaultOptions) {
        // Options that are already GlideOptions pass through unchanged; any others are copied into
        // a new GlideOptions, so the stored defaults are always GlideOptions.
        super.setRequestOptions(defaultOptions instanceof GlideOptions ? (GlideOptions) defaultOptions : new GlideOptions().apply(defaultOptions));
    }


    /**
     * These casts hold only if the superclass builds its requests through as below, which always
     * returns GlideRequest.
     */
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }


    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }


    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }


    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }


    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Overriding this is what makes every request from this manager a GlideRequest.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }
}
