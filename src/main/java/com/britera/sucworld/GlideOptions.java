package com.britera.sucworld;

import android.graphics.Bitmap;

import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.l_2;
import com.bumptech.glide.load.n.j_2;

import d.b.a.i_2;

/**
 * Request options whose chained calls keep returning GlideOptions.
 */
public final class GlideOptions extends d.b.a.s.f_2 implements Cloneable {

    /**
     * These overrides only narrow the return type, so option chains stay GlideOptions. Each cast
     * holds only while the superclass returns this object or a copy of the same class.
     */
    @Override
    public GlideOptions V() {
        return (GlideOptions) super.V();
    }

    @Override
    public GlideOptions W() {
        return (GlideOptions) super.W();
    }

    @Override
    public GlideOptions Z(int width, int height) {
        return (GlideOptions) super.Z(width, height);
    }

    @Override
    public GlideOptions a0(int resourceId) {
        return (GlideOptions) super.a0(resourceId);
    }

    @Override
    public GlideOptions b0(i_2 priority) {
        return (GlideOptions) super.b0(priority);
    }

    @Override
    public <Y> GlideOptions f0(h_2<Y> option, Y value) {
        return (GlideOptions) super.f0(option, value);
    }

    @Override
    public GlideOptions g0(g_2 key) {
        return (GlideOptions) super.g0(key);
    }

    @Override
    public GlideOptions h0(float sizeMultiplier) {
        return (GlideOptions) super.h0(sizeMultiplier);
    }

    @Override
    public GlideOptions i0(boolean skipMemoryCache) {
        return (GlideOptions) super.i0(skipMemoryCache);
    }

    @Override
    public GlideOptions j0(l_2<Bitmap> transformation) {
        return (GlideOptions) super.j0(transformation);
    }

    @Override
    public GlideOptions n0(boolean isTransformationRequired) {
        return (GlideOptions) super.n0(isTransformationRequired);
    }

    /**
     * Merges the given options into these; the argument may be any options type, but the result is
     * still GlideOptions.
     */
    @Override
    public GlideOptions b(d.b.a.s.a<?> requestOptions) {
        return (GlideOptions) super.b(requestOptions);
    }

    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    /**
     * The copy is the same runtime class, which is why the cast succeeds.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions g(Class<?> resourceClass) {
        return (GlideOptions) super.g(resourceClass);
    }

    @Override
    public GlideOptions h(j_2 diskCacheStrategy) {
        return (GlideOptions) super.h(diskCacheStrategy);
    }

    @Override
    public GlideOptions j(com.bumptech.glide.load.p.c.j_2 downsampleStrategy) {
        return (GlideOptions) super.j(downsampleStrategy);
    }

    @Override
    public GlideOptions k(int timeout) {
        return (GlideOptions) super.k(timeout);
    }

    /**
     * Returns this instead of casting what the superclass returned, so the chain keeps this exact
     * object.
     */
    @Override
    public GlideOptions T() {
        super.T();
        return this;
    }

    @Override
    public GlideOptions U() {
        return (GlideOptions) super.U();
    }
}
