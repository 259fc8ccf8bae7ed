/*
 * Sorts transfer records in ascending order of their long created-on values, using Long.compare.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.TransferRecord;

import java.util.Comparator;

public class TimestampComparator implements Comparator<TransferRecord> {

    @Override
    public int compare(TransferRecord firstItem, TransferRecord secondItem) {
        return Long.compare(firstItem.getCreatedOn(), secondItem.getCreatedOn());
    }

}
