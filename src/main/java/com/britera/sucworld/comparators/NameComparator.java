/*
 * Orders Organization objects by code alphabetically, ignoring case; a null code on either side
 * throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.Organization;

public class NameComparator implements java.util.Comparator<Organization> {
    @Override
    public int compare(Organization x, Organization y) {
        return x.getCode().compareToIgnoreCase(y.getCode());
    }
}
