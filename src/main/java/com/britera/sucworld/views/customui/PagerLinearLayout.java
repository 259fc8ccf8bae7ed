/*
 * LinearLayout that can force a fixed height and a common width on every child before measuring.
 * When either field is positive, onMeasure swaps in an exact height spec or writes the width into
 * each child's layout params, then defers to the normal LinearLayout measure.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public final class PagerLinearLayout extends LinearLayout {

    private int childWidth;

    private int fixedHeight;

    public PagerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        }

        if (childWidth > 0) {
            for (int i = 0, n = getChildCount(); i < n; i++) {
                final View child = getChildAt(i);
                // Writes into the child's own params object, so the width stays set after this
                // pass.
                child.getLayoutParams().width = childWidth;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
