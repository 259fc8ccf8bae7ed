/*
 * Holds two rectangles in its own coordinates, bounds for where the image is drawn and window for
 * the crop area. ACTION_DOWN decides whether the gesture resizes by a corner or moves the whole
 * window, and each ACTION_MOVE changes window while keeping it inside bounds and no smaller than
 * the minimum size. onDraw paints from the same fields, and the drag state also decides whether
 * ON_TOUCH guidelines show. getCropWindow hands a copy of the window to CropImageView, which turns
 * it into image pixels.
 */
package com.britera.imagecropping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop window drawn over the image: the outside is dimmed, the window has a border and, by the
 * guidelines setting, thirds lines. A drag near a corner resizes the window; a drag inside moves it.
 * The window always stays within the image bounds given by setBounds.
 */
public class CropOverlayView extends View {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final RectF bounds = new RectF();
    private final RectF window = new RectF();
    /**
     * 24 dp: how close a touch must be to a corner to grab it.
     */
    private final float touchRadius;
    /**
     * 42 dp: the smallest width and height a corner drag can leave.
     */
    private final float minSize;
    private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    /**
     * -1 when no corner is held; with moving it tells onDraw whether a drag is in progress.
     */
    private int dragCorner = -1;
    private boolean moving;
    private float lastX, lastY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 42 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        borderPaint.setColor(Color.WHITE);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(density);
        // ARGB colours: translucent white lines, and below a mostly opaque black dim.
        guidelinePaint.setColor(0xAAFFFFFF);
        dimPaint.setColor(0xB0000000);
    }

    void setCropShape(CropImageView.CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    void setGuidelines(CropImageView.Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Sets the image's bounds in this view and resets the window to cover most of the image. */
    void setBounds(RectF imageBounds) {
        bounds.set(imageBounds);
        window.set(imageBounds);
        // Inset by 10% on each side: bounds of 1000x500 give a window from 100 to 900 across and
        // 50 to 450 down.
        window.inset(imageBounds.width() * 0.1f, imageBounds.height() * 0.1f);
        invalidate();
    }

    /** The crop window in this view's coordinates. */
    RectF getCropWindow() {
        // A copy, so the caller cannot change the window.
        return new RectF(window);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds.isEmpty()) {
            return;
        }
        Path outside = new Path();
        // With EVEN_ODD the area covered by both the bounds and the window shape is left unfilled,
        // so only the outside is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(bounds, Path.Direction.CW);
        if (cropShape == CropImageView.CropShape.OVAL) {
            outside.addOval(window, Path.Direction.CW);
        } else {
            outside.addRect(window, Path.Direction.CW);
        }
        canvas.drawPath(outside, dimPaint);
        // Under ON_TOUCH the thirds lines show only while a corner drag or a move is under way.
        boolean touching = dragCorner >= 0 || moving;
        if (guidelines == CropImageView.Guidelines.ON
                || (guidelines == CropImageView.Guidelines.ON_TOUCH && touching)) {
            float w = window.width() / 3f;
            float h = window.height() / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(window.left + w * i, window.top, window.left + w * i, window.bottom, guidelinePaint);
                canvas.drawLine(window.left, window.top + h * i, window.right, window.top + h * i, guidelinePaint);
            }
        }
        if (cropShape == CropImageView.CropShape.OVAL) {
            canvas.drawOval(window, borderPaint);
        } else {
            canvas.drawRect(window, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before setBounds has run the bounds are empty and touches are left for other views.
        if (!isEnabled() || bounds.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested first, so a touch near a corner inside the window resizes
                // rather than moves; a touch elsewhere is still consumed but does nothing.
                dragCorner = cornerAt(x, y);
                moving = dragCorner < 0 && window.contains(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    moveCorner(dragCorner, x, y);
                } else if (moving) {
                    // The step is clamped so no edge passes the bounds: with 10 px left to the
                    // left edge, a drag of -25 moves by -10.
                    float dx = Math.max(bounds.left - window.left, Math.min(bounds.right - window.right, x - lastX));
                    float dy = Math.max(bounds.top - window.top, Math.min(bounds.bottom - window.bottom, y - lastY));
                    window.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                moving = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1 when no corner is near. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // The first corner in range wins; since 42 dp is less than two 24 dp radii, a touch on
            // a minimum-size window can reach two corners and the lower index is taken.
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return -1;
    }

    private void moveCorner(int corner, float x, float y) {
        // The finger position is pulled inside the bounds first, so a corner never leaves the
        // image.
        x = Math.max(bounds.left, Math.min(bounds.right, x));
        y = Math.max(bounds.top, Math.min(bounds.bottom, y));
        if (corner == 0 || corner == 3) {
            // Left edge stays at least minSize from the right: right at 500 with minSize 126
            // (density 3) caps left at 374.
            window.left = Math.min(x, window.right - minSize);
        } else {
            window.right = Math.max(x, window.left + minSize);
        }
        if (corner == 0 || corner == 1) {
            window.top = Math.min(y, window.bottom - minSize);
        } else {
            window.bottom = Math.max(y, window.top + minSize);
        }
    }
}
