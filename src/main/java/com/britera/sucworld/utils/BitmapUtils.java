/*
 * Measures what fraction of a bitmap's raw pixel bytes are zero, as a float from 0 to 1, and
 * returns 0 for a null bitmap.
 */
package com.britera.sucworld.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapUtils {

    public static float zeroByteRatio(Bitmap bitmap) {
        if (bitmap == null) {
            return 0f;
        }
        // The buffer is rows times bytes per row, so 10 rows of 40 bytes gives 400 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] array = buffer.array();
        int zeroByteCount = 0;
        for (byte b : array) {
            if (b == 0) {
                zeroByteCount++;
            }
        }
        // A bitmap with no bytes gives 0/0, which is NaN as a float.
        return ((float) zeroByteCount) / array.length;
    }

}
