/*
 * The constructor only builds default crop options in local variables: centre-inside scaling, a
 * rectangular crop shape, guidelines shown on touch and an aspect pair.
 */
package com.britera.sucworld.utils;

import android.util.Pair;
import android.widget.ImageView;

import com.britera.imagecropping.CropImageView;

public class CropSettings {
    // Default crop options; the values are not kept
    public CropSettings() {
        ImageView.ScaleType SCALE_TYPE_CENTER_INSIDE = ImageView.ScaleType.CENTER_INSIDE;
        CropImageView.CropShape CROP_SHAPE_RECTANGLE = CropImageView.CropShape.RECTANGLE;
        CropImageView.Guidelines CROP_GUIDELINES = CropImageView.Guidelines.ON_TOUCH;
        // The 1 by 1 pair is a square aspect ratio.
        new Pair(Integer.valueOf(1), Integer.valueOf(1));
    }
}
