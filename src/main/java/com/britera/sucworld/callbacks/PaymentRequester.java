/*
 * Declares GET and POST requests that deliver their result as an Object to a Kotlin Function1
 * callback.
 */
package com.britera.sucworld.callbacks;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public interface PaymentRequester {
    void requestGet(Context context, String request, Function1<Object, Unit> callback);

    void requestPost(Context context, String request, JSONObject data, Function1<Object, Unit> callback);
}
