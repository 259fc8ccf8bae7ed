/*
 * Orders ClassDetails objects by id, ascending, by subtracting one id from the other.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.ClassDetails;

public class IdComparator implements java.util.Comparator<ClassDetails> {
    public IdComparator() {
    }

    @Override
    public int compare(ClassDetails o1, ClassDetails o2) {
        int x, y;

        x = o1.getId();
        y = (o2).getId();

        // Example: ids 4 and 9 give -5, so id 4 sorts first.
        return x - y;

    }
}
