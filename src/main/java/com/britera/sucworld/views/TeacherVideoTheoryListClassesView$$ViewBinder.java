/*
 * Binds the activity's recycler view by id and returns an unbinder that later clears that field.
 * bind looks up custom_recycler_view in the source, stores it in mRecyclerView and returns the
 * unbinder made for the same target.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

/**
 * Finds the custom_recycler_view view and stores it in mRecyclerView. Unbinding nulls the field
 * again.
 */
public class TeacherVideoTheoryListClassesView$$ViewBinder<T extends TeacherVideoTheoryListClassesView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before the lookup, so if the required view is missing the
        // exception leaves no unbinder returned.
        TeacherVideoListViewBinderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return unbinder;
    }

    /**
     * Protected so that a subclass binder can supply its own unbinder.
     */
    protected TeacherVideoListViewBinderUnbinder<T> createUnbinder(T target) {
        return new TeacherVideoListViewBinderUnbinder<T>(target);
    }

    protected static class TeacherVideoListViewBinderUnbinder<T extends TeacherVideoTheoryListClassesView>
            implements Unbinder {
        private T target;

        protected TeacherVideoListViewBinderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind call fails here because the first one set target to null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            this.target = null;
            target.mRecyclerView = null;
        }
    }
}
