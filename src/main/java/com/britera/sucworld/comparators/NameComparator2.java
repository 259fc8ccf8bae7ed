/*
 * Sorts mandals alphabetically by mandal code, ignoring case, so "ab" and "AB" compare equal.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.Mandal;

import java.util.Comparator;

public class NameComparator2 implements Comparator<Mandal> {

    public int compare(Mandal firstItem, Mandal secondItem) {
        return firstItem.getMandalCode().compareToIgnoreCase(secondItem.getMandalCode());
    }

}
