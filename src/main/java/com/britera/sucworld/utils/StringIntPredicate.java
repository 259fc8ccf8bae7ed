package com.britera.sucworld.utils;

public final class StringIntPredicate implements d.c.b.a.c_2 {
    public final String text;
    public final int number;

    public StringIntPredicate(String str, int arrayLength) {
        text = str;
        number = arrayLength;
    }

    @Override // d.c.b.a.c_2
    public final boolean apply(Object obj) {
        return AppUtils.access$400(text, number, obj);
    }

}
