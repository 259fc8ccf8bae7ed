/*
 * Forwards each result it receives to the callback set with setCallback; results that arrive
 * before a callback is set are dropped.
 */
package com.britera.sucworld.broadcastreceivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class CallbackResultReceiver extends ResultReceiver {

    private ResultCallback callback;

    public CallbackResultReceiver(Handler handler) {
        super(handler);
    }

    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Because the field is read once, a setCallback(null) on another thread cannot cause a
        // NullPointerException between the check and the call.
        ResultCallback myCallback = this.callback;
        if (myCallback != null) {
            myCallback.onResult(resultCode, resultData);
        }
    }

    public interface ResultCallback {
        void onResult(int resultCode, Bundle resultData);
    }

}
