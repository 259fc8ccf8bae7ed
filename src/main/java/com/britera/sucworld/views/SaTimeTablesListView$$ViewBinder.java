/*
 * Binds the recycler view of the time tables list screen into its field, and returns an unbinder
 * that clears that field. The unbinder keeps the target only until unbind runs, and a second
 * unbind call throws.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaTimeTablesListView$$ViewBinder<T extends SaTimeTablesListView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // Created before the lookup so the same target is handed to the unbinder.
        SaTimeTablesListUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // A layout without this id makes findRequiredView fail with a message naming
        // mRecyclerView.
        view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView= (RecyclerView)view;
        return unbinder;
    }

    protected SaTimeTablesListUnbinder<T> createUnbinder(T target) {

        return new SaTimeTablesListUnbinder<>(target);
    }

    protected static class SaTimeTablesListUnbinder<T extends SaTimeTablesListView> implements Unbinder {
        private T target;
        protected SaTimeTablesListUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is nulled after the field, so repeated unbinding is reported instead of
            // ignored.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mRecyclerView = null;
            target = null;
        }
    }
}
