/*
 * onTouchEvent claims every ACTION_DOWN so the view keeps receiving the gesture, and on ACTION_UP
 * falls back to performClick when the superclass did not handle the release.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Image view that consumes a touch press and reports its release as a click.
 */
public final class CustomImageView extends AppCompatImageView {
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // A clickable view already clicks inside super.onTouchEvent, so performClick runs
                // only when that returned false; moves and cancels return false.
                return handled || performClick();

        }
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
