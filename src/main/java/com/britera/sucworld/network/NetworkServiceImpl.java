/*
 * Implements PaymentRequester over Volley. Each call builds a HeaderedGetRequest or
 * HeaderedPostRequest whose success and error listeners both report to the caller's completion
 * handler. The request then goes onto the queue held by the SucApplicationController singleton, so
 * the handler runs later, when the queue completes the request. Instances hold no state, and
 * Factory, Companion and create give a static way to get a new one.
 */
package com.britera.sucworld.network;

import android.content.Context;

import com.android.volley.Request;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.PaymentRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Sends JSON requests through the application's request queue.
 */
public final class NetworkServiceImpl implements PaymentRequester {

    @Override
    public void requestGet(Context context, String url, Function1<Object, Unit> completionHandler) {
        // The handler receives a JSONObject on success or an error String on failure, so it must
        // check the type.
        HeaderedGetRequest getRequest = new HeaderedGetRequest(url, completionHandler, context, Request.Method.GET, url, null,
                new GetSuccessListener<>(completionHandler),
                new GetErrorListener(context, completionHandler));

        // If the controller singleton is null, the request is never queued and the completion
        // handler gets no call at all.
        SucApplicationController appController = SucApplicationController.getInstance();
        if(appController != null) {
            appController.addToRequestQueue(getRequest);
        }
    }

    @Override
    public void requestPost(Context context, String url, JSONObject jsonObject, Function1<Object, Unit> completionHandler) {
        // A POST, with jsonObject as the body.
        HeaderedPostRequest postRequest = new HeaderedPostRequest(url, jsonObject, completionHandler, context,
                Request.Method.POST, url, jsonObject,
                new PostSuccessListener<>(completionHandler),
                new PostErrorListener(context, completionHandler)
        );

        // This is the same null check as in requestGet: without a controller, no POST is sent and
        // the handler is not called.
        SucApplicationController appController = SucApplicationController.getInstance();
        if(appController != null) {
            appController.addToRequestQueue(postRequest);
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public final NetworkServiceImpl create() {
            return new NetworkServiceImpl();
        }
    }
    
    /**
     * Shared Factory instance. The static create() calls through it and returns a new
     * NetworkServiceImpl each time.
     */
    public static final NetworkServiceImpl.Factory Companion = new NetworkServiceImpl.Factory();

    public static NetworkServiceImpl create() {
        return Companion.create();
    }
}
