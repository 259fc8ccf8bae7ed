/*
 * Records each finger stroke as a Path paired by index with its own Paint, built at touch-down
 * from the colour set at that moment. Every draw paints all the pairs in order. The two lists grow
 * together and are cleared together, which keeps index i of one matching index i of the other.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel to sign on with a finger. Each stroke keeps the colour that was chosen when it was drawn;
 * clear() wipes every stroke.
 */
public class SignaturePanelView extends View {

    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private int color = Color.BLACK;
    /**
     * This is the stroke being drawn. It is null between strokes, so a move with no preceding down
     * adds nothing.
     */
    private Path currentPath;

    public SignaturePanelView(Context context) {
        this(context, null);
    }

    public SignaturePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void clear() {
        paths.clear();
        paints.clear();
        // Resetting currentPath stops a move still in progress from extending a path that is no
        // longer drawn.
        currentPath = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // The stroke is 4dp wide, which is 8 pixels at density 2.
                paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
                paint.setColor(color);
                paths.add(currentPath);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                currentPath = null;
                break;
            default:
                // Returning false for other actions, such as a second pointer going down, skips
                // the redraw. The later events of the gesture still arrive because DOWN was
                // consumed.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pairing by index relies on paths and paints having the same length.
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
