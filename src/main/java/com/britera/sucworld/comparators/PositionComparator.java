/*
 * Sorts fee collections in ascending order of receipts by subtracting one value from the other.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.FeeCollection;

import java.util.Comparator;

public class PositionComparator implements Comparator<FeeCollection> {

    @Override
    public int compare(FeeCollection firstItem, FeeCollection secondItem) {
        return (firstItem.getReceipts() - secondItem.getReceipts());
    }

}
