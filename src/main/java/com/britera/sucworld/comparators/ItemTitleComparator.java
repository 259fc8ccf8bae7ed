/*
 * Orders District objects by district name alphabetically, ignoring case; a null name on either
 * side throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.District;

public class ItemTitleComparator implements java.util.Comparator<District> {
    @Override
    public int compare(District x,District y) {
        return x.getDistrict().compareToIgnoreCase(y.getDistrict());
    }
}
