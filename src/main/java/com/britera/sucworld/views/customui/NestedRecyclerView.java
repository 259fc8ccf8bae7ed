/*
 * RecyclerView acting as a nested-scrolling parent for vertical scrolls: an inner scrolling child
 * gets touches first, and this list takes over once the child can scroll no further.
 * onNestedScrollAccepted records the target and resets the flags, onNestedScroll decides from the
 * consumed and unconsumed distances whether to hand over, and dispatchTouchEvent reads those flags
 * to dispatch an event a second time with interception allowed. onStopNestedScroll clears
 * everything when the gesture ends.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class NestedRecyclerView extends RecyclerView implements android.support.v4.view.NestedScrollingParent {

    private boolean childScrolled;
    private boolean nestedDispatching;
    private boolean parentScrollRequested;
    private View nestedScrollTarget;

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isNested = nestedScrollTarget != null;
        // While set, onInterceptTouchEvent returns false so the first dispatch reaches the child
        // untouched.
        if (isNested) nestedDispatching = true;
        boolean handled = super.dispatchTouchEvent(ev);

        if (isNested) {
            nestedDispatching = false;
            // Repeating the dispatch with interception enabled lets this list take the event when
            // the child ignored it or ran out of scroll.
            if (!handled || parentScrollRequested)
                handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !nestedDispatching && super.onInterceptTouchEvent(event);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        if (target == nestedScrollTarget && !childScrolled) {
            // Once the child has scrolled, childScrolled blocks any handover for the rest of that
            // gesture.
            if (dyConsumed != 0) {
                // Nested child consumed vertical scroll during this gesture
                childScrolled = true;
                parentScrollRequested = false;
            } else if (dyConsumed == 0 && dyUnconsumed != 0) {
                // Nested child could not scroll any further, let this view take over the gesture
                parentScrollRequested = true;
                ViewParent parent = target.getParent();
                if (parent != null) {
                    // The request travels up the ancestor chain, so this list may intercept again
                    // after the child asked it not to.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if ((axes & SCROLL_AXIS_VERTICAL) != 0) {
            nestedScrollTarget = target;
            childScrolled = false;
            parentScrollRequested = false;
        }
        super.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Only vertical nested scrolls are accepted; horizontal ones stay with the child.
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(View child) {
        nestedScrollTarget = null;
        childScrolled = false;
        parentScrollRequested = false;
    }
}
