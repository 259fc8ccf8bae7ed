package com.britera.sucworld.network2;

import d.c.c.f_2;
import d.c.c.g_2;

import g.w.b.d_2;

import i.c0;
import i.z;

import java.util.concurrent.TimeUnit;

import l.u;
import l.z.b.k_2;

public final class RetrofitClient {
    public static final ClientFactory factory = new ClientFactory(null);
    private final long timeoutSeconds = 60;

    public final u createRetrofit() {
        c0.a builder = new c0.a();
        z.b unused = z.a_4;
        builder.a(new JsonHeaderInterceptor());
        builder.d(timeoutSeconds, TimeUnit.SECONDS);
        builder.I(timeoutSeconds, TimeUnit.SECONDS);
        builder.J(timeoutSeconds, TimeUnit.SECONDS);
        g_2 gsonBuilder = new g_2();
        gsonBuilder.c();
        f_2 gson = gsonBuilder.b();
        u.b b = new u.b();
        b.b("http://203.0.113.10/PaymentService/");
        b.f(builder.b());
        b.a(k_2.f());
        b.a(l.z.a.a.f(gson));
        u p = b.d();
        g.w.b.f_2.d(p, "Retrofit.Builder().baseU\u2026\n                .build()");
        return p;
    }

    public static final class ClientFactory {
        private ClientFactory() {
        }

        public ClientFactory(d_2 gVar) {
            this();
        }

        public final RetrofitClient create() {
            return new RetrofitClient();
        }
    }
}
