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
        // A null or empty name on either side makes the pair compare as equal, whatever the other
        // name holds.
        if (TextUtils.isEmpty(firstItem.getGaName()) || TextUtils.isEmpty(secondItem.getGaName()))
            return 0;
        return firstItem.getGaName().compareToIgnoreCase(secondItem.getGaName());
    }

}
