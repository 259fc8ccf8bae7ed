/*
 * Declares a single callback that receives a loaded Bitmap.
 */
package com.britera.sucworld.callbacks;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
