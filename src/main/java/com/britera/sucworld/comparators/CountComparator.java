/*
 * Sorts fees modules in ascending order of id by subtracting one id from the other.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.FeesModule;

import java.util.Comparator;

public class CountComparator implements Comparator<FeesModule> {

    @Override
    public int compare(FeesModule firstItem, FeesModule secondItem) {
        return firstItem.getId() - secondItem.getId();
    }

}
