/*
 * Forwards every requestGet and requestPost call, with its arguments unchanged, to the
 * PaymentRequester given to the constructor, and adds no behaviour of its own.
 */
package com.britera.sucworld.network;

import android.content.Context;

import com.britera.sucworld.callbacks.PaymentRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class DelegatingNetworkService implements PaymentRequester {
    /**
     * Set once at construction. If it is null, each request call throws NullPointerException.
     */
    private final PaymentRequester delegate;

    public DelegatingNetworkService(PaymentRequester serviceInjection) {
        this.delegate = serviceInjection;
    }

    @Override
    public void requestGet(Context context, String url, Function1<Object, Unit> completionHandler) {
        this.delegate.requestGet(context, url, completionHandler);
    }

    @Override
    public void requestPost(Context context, String url, JSONObject jsonObject, Function1<Object, Unit> completionHandler) {
        this.delegate.requestPost(context, url, jsonObject, completionHandler);
    }
}
