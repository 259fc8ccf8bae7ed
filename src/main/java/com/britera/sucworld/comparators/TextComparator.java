/*
 * Orders Country objects by country name alphabetically, ignoring case; a null name throws.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.Country;

public class TextComparator implements java.util.Comparator<Country> {
    @Override
    public int compare(Country x, Country y) {
        return x.getCountry().compareToIgnoreCase(y.getCountry());
    }
}
