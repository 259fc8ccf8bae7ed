/*
 * Retrofit callback for the order update that UpdatedPaymentOrdersService posts. It only writes to
 * the log: the body of a successful response or the message of a failed call. A response that is
 * not successful leaves no log line.
 */
package com.britera.sucworld.services;

import com.britera.sucworld.utils.DebugLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PaymentOrderUpdateCallback implements Callback<String> {
    PaymentOrderUpdateCallback() {
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Any exception while reading the body is caught and logged, so the callback never throws
        // back into Retrofit.
        try {
            if(response.isSuccessful()) {
                DebugLog.logInfo("update order id details response", response.body());
            }
        } catch (Exception e) {
            DebugLog.logInfo("update order id details response exception", e.getMessage());
        }

    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        DebugLog.logInfo("update order id details response error", t.getMessage());
    }
}
