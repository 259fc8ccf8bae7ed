/*
 * Keeps its own Matrix and a running scale. Every touch goes to a ScaleGestureDetector for pinch
 * zoom, and one-finger drags are handled here for panning. Both paths change the matrix and then
 * call applyMatrix, which shows the matrix and passes a copy to the listener. A new bitmap resets
 * the scale and the matrix.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.britera.sucworld.callbacks.MatrixListener;

/**
 * Image view that zooms with a pinch (1x to 4x) and pans with a drag. Each change of the image
 * matrix is reported to the listener set by setOnTapListener.
 */
public class TouchImageView extends android.support.v7.widget.AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final PointF lastTouch = new PointF();
    /**
     * The scale is tracked apart from the matrix so zoom can be clamped without reading the matrix
     * back. It stays between MIN_SCALE and MAX_SCALE.
     */
    private float currentScale = 1f;
    private boolean dragging;
    private MatrixListener listener;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamping the target and then deriving the factor lets a pinch stop at the limit.
                // At 3.5x, a gesture factor of 1.5 would give 5.25, which clamps to 4, so the
                // applied factor is 4/3.5, about 1.14.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale * factor));
                factor = target / currentScale;
                currentScale = target;
                // Scaling around the pinch focus keeps the point between the fingers fixed on
                // screen.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnTapListener(MatrixListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(android.graphics.Bitmap bm) {
        super.setImageBitmap(bm);
        // A new image starts unzoomed.
        currentScale = 1f;
        imageMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can track the pinch; the switch below still
        // runs for the same events.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is off while a pinch is running and at 1x, so an unzoomed image cannot
                // be dragged out of place.
                if (dragging && !scaleDetector.isInProgress() && currentScale > MIN_SCALE) {
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    applyMatrix();
                }
                // The last touch point is updated even when no pan happens, so the first pan after
                // a pinch starts from the latest point instead of jumping.
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void applyMatrix() {
        setImageMatrix(imageMatrix);
        if (listener != null) {
            // A copy is passed so the listener cannot alter the matrix that this view keeps
            // changing.
            listener.onMatrixChanged(new Matrix(imageMatrix));
        }
    }
}
