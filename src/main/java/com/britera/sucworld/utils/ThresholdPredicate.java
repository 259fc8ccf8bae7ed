package com.britera.sucworld.utils;

public final class ThresholdPredicate implements d.c.b.a.c_2 {
    public final double threshold;

    public ThresholdPredicate(double threshold) {
        this.threshold = threshold;
    }

    @Override // d.c.b.a.c_2
    public final boolean apply(Object obj) {
        return AppUtils.access$300(threshold, obj);
    }

}
