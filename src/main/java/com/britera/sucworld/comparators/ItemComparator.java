/*
 * Orders TripRecord objects by a mode fixed at construction: mode 0 by executive name ignoring
 * case, mode 1 by student count descending.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.TripRecord;

public class ItemComparator implements java.util.Comparator<TripRecord> {

    int sortMode;

    public ItemComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(TripRecord o1, TripRecord o2) {
        if (sortMode == 0) return o1.getExecutiveName().compareToIgnoreCase(o2.getExecutiveName());
        // Subtracting o1 from o2 reverses the order: counts 5 and 12 give 7, so 12 comes first.
        if (sortMode == 1)
            return o2.getStudentCount() - o1.getStudentCount();

        // Any other mode makes every pair equal.
        return 0;
    }
}
