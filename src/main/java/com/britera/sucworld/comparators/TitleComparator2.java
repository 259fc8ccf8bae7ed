/*
 * Sorts fee statements alphabetically by student name, ignoring case, so "a" and "A" compare
 * equal.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.FeeStatement;

import java.util.Comparator;

public class TitleComparator2 implements Comparator<FeeStatement> {

    public int compare(FeeStatement firstItem, FeeStatement secondItem) {
        return firstItem.getStudentName().compareToIgnoreCase(secondItem.getStudentName());
    }

}
