package com.britera.sucworld.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Used to create compressed Bitmap images.
 */
public class BitmapCompressor {

    public static BitmapCompressor INSTANCE;

    public static BitmapCompressor getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new BitmapCompressor();
        }

        return INSTANCE;
    }

    /**
     * Round-trips through the encoder and returns a newly decoded bitmap. quality is 0–100 and
     * lossless formats ignore it. The decode can return null.
     */
    public Bitmap compressBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
        // Stream to hold compressed image byte array
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Compress the bitmap in the given format
        bitmap.compress(compressFormat, quality, out);

        // Bytes of the compressed bitmap
        byte[] bitmapData = out.toByteArray();

        // Now, convert the byte array to compressed bitmap
        return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
    }
}
