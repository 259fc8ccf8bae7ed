/*
 * Sorts item details alphabetically by item name, ignoring case, so "a" and "A" compare equal.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.ItemDetails;

import java.util.Comparator;

public class TitleIgnoreCaseComparator implements Comparator<ItemDetails> {

    public int compare(ItemDetails firstItem, ItemDetails secondItem) {
        return firstItem.getItemName().compareToIgnoreCase(secondItem.getItemName());
    }

}
