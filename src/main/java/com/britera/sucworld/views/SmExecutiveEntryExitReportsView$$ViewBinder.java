/*
 * Gives SmExecutiveEntryExitReportsView its single bound view. bind() stores the recycler view in
 * mRecyclerView and returns the unbinder from createUnbinder, which keeps the target until
 * unbind() clears the field.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

/**
 * Assigns mRecyclerView from recycler_view. The view is required, so a layout without that id
 * fails at bind time instead of leaving the field null; unbind() nulls it again.
 */
public class SmExecutiveEntryExitReportsView$$ViewBinder<T extends SmExecutiveEntryExitReportsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    SmExecutiveEntryExitReportsView$$ViewBinder.ReportsViewUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own unbinder type.
   */
  protected SmExecutiveEntryExitReportsView$$ViewBinder.ReportsViewUnbinder<T> createUnbinder(T target) {
    return new SmExecutiveEntryExitReportsView$$ViewBinder.ReportsViewUnbinder(target);
  }

  protected static class ReportsViewUnbinder<T extends SmExecutiveEntryExitReportsView> implements Unbinder {
    private T target;

    protected ReportsViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // The unbinder is single-use: target is nulled after the field is cleared, so a repeat call
      // throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRecyclerView = null;
      this.target = null;
    }
  }
}
