/*
 * Guava predicate that stores a string and an int and returns AppUtils.matchesStringKey for them
 * and each object it tests; the int comes from a constructor argument named arrayLength.
 */
package com.britera.sucworld.utils;

public final class StringIntPredicate implements com.google.common.base.Predicate {
    public final String text;
    public final int number;

    public StringIntPredicate(String text, int arrayLength) {
        this.text = text;
        number = arrayLength;
    }

    @Override // com.google.common.base.Predicate
    public final boolean apply(Object obj) {
        return AppUtils.matchesStringKey(text, number, obj);
    }

}
