/*
 * Sorts transfer records in descending order of count by subtracting the first count from the
 * second.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.TransferRecord2;

import java.util.Comparator;

public class IdDescComparator implements Comparator<TransferRecord2> {

    @Override
    public int compare(TransferRecord2 firstItem, TransferRecord2 secondItem) {
        return secondItem.getCount() - firstItem.getCount();
    }

}
