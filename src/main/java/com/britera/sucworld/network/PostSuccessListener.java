/*
 * Passes the JSONObject from a successful Volley POST unchanged to the stored completion handler.
 * PostErrorListener calls that same handler with an error String.
 */
package com.britera.sucworld.network;

import com.android.volley.Response;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

final class PostSuccessListener<T> implements Response.Listener<JSONObject> {
    final Function1 completionHandler;

    PostSuccessListener(Function1 completionHandler) {
        this.completionHandler = completionHandler;
    }

    @Override
    public final void onResponse(JSONObject response) {
        this.completionHandler.invoke(response);
    }
}
