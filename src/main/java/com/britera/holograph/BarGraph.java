/*
 * Draws one filled bar per element across the view's padded width, scaled so the largest value
 * reaches the top of the drawing band. setBars replaces the list and asks for a redraw, and onDraw
 * works out the whole layout again from the current size and values on every pass, so nothing is
 * cached between draws.
 */
package com.britera.holograph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bar graph. Each element is one bar in its display colour, as tall as its value against
 * the largest value, with its value text above and its name below.
 */
public class BarGraph extends View {

    /**
     * getBars returns this same list, not a copy, so edits to it change what the next draw shows.
     */
    private final List<HolographElement> bars = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect barRect = new Rect();

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels turned into pixels, so the text follows the user's font-size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBars(List<HolographElement> bars) {
        this.bars.clear();
        if (bars != null) {
            this.bars.addAll(bars);
        }
        // postInvalidate can be called from any thread, so setBars need not run on the main
        // thread.
        postInvalidate();
    }

    public List<HolographElement> getBars() {
        return bars;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }
        // Starts at zero, so when every value is zero or negative max stays 0 and the guard below
        // draws all bars flat.
        float max = 0f;
        for (HolographElement bar : bars) {
            max = Math.max(max, bar.getValue());
        }
        // A band of 1.5 text sizes is kept above and below the bars for the value and name labels.
        float textHeight = textPaint.getTextSize() * 1.5f;
        float top = getPaddingTop() + textHeight;
        float bottom = getHeight() - getPaddingBottom() - textHeight;
        // Each bar gets an equal slot: 300 px wide with no padding and 4 bars gives 75 px slots,
        // 11.25 px side gaps and bars about 52 px wide.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) bars.size();
        float padding = slot * 0.15f;
        for (int i = 0; i < bars.size(); i++) {
            HolographElement bar = bars.get(i);
            float left = getPaddingLeft() + slot * i;
            // A band of 200 px with value 5 and max 10 gives a 100 px bar.
            float height = max > 0 ? (bottom - top) * bar.getValue() / max : 0f;
            barRect.set((int) (left + padding), (int) (bottom - height), (int) (left + slot - padding), (int) bottom);
            barPaint.setColor(bar.getDisplayColor());
            canvas.drawRect(barRect, barPaint);
            float centre = left + slot / 2f;
            canvas.drawText(bar.getValueString(), centre, bottom - height - textPaint.getTextSize() / 2f, textPaint);
            // The name's baseline sits 1.2 text sizes under the bar bottom, inside the lower band.
            canvas.drawText(bar.getName(), centre, bottom + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }
}
