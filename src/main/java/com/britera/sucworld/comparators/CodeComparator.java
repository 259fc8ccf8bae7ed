/*
 * Orders Contact objects by name with case-sensitive String.compareTo, so "Zed" sorts before
 * "abe".
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.Contact;

public class CodeComparator implements java.util.Comparator<Contact> {
    @Override
    public int compare(Contact x, Contact y) {
        return x.getName().compareTo(y.getName());
    }
}
