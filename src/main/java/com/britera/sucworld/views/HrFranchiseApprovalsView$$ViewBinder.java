/*
 * Attaches the activity's RecyclerView field to the view with id custom_recycler_view and detaches
 * it again. bind fails through the Finder if the view is missing, and otherwise returns an
 * unbinder that holds the target.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class HrFranchiseApprovalsView$$ViewBinder<T extends HrFranchiseApprovalsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends HrFranchiseApprovalsView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind call throws, because the first call clears the field and then nulls the
      // stored target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRecyclerView = null;
      this.target = null;
    }
  }
}
