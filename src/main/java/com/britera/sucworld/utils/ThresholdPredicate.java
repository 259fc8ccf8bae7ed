/*
 * Guava predicate that stores a double threshold and returns AppUtils.matchesDoubleKey for that
 * threshold and each object it tests.
 */
package com.britera.sucworld.utils;

public final class ThresholdPredicate implements com.google.common.base.Predicate {
    public final double threshold;

    public ThresholdPredicate(double threshold) {
        this.threshold = threshold;
    }

    @Override // com.google.common.base.Predicate
    public final boolean apply(Object obj) {
        return AppUtils.matchesDoubleKey(threshold, obj);
    }

}
