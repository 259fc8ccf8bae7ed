/*
 * Pairs a bitmap with a rotation in degrees and derives the displayed width and height plus a
 * Matrix that draws the rotated bitmap with its top-left corner at the origin.
 */
package com.britera.sucworld.views.customui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {

    private Bitmap bitmap;
    private int rotation;

    public RotatableBitmap(Bitmap bm) {
        this.bitmap = bm;
        this.rotation = 0;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getRotatedHeight() {
        return this.isSideways() ? this.bitmap.getWidth() : this.bitmap.getHeight();
    }

    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();

        if (this.rotation != 0) {
            // Rotate around origin
            matrix.preTranslate(-this.bitmap.getWidth() / 2,
                    -this.bitmap.getHeight() / 2);
            matrix.postRotate(this.rotation);

            // Move rotated bitmap back into view
            matrix.postTranslate(this.getRotatedWidth() / 2,
                    this.getRotatedHeight() / 2);
        }

        return matrix;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getRotatedWidth() {
        return this.isSideways() ? this.bitmap.getHeight() : this.bitmap.getWidth();
    }

    public boolean isSideways() {
        // Counts whole quarter turns. 90, 270 and -90 are sideways and 180 is not; 45 truncates to
        // 0 and counts as upright.
        return (this.rotation / 90 % 2 != 0);
    }

    public void setBitmap(Bitmap bm) {
        this.bitmap = bm;
    }

    public void setRotation(int degrees) {
        this.rotation = degrees;
    }

}
