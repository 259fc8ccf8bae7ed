package com.britera.sucworld.utils;

import com.britera.sucworld.models.NamedValue;

import g.w.b.f_2;

public final class ContentValuesBus {
    public static final ContentValuesBus instance;
    private static final e.b.m.a<NamedValue> subject;

    static {
        ContentValuesBus bus = new ContentValuesBus();
        instance = bus;
        e.b.m.a<NamedValue> created = e.b.m.a.m();
        f_2.d(created, "BehaviorSubject.create<ContentValues>()");
        subject = created;
    }

    public final e.b.m.a<NamedValue> getSubject() {
        return subject;
    }

    private ContentValuesBus() {
    }

}
