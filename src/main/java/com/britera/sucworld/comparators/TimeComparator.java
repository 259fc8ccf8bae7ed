/*
 * Sorts dated notes from the oldest timestamp to the newest, using Long.compare on the long
 * values.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.DatedNote;

import java.util.Comparator;

public class TimeComparator implements Comparator<DatedNote> {

    @Override
    public int compare(DatedNote firstItem, DatedNote secondItem) {
        return Long.compare(firstItem.getTimestamp(), secondItem.getTimestamp());
    }

}
