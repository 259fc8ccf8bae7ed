package com.britera.sucworld.comparators;

import com.britera.sucworld.models.AbsentClass;

/**
 * Only pairs of AbsentClass are ordered; any other pair compares equal.
 */
public class ObjectNameComparator implements java.util.Comparator<Object> {


    public ObjectNameComparator () {
    }

    @Override
    public int compare(Object o1, Object o2) {

        if (o1 instanceof AbsentClass && o2 instanceof AbsentClass) {
            String other = ((AbsentClass)o2).getAbsentStudents();
            // A null value on either side makes the pair equal. Only o1's value is dereferenced after this
            // check.
            if (other == null || ((AbsentClass)o1).getAbsentStudents() == null) return 0;
            return ((AbsentClass)o1).getAbsentStudents().compareToIgnoreCase(other);
        }

        return 0;
    }
}
