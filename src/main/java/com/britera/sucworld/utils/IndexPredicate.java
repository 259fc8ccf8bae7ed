package com.britera.sucworld.utils;

public final class IndexPredicate implements d.c.b.a.c_2 {
    public final int index;

    public IndexPredicate(int i2) {
        index = i2;
    }

    @Override // d.c.b.a.c_2
    public final boolean apply(Object obj) {
        return AppUtils.access$200(index, obj);
    }

}
