/*
 * Sorts fees items alphabetically by fees module name, ignoring letter case.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.FeesItem;

import java.util.Comparator;

public class LabelComparator2 implements Comparator<FeesItem> {

    public int compare(FeesItem firstItem, FeesItem secondItem) {
        return firstItem.getFeesModuleName().compareToIgnoreCase(secondItem.getFeesModuleName());
    }

}
