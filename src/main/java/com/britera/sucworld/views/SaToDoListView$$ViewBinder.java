/*
 * Connects SaToDoListView to its layout. bind finds the list view and the add button in source,
 * stores the list in mRecyclerView and sends button clicks to addNewSelected. The returned
 * unbinder keeps the button and the target, so unbind can remove the listener and clear the field,
 * and it may run only once.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaToDoListView$$ViewBinder<T extends SaToDoListView> implements ViewBinder<T> {
    public Unbinder bind(Finder finder, T target, Object source) {
        SaToDoListViewUnbinder<T> unbinder = createUnbinder(target);
        View view = finder.findRequiredView(source, R.id.add_new_list_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.add_new_list_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.add_new_btn_field, "method 'addNewSelected'");
        unbinder.button = view;
        // The debouncing listener ignores a click that follows an accepted one too closely, so a
        // double tap opens one details screen rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.addNewSelected(p0);
            }
        });
        return unbinder;
    }

    protected SaToDoListViewUnbinder<T> createUnbinder(T target) {
        return new SaToDoListViewUnbinder(target);
    }

    protected static class SaToDoListViewUnbinder<T extends SaToDoListView> implements Unbinder {
        private T target;
        View button;

        protected SaToDoListViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // The first call nulls target, so a second call throws here.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            button.setOnClickListener(null);
            button = null;
            target.mRecyclerView = null;
            target = null;
        }
    }
}
