/*
 * Checkbox that hides the standard button and paints a state-dependent check drawable at its right
 * edge. The constructor blanks the button drawable and reserves 50 px of right padding so the text
 * stays clear of the icon. onDraw lets the superclass draw the text, then copies the view's
 * drawable state into the check drawable and paints it on top.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;

import com.britera.sucworld.R;

/**
 * Checkbox that displays check icon on right
 */
public class CustomCheckBox extends android.support.v7.widget.AppCompatCheckBox {
    private final Drawable checkDrawable;

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkDrawable = ContextCompat.getDrawable(context, R.drawable.check_box_selector);
        try {
            setButtonDrawable(android.R.color.transparent);
        } catch (Exception e) {
        }
        setPadding(10, 5, 50, 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int drawableState[] = getDrawableState();
        // Copying the view's state on every draw lets the selector pick the checked or unchecked
        // image.
        checkDrawable.setState(drawableState);

        final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        final int height = checkDrawable.getIntrinsicHeight();

        int y = 0;

        if (checkDrawable != null) {
            // Only bottom and center vertical gravity move the icon; any other gravity leaves it
            // at the top (y = 0).
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }

            int width = checkDrawable.getIntrinsicWidth();
            // Right-aligned with a 5 px margin, inside the 50 px right padding.
            int x = getWidth() - width - 5;
            checkDrawable.setBounds(x, y, x + width, y + height);
            checkDrawable.draw(canvas);
        }
    }
}
