package com.britera.sucworld.views.customui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on RecyclerView children with their position; touches outside any
 * child are ignored.
 */
public class RecyclerItemClickListener implements RecyclerView.s {
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true lets onTouchEvent report the tap-up, which is what fires
                // onItemClick in c.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.Y(e.getX(), e.getY());
                if (childView != null && listener != null) {
                    listener.onItemLongClick(childView, recyclerView.k0(childView));
                }
            }
        });
    }

    @Override
    public boolean c(RecyclerView view, MotionEvent e) {
        View childView = view.Y(e.getX(), e.getY());
        // The detector is fed only while a child is under the touch and a listener is set; c
        // always returns false.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.k0(childView));
        }
        return false;
    }

    @Override
    public void b(boolean disallowIntercept) {

    }

    @Override
    public void a(RecyclerView rv, MotionEvent e) {
    }
}
