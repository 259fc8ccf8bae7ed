/*
 * Orders StaffProfile objects by name alphabetically, ignoring case; a null name on either side
 * throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.StaffProfile;

public class KeyLabelComparator implements java.util.Comparator<StaffProfile> {
    @Override
    public int compare(StaffProfile x,StaffProfile y) {
        return x.getName().compareToIgnoreCase(y.getName());
    }
}
