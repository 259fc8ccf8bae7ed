/*
 * Adds a JSON Content-Type header to each outgoing OkHttp request, then passes the rebuilt request
 * on down the interceptor chain. All other headers and the body stay as they were.
 */
package com.britera.sucworld.network2;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.Interceptor;

public final class JsonHeaderInterceptor implements Interceptor {
    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        // Throws at once if a null chain is passed in.
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        Request request = chain.request();
        Request.Builder builder1 = request.newBuilder();
        Headers.Builder headerBuilder = request.headers().newBuilder();
        // The builder uses add rather than set, so a Content-Type header that is already present
        // stays and a second one is appended beside it.
        headerBuilder.add("Content-Type", "application/json");
        Headers headers = headerBuilder.build();
        builder1.headers(headers);
        return chain.proceed(builder1.build());
    }
}
