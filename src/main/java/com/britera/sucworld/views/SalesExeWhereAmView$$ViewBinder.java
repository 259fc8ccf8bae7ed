package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds recycler_view to mRecyclerView. It must run after setContentView, which is why onCreate
 * calls ButterKnife.bind right after it.
 */
public class SalesExeWhereAmView$$ViewBinder<T extends SalesExeWhereAmView> implements c_2<T> {
  /** Simple implementation of {@link Unbinder} that does nothing. */
  protected static class ViewUnbinder<T extends SalesExeWhereAmView> implements Unbinder {
    protected ViewUnbinder(T target) {
    }
  }

  @Override
  public Unbinder a(final b finder, T target, Object source) {
    // The unbinder keeps no reference to the target and clears nothing.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.e(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.a(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }
}
