/*
 * Orders StateInfo objects by state name alphabetically, ignoring case; a null state name on
 * either side throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.StateInfo;

public class RecordLabelComparator implements java.util.Comparator<StateInfo> {
    @Override
    public int compare(StateInfo x, StateInfo y) {
        return x.getStateName().compareToIgnoreCase(y.getStateName());
    }
}
