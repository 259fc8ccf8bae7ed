/*
 * Builds a Retrofit instance for the payment service. It sets up an OkHttp client with the JSON
 * header interceptor and equal connect, read and write timeouts, a base URL resolved through the
 * application instance, and converters for plain strings and lenient JSON. Callers go through the
 * static factory, which returns a new RetrofitClient on each call. Each createRetrofit call then
 * builds a new OkHttp client and Retrofit instance, and nothing is cached.
 */
package com.britera.sucworld.network2;

import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.utils.ApiEndpoints;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class RetrofitClient {
    /**
     * Static entry point whose create() returns a new RetrofitClient every time.
     */
    public static final ClientFactory factory = new ClientFactory(null);
    /**
     * Sixty seconds, applied separately to connecting, reading and writing.
     */
    private final long timeoutSeconds = 60;

    public final Retrofit createRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new JsonHeaderInterceptor());
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names or
        // single-quoted strings.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit.Builder b = new Retrofit.Builder();
        // Retrofit rejects a base URL whose path doesn't end in a slash, so the resolved URL must
        // keep the trailing slash given here.
        b.baseUrl(ApiEndpoints.resolve(SucApplicationController.getInstance(), "PaymentService/"));
        b.client(builder.build());
        // The scalars converter is registered first, so Retrofit uses it for String and primitive
        // bodies and leaves every other type to Gson.
        b.addConverterFactory(ScalarsConverterFactory.create());
        b.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
        Retrofit p = b.build();
        // Throws if build() returned null; the message only labels that check.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(p, "Retrofit.Builder().baseU\u2026\n                .build()");
        return p;
    }

    public static final class ClientFactory {
        private ClientFactory() {
        }

        public ClientFactory(DefaultConstructorMarker gVar) {
            this();
        }

        public final RetrofitClient create() {
            return new RetrofitClient();
        }
    }
}
