package com.britera.sucworld.services;

import com.britera.sucworld.utils.DebugLog;

import d.a.a.n;

import org.json.JSONObject;

/**
 * A single shared instance with no state. A successful response is only written to the log.
 */
final class TrackLocationResponseListener<T> implements n.b<JSONObject> {
    public static final TrackLocationResponseListener INSTANCE = new TrackLocationResponseListener();

    @Override
    public final void a(JSONObject pResponse) {
        DebugLog.logInfo("track location Response ", pResponse.toString());
    }
}
