/*
 * Connects the target activity's RecyclerView field to the view with id recycler_view and clears
 * it again. bind looks the view up in the source through the Finder, casts it, stores it on the
 * target and returns an unbinder that holds that target until unbind is called.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SalesExeWhereAmView$$ViewBinder<T extends SalesExeWhereAmView> implements ViewBinder<T> {
  /** Clears the fields the binder set. */
  protected static class ViewUnbinder<T extends SalesExeWhereAmView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // The reference is nulled at the end of unbind, so a second call ends here with an exception
      // instead of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRecyclerView = null;
      this.target = null;
    }
  }

  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }
}
