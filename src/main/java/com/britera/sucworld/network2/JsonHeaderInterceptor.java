package com.britera.sucworld.network2;

import g.w.b.f_2;

import i.e0;
import i.g0;
import i.x;
import i.z;

public final class JsonHeaderInterceptor implements z {
    @Override // i.z
    public g0 a(z.a chain) {
        f_2.f(chain, "chain");
        e0 request = chain.a();
        e0.a builder1 = request.i();
        x.a headerBuilder = request.f().c();
        headerBuilder.a("Content-Type", "application/json");
        x headers = headerBuilder.d();
        builder1.d(headers);
        return chain.b(builder1.a());
    }
}
