/*
 * Orders FeePayment objects by class name alphabetically, ignoring case; a null name on either
 * side throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.FeePayment;

public class TitleComparator implements java.util.Comparator<FeePayment> {
    @Override
    public int compare(FeePayment x,FeePayment y) {
        return x.getClassName().compareToIgnoreCase(y.getClassName());
    }
}
