/*
 * Binds the layout's recycler_view to the target activity's mRecyclerView field, with Finder
 * failing the bind when that view is missing; bind returns an unbinder that holds no references
 * and whose unbind does nothing.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDCCertificateProgrammePhaseTwoView$$ViewBinder<T extends SaDCCertificateProgrammePhaseTwoView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    return unbinder;
  }

  /**
   * Subclass hook that lets bind hand back a different unbinder for the same target.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends SaDCCertificateProgrammePhaseTwoView> implements Unbinder {
    protected ViewUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
