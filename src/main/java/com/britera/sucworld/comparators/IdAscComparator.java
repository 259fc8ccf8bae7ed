/*
 * Sorts exam types in ascending order of id by subtracting one id from the other.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.ExamType;

import java.util.Comparator;

public class IdAscComparator implements Comparator<ExamType> {

    @Override
    public int compare(ExamType firstItem, ExamType secondItem) {
        return firstItem.getId() - secondItem.getId();
    }

}
