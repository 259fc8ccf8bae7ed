/*
 * Turns a Volley error object into a message for the user from string resources, choosing timeout
 * text, no-connection text or a generic no-information text.
 */
package com.britera.sucworld.utils;

import android.content.Context;

import com.britera.sucworld.R;

import com.android.volley.NetworkError;

public class ErrorMessages {

    public ErrorMessages() {
    }

    public static String getErrorMessage(Object error, Context context) {
        // TimeoutError is checked before NetworkError. Without a context the resources can't be
        // read, so a fixed English string is returned instead.
        return context != null ?
                (error instanceof com.android.volley.TimeoutError ?
                        context.getResources().getString(R.string.timeout) :
                        (isConnectionError(error) ?
                                context.getResources().getString(R.string.internet_fail) :
                                context.getResources().getString(R.string.no_information_available)))
                : "No Information Available";
    }

    private static boolean isConnectionError(Object error) {
        return error instanceof NetworkError;
    }
}
