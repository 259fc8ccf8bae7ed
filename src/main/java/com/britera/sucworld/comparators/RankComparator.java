/*
 * Orders StaffClassInfo objects by class id ascending: ids 3 and 8 give -5, so 3 sorts first.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.StaffClassInfo;

public class RankComparator implements java.util.Comparator<StaffClassInfo> {
    @Override
    public int compare(StaffClassInfo x, StaffClassInfo y) {
        return x.getClassId() - y.getClassId();
    }
}
