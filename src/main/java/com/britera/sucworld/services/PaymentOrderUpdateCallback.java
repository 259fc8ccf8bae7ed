package com.britera.sucworld.services;

import com.britera.sucworld.utils.DebugLog;

import l.d_2;
import l.f_2;
import l.t;

/**
 * Neither path retries or tells the user. Both outcomes reach only the log.
 */
public final class PaymentOrderUpdateCallback implements f_2<String> {
    /**
     * Package-private, so only classes in this package can create it.
     */
    PaymentOrderUpdateCallback() {
    }

    @Override
    public void a(d_2<String> call, t<String> response) {
        try {
            if(response.d()) {
                DebugLog.logInfo("update order id details response", (String)response.a());
            }
        } catch (Exception e) {
            DebugLog.logInfo("update order id details response exception", e.getMessage());
        }

    }

    @Override
    public void b(d_2<String> call, Throwable t) {
        DebugLog.logInfo("update order id details response error", t.getMessage());
    }
}
