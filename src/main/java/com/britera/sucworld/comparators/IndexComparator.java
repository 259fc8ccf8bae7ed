/*
 * Sorts order records in ascending order of order id by subtracting one from the other.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.OrderRecord;

import java.util.Comparator;

public class IndexComparator implements Comparator<OrderRecord> {

    public int compare(OrderRecord firstItem, OrderRecord secondItem) {
        return firstItem.getOrderId() - secondItem.getOrderId();
    }

}
