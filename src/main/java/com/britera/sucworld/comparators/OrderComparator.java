/*
 * Sorts franchisers in ascending order of the int returned by getCreatedDate.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.Franchiser;

import java.util.Comparator;

public class OrderComparator implements Comparator<Franchiser> {

    public int compare(Franchiser firstItem, Franchiser secondItem) {
        return firstItem.getCreatedDate() - secondItem.getCreatedDate();
    }

}
