/*
 * Connects the lesson list screen's RecyclerView: bind() finds the required view with id
 * custom_recycler_view, casts it and sets the target's mRecyclerView, then returns the unbinder
 * from the overridable createUnbinder(). Calling unbind() nulls that field and drops the target,
 * and a second call throws IllegalStateException.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaCertificationVideoTheoryListClassesView$$ViewBinder<T extends SaCertificationVideoTheoryListClassesView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        TheoryListClassesViewUnbinder<T> unbinder = createUnbinder(target);
        View view;

        view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        // This cast throws if the view with that id is not a RecyclerView.
        target.mRecyclerView = (RecyclerView) view;

        return unbinder;
    }

    protected TheoryListClassesViewUnbinder<T> createUnbinder(T target) {
        return new TheoryListClassesViewUnbinder<>(target);
    }

    /**
     * Keeps the target until unbind(), which nulls the fields bind() set.
     */
    protected static class TheoryListClassesViewUnbinder<T extends SaCertificationVideoTheoryListClassesView>
            implements Unbinder {
        private T target;

        protected TheoryListClassesViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The null check makes unbind single-use; the target reference is dropped only after
            // its field has been cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mRecyclerView = null;
        }
    }
}
