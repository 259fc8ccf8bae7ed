/*
 * Orders StaffProfile objects by name, ignoring case, while accepting any Object, so it can sort
 * untyped lists.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.StaffProfile;

import java.util.Comparator;

public class KeyNameComparator implements Comparator<Object> {

    public KeyNameComparator () {
    }

    @Override
    public int compare(Object o1, Object o2) {

        if ( o1 instanceof StaffProfile && o2 instanceof StaffProfile) {
            StaffProfile p1, p2;
            p1 = (StaffProfile) o1;
            p2 = (StaffProfile) o2;

            return p1.getName().compareToIgnoreCase(p2.getName());
        }
        // A pair that is not two StaffProfile objects, mixed pairs included, compares as equal, so
        // a stable sort keeps its relative order.
        return 0;
    }

}
