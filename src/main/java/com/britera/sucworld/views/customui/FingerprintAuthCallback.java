package com.britera.sucworld.views.customui;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;

/**
 * Starts a fingerprint authentication and reports its outcome to the listener as a NamedValue:
 * key "success" when a fingerprint is recognised, key "fail" with the message to show otherwise.
 */
@SuppressWarnings("deprecation")
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    private final Context context;
    private final LoadListener listener;
    private CancellationSignal cancellationSignal;

    public FingerprintAuthCallback(Context context, LoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void authenticate(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /** Stops listening for a fingerprint; the screen that started authenticate() calls it as it goes. */
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        report("fail", String.valueOf(errString));
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        report("fail", String.valueOf(helpString));
    }

    @Override
    public void onAuthenticationFailed() {
        report("fail", context.getString(com.britera.sucworld.R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        report("success", result);
    }

    private void report(String key, Object value) {
        if (listener != null) {
            listener.onResult(new NamedValue(key, value));
        }
    }
}
