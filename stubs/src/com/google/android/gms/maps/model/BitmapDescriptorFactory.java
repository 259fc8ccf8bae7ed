package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A plain stand-in for the Google Maps API's BitmapDescriptorFactory: no map is drawn (see BitmapDescriptor). */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
