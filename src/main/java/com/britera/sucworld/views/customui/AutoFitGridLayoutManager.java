/*
 * Grid layout manager that sets its span count from a fixed column width. The constructor starts
 * with one span; the next onLayoutChildren divides the usable space by the width, calls
 * setSpanCount and clears a pending flag, so later layout passes reuse that count until
 * setColumnWidth changes the width.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager
{
    private int columnWidth;
    private boolean autoFitPending = true;

    public AutoFitGridLayoutManager(Context context, int columnWidth)
    {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // Derive the span count from the space available along the layout orientation
        if (autoFitPending && columnWidth > 0)
        {
            int totalSpace, padding;
            // Orientation 1 is vertical, so spans divide the width minus both horizontal paddings,
            // e.g. 1080 px, no padding and 300 px columns give 3 spans; horizontal grids use the
            // height instead.
            if (getOrientation() == 1)
            {
                totalSpace = getWidth() - getPaddingRight();
                padding = getPaddingLeft();
            } else
            {
                totalSpace = getHeight() - getPaddingTop();
                padding = getPaddingBottom();
            }
            // Clamped to one span when the view is narrower than a column or not yet sized.
            setSpanCount(Math.max(1, (totalSpace - padding) / columnWidth));
            autoFitPending = false;
        }
        super.onLayoutChildren(recycler, state);
    }

    public void setColumnWidth(int columnWidth)
    {
        // Zero, negative or unchanged widths are ignored and flag no recount.
        if (columnWidth > 0 && columnWidth != this.columnWidth)
        {
            this.columnWidth = columnWidth;
            autoFitPending = true;
        }
    }
}
