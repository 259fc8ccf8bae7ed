/*
 * Connects the two view fields of SaMarksInsertionTwoView to their layout views and clears them
 * again. bind looks up each required view by id, checks that it can be cast, and stores it on the
 * target. It returns an unbinder whose unbind sets both fields back to null.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaMarksInsertionTwoView$$ViewBinder<T extends SaMarksInsertionTwoView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // createUnbinder is protected, so a subclass can return a different unbinder from it.
        ViewBinderUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // The quoted text names the field in the failure that findRequiredView reports when the id
        // is not in the layout.
        view = (android.view.View) finder.findRequiredView(source, R.id.marks_list_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.marks_list_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;

        view = (android.view.View) finder.findRequiredView(source, R.id.search_view, "field 'mSearchField'");
        finder.castView(view, R.id.search_view, "field 'mSearchField'");
        target.mSearchField = (SearchView) view;

        return unbinder;
    }

    protected ViewBinderUnbinder<T> createUnbinder(T target) {
        return new ViewBinderUnbinder<T>(target);
    }

    protected static class ViewBinderUnbinder<T extends SaMarksInsertionTwoView> implements Unbinder {
        private T target;

        protected ViewBinderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second call throws, because the first call clears target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mRecyclerView = null;
            target.mSearchField = null;
        }
    }
}
