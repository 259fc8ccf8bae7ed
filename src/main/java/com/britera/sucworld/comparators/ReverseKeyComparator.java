/*
 * Orders CallRecord objects newest first by comparing y's calendar with x's, which reverses their
 * natural order.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.CallRecord;

public class ReverseKeyComparator implements java.util.Comparator<CallRecord> {
    @Override
    public int compare(CallRecord x,CallRecord y) {
        return y.getCalendar().compareTo(x.getCalendar());
    }
}
