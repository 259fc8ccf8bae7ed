/*
 * Declares a callback that is handed a changed graphics Matrix.
 */
package com.britera.sucworld.callbacks;

import android.graphics.Matrix;

public interface MatrixListener {
    void onMatrixChanged(Matrix matrix);
}
