/*
 * Provides one process-wide RxJava BehaviorSubject of NamedValue, created in the static block
 * together with the single instance. Any code can publish values to it, and each new subscriber
 * first receives the latest value.
 */
package com.britera.sucworld.utils;

import com.britera.sucworld.models.NamedValue;

import kotlin.jvm.internal.Intrinsics;

public final class ContentValuesBus {
    public static final ContentValuesBus instance;
    private static final io.reactivex.subjects.BehaviorSubject<NamedValue> subject;

    static {
        ContentValuesBus bus = new ContentValuesBus();
        instance = bus;
        // The subject is created with no initial value, so subscribers receive nothing until the
        // first onNext.
        io.reactivex.subjects.BehaviorSubject<NamedValue> created = io.reactivex.subjects.BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(created, "BehaviorSubject.create<ContentValues>()");
        subject = created;
    }

    public final io.reactivex.subjects.BehaviorSubject<NamedValue> getSubject() {
        return subject;
    }

    private ContentValuesBus() {
    }

}
