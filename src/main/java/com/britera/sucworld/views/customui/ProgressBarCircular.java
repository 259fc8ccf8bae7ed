/*
 * Draws a 270-degree stroked arc whose start angle comes from the uptime clock. It asks for a
 * redraw on every animation frame while visible and attached, so the arc turns once per second
 * with no animator and no stored progress.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress ring: an arc turning round a circle for as long as the view is shown.
 */
public class ProgressBarCircular extends View {

    private static final long TURN_MILLIS = 1000;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressBarCircular(Context context) {
        this(context, null);
    }

    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#1E88E5"));
        // The stroke width scales with screen density: 4dp is 12 pixels at density 3.
        arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 36dp square; resolveSize lets an exact or smaller size from the
        // parent win.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke straddles the edge of its oval, so insetting by the full stroke width keeps the
        // whole stroke inside the view.
        float inset = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        // At an uptime of 1250 ms the remainder is 250, which gives a start angle of 90 degrees.
        float start = 360f * (SystemClock.uptimeMillis() % TURN_MILLIS) / TURN_MILLIS;
        canvas.drawArc(bounds, start, 270f, false, arcPaint);
        // Scheduling the next frame only while shown and attached ends the loop once the view is
        // hidden or removed.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }
}
