/*
 * Orders FeeReceipt objects by a mode fixed at construction: 0 by class id and 1 by class name,
 * both ignoring case, 2 by receipt number ascending.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.FeeReceipt;

public class ModeSortComparator implements java.util.Comparator<FeeReceipt> {
    /**
     * The -1 default is always replaced by the constructor argument.
     */
    private int sortMode=-1;


    public ModeSortComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(FeeReceipt x,FeeReceipt y) {
        if (sortMode == 0) return x.getClassId().compareToIgnoreCase(y.getClassId());
        if (sortMode == 1) return x.getClassName().compareToIgnoreCase(y.getClassName());
        if (sortMode == 2) return (x.getFeesReceiptNo()-y.getFeesReceiptNo());


        // Modes other than 0 to 2 make every pair equal.
        return 0;
    }
}
