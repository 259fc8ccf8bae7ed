/*
 * Orders StaffMember objects by name alphabetically, ignoring case; a null name on either side
 * throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.StaffMember;

public class LabelComparator implements java.util.Comparator<StaffMember> {
    @Override
    public int compare(StaffMember x,StaffMember y) {
        return x.getName().compareToIgnoreCase(y.getName());
    }
}
