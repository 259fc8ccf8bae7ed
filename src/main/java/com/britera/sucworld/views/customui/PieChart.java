/*
 * Pie chart made of child slice views inside a FrameLayout. The constructor reads how many colors
 * to use and takes that many from a fixed palette of four. setData turns values into start and
 * sweep angles and adds one PieSliceView per value with a cycling color, and onMeasure gives every
 * slice the same centred square oval. setLabelFontSize affects only slices made by later setData
 * calls, and setLabels needs setData to have run first.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LabeledValue;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends FrameLayout {

    private int colorCount = 0;
    private int[] sliceColors;
    private int labelFontSize = 30;
    private ArrayList<PieSliceView> sliceViews;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom_pie_chart);
        try {
            // colorCount must lie between 1 and 4: the arraycopy below takes that many palette
            // entries, and setData indexes colors modulo it.
            colorCount = a.getInt(R.styleable.custom_pie_chart_pieColorCount, 1);
        } finally {
            a.recycle();
        }

        int maxColors = colorCount;
        sliceColors = new int[colorCount];

        int[] defaultColors = {
                ContextCompat.getColor(context,R.color.color5),
                ContextCompat.getColor(context,R.color.trs_pink),
                ContextCompat.getColor(context,R.color.color4),
                ContextCompat.getColor(context,R.color.orange)
        };

        System.arraycopy(defaultColors, 0, sliceColors, 0, maxColors);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // The largest centred square, e.g. a 400 × 300 view gives size 300 and bounds (50, 0, 350,
        // 300); one RectF is shared by all slices.
        float size = Math.min(width, height);
        float dx = (width - size) / 2f;
        float dy = (height - size) / 2f;
        RectF bounds = new RectF(dx, dy, dx + size, dy + size);
        // Null until the first setData call.
        if (sliceViews != null) {
            for (PieSliceView slice : sliceViews) {
                slice.oval = bounds;
            }
        }
    }

    public void setData(List<LabeledValue> data) {
        removeAllViews();
        sliceViews = new ArrayList<PieSliceView>();
        // An empty list leaves no slices and requests a redraw.
        if (data.isEmpty()) {
            invalidate();
            return;
        }
        float sum = 0;
        for (LabeledValue entry : data) {
            sum += entry.getValue();
        }
        float startAngle = 0f;
        // A zero total returns with no slices; removeAllViews above has already redrawn the chart.
        if (sum == 0)
            return;
        float total = sum;
        for (int i = 0; i < data.size(); i++) {
            LabeledValue entry = data.get(i);
            float value = entry.getValue();
            // Each value's share of 360°, e.g. values 1, 1, 2 give sweeps of 90, 90 and 180
            // starting at 0, 90 and 180.
            float sweepAngle = (value) * (360f / total);
            PieSliceView slice = new PieSliceView(getContext(), this, labelFontSize);
            slice.startAngle = startAngle;
            slice.sweepAngle = sweepAngle;
            slice.text = entry.getLabel();
            addView(slice);
            sliceViews.add(slice);
            // Colors repeat every colorCount slices.
            slice.slicePaint.setColor(sliceColors[i % colorCount]);
            startAngle += sweepAngle;
        }
    }

    public void setData(float[] values) {
        removeAllViews();
        sliceViews = new ArrayList<PieSliceView>();
        // Unlike the list variant, a null array is accepted; an empty array sums to zero and
        // returns without invalidating.
        if (values == null) {
            invalidate();
            return;
        }
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        float startAngle = 0f;
        if (sum == 0)
            return;
        float total = sum;
        for (int i = 0; i < values.length; i++) {
            float value = values[i];
            float sweepAngle = (value) * (360f / total);
            PieSliceView slice = new PieSliceView(getContext(), this, labelFontSize);
            slice.startAngle = startAngle;
            slice.sweepAngle = sweepAngle;
            addView(slice);
            sliceViews.add(slice);
            slice.slicePaint.setColor(sliceColors[i % colorCount]);
            startAngle += sweepAngle;
        }
    }

    public void setLabelFontSize(int labelFontSize){
        this.labelFontSize = labelFontSize;
    }

    public void setLabels(String [] labels){
        if(labels != null && labels.length > 0){
            // Labels are matched by index, so the array needs at least as many entries as there
            // are slices; no redraw is requested here.
            for(int i = 0; i < sliceViews.size(); i++){
                sliceViews.get(i).text = labels[i];
            }
        }
    }
}
