/*
 * Declares a Retrofit service whose five endpoints each POST a raw String body and return an
 * unexecuted Call of String.
 */
package com.britera.sucworld.callbacks;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RazorpayApi {

    /**
     * Every method sets a JSON content type header, and its path is resolved against the base URL
     * of the Retrofit instance that creates it.
     */
    @Headers("Content-Type: application/json")
    @POST("KeysSettings/RazorpayKeys")
    Call<String> fetchRazorpayKeys(@Body String keysRequest);

    @Headers("Content-Type: application/json")
    @POST("KeysSettings/GetRazorpayKeys")
    Call<String> getRazorpayKeys(@Body String rootRequest);


    @Headers("Content-Type: application/json")
    @POST("KeysSettings/RazorpayKeysEdit")
    Call<String> editRazorpayKeys(@Body String settingsKeysEditRequest);


    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @Headers("Content-Type: application/json")
    @POST("getOrderid/GetOrderId")
    Call<String> getOrderId(@Body String orderIdRequest);


    @Headers("Content-Type: application/json")
    @POST("getOrderid/PaymentDetailsOrder")
    Call<String> getPaymentDetailsOrder(@Body String verifyPaymentRequest);

}
