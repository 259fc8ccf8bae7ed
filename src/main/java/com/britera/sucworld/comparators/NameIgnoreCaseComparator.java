/*
 * Sorts named codes alphabetically by name, ignoring case, so "x" and "X" compare equal.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.NamedCode;

import java.util.Comparator;

public class NameIgnoreCaseComparator implements Comparator<NamedCode> {

    public int compare(NamedCode firstItem, NamedCode secondItem) {
        return firstItem.getName().compareToIgnoreCase(secondItem.getName());
    }

}
