package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds only mRecyclerView for SaTimeTablesListView. The field is written directly, so it must
 * stay non-private and in this package.
 */
public class SaTimeTablesListView$$ViewBinder<T extends SaTimeTablesListView> implements c_2<T> {
    @Override
    public Unbinder a(final b finder, final T target, Object source) {
        SaTimeTablesListUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = (View) finder.e(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.a(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        // Throws ClassCastException if custom_recycler_view is not a RecyclerView in the layout.
        target.mRecyclerView= (RecyclerView)view;
        return unbinder;
    }

    protected SaTimeTablesListUnbinder<T> createUnbinder(T target) {

        return new SaTimeTablesListUnbinder<>(target);
    }

    protected static class SaTimeTablesListUnbinder<T extends SaTimeTablesListView> implements Unbinder {
        protected SaTimeTablesListUnbinder(T target) {

        }
    }
}
