/*
 * Shared Volley success listener for track-location posts. The single INSTANCE logs each response
 * body and does nothing else; errors go to the sender's own error listener.
 */
package com.britera.sucworld.services;

import com.britera.sucworld.utils.DebugLog;

import com.android.volley.Response;

import org.json.JSONObject;

final class TrackLocationResponseListener<T> implements Response.Listener<JSONObject> {
    public static final TrackLocationResponseListener INSTANCE = new TrackLocationResponseListener();

    @Override
    public final void onResponse(JSONObject pResponse) {
        DebugLog.logInfo("track location Response ", pResponse.toString());
    }
}
