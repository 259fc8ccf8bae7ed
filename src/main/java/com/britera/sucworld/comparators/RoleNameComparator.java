/*
 * Orders Role objects by role name alphabetically, ignoring case; a null name on either side
 * throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.Role;

public class RoleNameComparator implements java.util.Comparator<Role> {
    @Override
    public int compare(Role x,Role y) {
        return x.getRoleName().compareToIgnoreCase(y.getRoleName());
    }
}
