/*
 * Sorts subject items in ascending order of id, and treats any pair that is not two SubjectItems
 * as equal.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.SubjectItem;

import java.util.Comparator;

public class IntKeyComparator implements Comparator<Object> {

    public int compare(final Object firstItem, final Object secondItem) {
        // Both arguments must be SubjectItems; otherwise the method falls through to the zero
        // result below.
        if ((firstItem instanceof SubjectItem) && (secondItem instanceof SubjectItem))
            return ((SubjectItem) firstItem).getId() - ((SubjectItem) secondItem).getId();
        return 0;
    }

}
