/*
 * Orders OrganizationInfo2 objects by organization code alphabetically, ignoring case; a null code
 * on either side throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.OrganizationInfo2;

public class ValueNameComparator implements java.util.Comparator<OrganizationInfo2> {

    @Override
    public int compare(OrganizationInfo2 x, OrganizationInfo2 y) {
        return x.getOrganizationCode().compareToIgnoreCase(y.getOrganizationCode());
    }

}
