package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A plain stand-in for the Google Maps API's BitmapDescriptor: no map is drawn; it holds the marker image. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
