/*
 * Orders ContactPerson objects by name alphabetically, ignoring case; a null name on either side
 * throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.ContactPerson;

public class NamedComparator implements java.util.Comparator<ContactPerson> {
    @Override
    public int compare(ContactPerson x,ContactPerson y) {
        return x.getName().compareToIgnoreCase(y.getName());
    }
}
