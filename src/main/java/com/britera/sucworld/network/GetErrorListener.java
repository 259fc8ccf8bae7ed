/*
 * Handles a failed Volley POST-free GET by turning the VolleyError into a message String with
 * ErrorMessages.getErrorMessage and the stored Context, then handing that String to the completion
 * handler.
 */
package com.britera.sucworld.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.britera.sucworld.utils.ErrorMessages;

import kotlin.jvm.functions.Function1;

final class GetErrorListener implements Response.ErrorListener {
    final Context context;
    final Function1 completionHandler;

    GetErrorListener(Context context, Function1 completionHandler) {
        this.context = context;
        this.completionHandler = completionHandler;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String message = ErrorMessages.getErrorMessage(error, context);
        // GetSuccessListener calls this same handler with a JSONObject, so a String arriving here
        // marks failure.
        this.completionHandler.invoke(message);
    }
}
