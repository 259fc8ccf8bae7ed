/*
 * Background job that reports a payment order's outcome to the server. Callers use
 * companion.start, which packs the order id, payment order id and transaction status into an
 * intent and enqueues it. onHandleWork copies those extras into fields, and
 * sendOrderUpdateIfOnline reads the fields to build the JSON body that postOrderUpdate sends
 * through a Retrofit call. The result is only logged by PaymentOrderUpdateCallback. On an offline
 * device the update is dropped after a log line.
 */
package com.britera.sucworld.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;

import com.britera.sucworld.callbacks.RazorpayApi;
import com.britera.sucworld.network2.RetrofitClient;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import org.json.JSONObject;

public final class UpdatedPaymentOrdersService extends JobIntentService {
    public static final UpdatedPaymentOrdersService.Companion companion = new UpdatedPaymentOrdersService.Companion();
    /**
     * These three fields are filled from the intent in onHandleWork and read straight after by
     * sendOrderUpdateIfOnline; each job overwrites them.
     */
    private String orderId;
    private String paymentOrderId;
    private String transactionStatus;

    private final void sendOrderUpdateIfOnline() {
        if(NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject sJsonObject = new JSONObject();
                // paymentOrderId is sent under both payment_capture and receipt.
                sJsonObject.put("payment_capture", this.paymentOrderId);
                sJsonObject.put("TransactionStatus", this.transactionStatus);
                sJsonObject.put("receipt", this.paymentOrderId);
                sJsonObject.put("OrderId", this.orderId);
                sJsonObject.put("note", "");
                this.postOrderUpdate(sJsonObject);
            } catch (Exception e) {
                DebugLog.logDebug("exception", e.getMessage());
            }
        } else {
            DebugLog.logDebug("Internet fail", "");
        }

    }

    private final void postOrderUpdate(JSONObject pJsonObject) {
        DebugLog.logInfo("update order id details", pJsonObject);
        RazorpayApi api = RetrofitClient.factory.create().createRetrofit().create(RazorpayApi.class);
        String body = pJsonObject.toString();
        // enqueue returns at once; the outcome reaches PaymentOrderUpdateCallback asynchronously.
        api.getPaymentDetailsOrder(body).enqueue(new PaymentOrderUpdateCallback());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras is skipped silently and leaves the previous job's field values
        // in place.
        if(extras != null) {
            this.orderId = extras.getString("OrderID");
            this.paymentOrderId = extras.getString("PaymentOrderID");
            this.transactionStatus = extras.getString("TransactionStatus");
            this.sendOrderUpdateIfOnline();
        }

    }

    public static final class Companion {

        public final void start(Context context, String orderId, String paymentOrderId, String transactionStatus) {
            Intent intent = new Intent(context, UpdatedPaymentOrdersService.class);
            intent.putExtra("OrderID", orderId);
            intent.putExtra("PaymentOrderID", paymentOrderId);
            intent.putExtra("TransactionStatus", transactionStatus);
            // The fixed job id from AppConstants must stay the same for every enqueue of this
            // class, as JobIntentService requires.
            JobIntentService.enqueueWork(context, UpdatedPaymentOrdersService.class, AppConstants.PAYMENT_ORDERS_JOB_ID, intent);
        }

        private Companion() {
        }
    }
}
