package com.britera.sucworld;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.n.j_2;

import d.b.a.i_2;
import d.b.a.k_2;
import d.b.a.l_2;

/**
 * Request builder whose chained calls keep returning GlideRequest.
 *
 * @param <TranscodeType>
 */
public class GlideRequest<TranscodeType> extends k_2<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders are made only inside this package, as GlideRequests.l does.
     */
    GlideRequest(d.b.a.e_2 glide, l_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);

    }


    /**
     * These overrides only narrow the return type, so builder chains stay GlideRequest. Each cast
     * holds only while the superclass returns this builder or a copy of the same class.
     */
    @Override
    public GlideRequest<TranscodeType> b(d.b.a.s.a<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.b(requestOptions);
    }

    /**
     * The copy keeps this runtime class, so the cast holds and the copy can be changed without
     * touching the original.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> g(Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.g(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> h(j_2 diskCacheStrategy) {
        return (GlideRequest<TranscodeType>) super.h(diskCacheStrategy);
    }

    @Override
    public GlideRequest<TranscodeType> j(com.bumptech.glide.load.p.c.j_2 downsampleStrategy) {
        return (GlideRequest<TranscodeType>) super.j(downsampleStrategy);
    }

    @Override
    public GlideRequest<TranscodeType> k(int timeout) {
        return (GlideRequest<TranscodeType>) super.k(timeout);
    }

    @Override
    public GlideRequest<TranscodeType> B0(d.b.a.s.e_2<TranscodeType> targetListener) {
        return (GlideRequest<TranscodeType>) super.B0(targetListener);
    }

    @Override
    public GlideRequest<TranscodeType> C0(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.C0(resourceId);
    }

    /**
     * D0, E0 and o0 ignore what the superclass returns and always hand back this builder, so the
     * model, URL or listener is applied to this object.
     */
    @Override
    public GlideRequest<TranscodeType> D0(Object model) {
        super.D0(model);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> E0(String url) {
        super.E0(url);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> U() {
        return (GlideRequest<TranscodeType>) super.U();
    }

    @Override
    public GlideRequest<TranscodeType> V() {
        return (GlideRequest<TranscodeType>) super.V();
    }

    @Override
    public GlideRequest<TranscodeType> W() {
        return (GlideRequest<TranscodeType>) super.W();
    }

    @Override
    public GlideRequest<TranscodeType> Z(int width, int height) {
        return (GlideRequest<TranscodeType>) super.Z(width, height);
    }

    @Override
    public GlideRequest<TranscodeType> a0(int resourceId) {
        return (GlideRequest<TranscodeType>) super.a0(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> b0(i_2 priority) {
        return (GlideRequest<TranscodeType>) super.b0(priority);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> f0(h_2<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.f0(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> g0(g_2 key) {
        return (GlideRequest<TranscodeType>) super.g0(key);
    }

    @Override
    public GlideRequest<TranscodeType> h0(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.h0(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> i0(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.i0(skipMemoryCache);
    }

    @Override
    public GlideRequest<TranscodeType> j0(com.bumptech.glide.load.l_2<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.j0(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> n0(boolean isTransformationRequired) {
        return (GlideRequest<TranscodeType>) super.n0(isTransformationRequired);
    }

    /**
     * Unlike B0, which casts the superclass result, this returns this directly.
     */
    @Override
    public GlideRequest<TranscodeType> o0(d.b.a.s.e_2<TranscodeType> requestListener) {
        super.o0(requestListener);
        return this;
    }


}
