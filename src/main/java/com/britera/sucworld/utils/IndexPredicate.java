/*
 * Guava predicate that stores an int and returns AppUtils.matchesIntKey for that int and each
 * object it tests.
 */
package com.britera.sucworld.utils;

public final class IndexPredicate implements com.google.common.base.Predicate {
    public final int index;

    public IndexPredicate(int index) {
        this.index = index;
    }

    @Override // com.google.common.base.Predicate
    public final boolean apply(Object obj) {
        return AppUtils.matchesIntKey(index, obj);
    }

}
