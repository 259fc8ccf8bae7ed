/*
 * A Volley JsonObjectRequest that sends the headers from AppUtils.getJsonHeaders instead of the
 * default empty header map. NetworkServiceImpl builds it for POST with the caller's JSON object as
 * the body.
 */
package com.britera.sucworld.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.utils.AppUtils;

import kotlin.jvm.functions.Function1;

import java.util.Map;

import org.json.JSONObject;

public final class HeaderedPostRequest extends JsonObjectRequest {
    HeaderedPostRequest(String url, JSONObject jsonRequest, Function1 completionHandler, Context context, int method,
                        String requestUrl, JSONObject body,
                        Response.Listener listener, Response.ErrorListener errorListener) {
        // Volley serializes the body argument, not jsonRequest. NetworkServiceImpl passes the same
        // object for both.
        super(method, requestUrl, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return AppUtils.getJsonHeaders();
    }
}
