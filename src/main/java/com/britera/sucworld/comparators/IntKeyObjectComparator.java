/*
 * Sorts categories in ascending order of id, and treats any pair that is not two Categories as
 * equal.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.Category;

import java.util.Comparator;

public class IntKeyObjectComparator implements Comparator<Object> {

    public int compare(final Object firstItem, final Object secondItem) {
        // Both arguments must be Categories; otherwise the method falls through to the zero result
        // below.
        if ((firstItem instanceof Category) && (secondItem instanceof Category))
            return ((Category) firstItem).getId() - ((Category) secondItem).getId();
        return 0;
    }

}
