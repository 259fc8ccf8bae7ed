/*
 * Binds custom_recycler_view into TripHistoryListView's mRecyclerView and returns an unbinder that
 * clears the field. The unbinder keeps the target only until unbind, which may run once.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

/**
 * Finds the custom_recycler_view view and stores it in mRecyclerView; unbind() nulls it again.
 */
public class TripHistoryListView$$ViewBinder<T extends TripHistoryListView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Created before the lookup; if the required view is missing, the lookup throws and no
        // unbinder is returned.
        TripHistoryViewBinderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The description string names the field in the exception that findRequiredView raises
        // when the view is absent.
        view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return unbinder;
    }

    protected TripHistoryViewBinderUnbinder<T> createUnbinder(T target) {
        return new TripHistoryViewBinderUnbinder<T>(target);
    }

    protected static class TripHistoryViewBinderUnbinder<T extends TripHistoryListView>
            implements Unbinder {
        private T target;

        protected TripHistoryViewBinderUnbinder(T target) {
          this.target = target;
        }

        @Override
        public void unbind() {
          T target = this.target;
          // A second unbind throws here because the first one set target to null.
          if (target == null) throw new IllegalStateException("Bindings already cleared.");
          target.mRecyclerView = null;
          this.target = null;
        }
    }
}
