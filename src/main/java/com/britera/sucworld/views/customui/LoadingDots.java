package com.britera.sucworld.views.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that rise one after another while the chat bot is typing. The animation runs while
 * the view is shown and stops when it is detached.
 */
public class LoadingDots extends View {

    private static final int DOT_COUNT = 3;
    private static final long CYCLE_MILLIS = 900;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadingDots(Context context) {
        this(context, null);
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density), widthMeasureSpec);
        int height = resolveSize((int) (24 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) DOT_COUNT;
        float radius = Math.min(slot, getHeight()) / 5f;
        float phase = (SystemClock.uptimeMillis() % CYCLE_MILLIS) / (float) CYCLE_MILLIS;
        for (int i = 0; i < DOT_COUNT; i++) {
            // Each dot is lifted during its own third of the cycle.
            float local = phase * DOT_COUNT - i;
            float lift = (local >= 0 && local < 1) ? (float) Math.sin(Math.PI * local) : 0f;
            float cx = slot * i + slot / 2f;
            float cy = getHeight() / 2f - lift * radius * 2f;
            canvas.drawCircle(cx, cy, radius, dotPaint);
        }
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }
}
