package com.britera.sucworld.comparators;

import android.text.TextUtils;

import com.britera.sucworld.models.GalleryItem;

import java.util.Comparator;

public class NonEmptyTextComparator implements Comparator<GalleryItem> {

    // The argument is accepted but not used.
    public NonEmptyTextComparator(int sortMode) {
    }

    @Override
    public int compare(GalleryItem firstItem, GalleryItem secondItem) {
        // A null or empty name sorts after any non-empty name; two such names compare as equal.
        boolean firstEmpty = TextUtils.isEmpty(firstItem.getGaName());
        boolean secondEmpty = TextUtils.isEmpty(secondItem.getGaName());
        if (firstEmpty || secondEmpty)
            return firstEmpty == secondEmpty ? 0 : (firstEmpty ? 1 : -1);
        return firstItem.getGaName().compareToIgnoreCase(secondItem.getGaName());
    }

}
