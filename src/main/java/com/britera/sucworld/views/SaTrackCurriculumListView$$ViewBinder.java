/*
 * Butter Knife binder that finds the recycler view in the curriculum list activity's layout and
 * assigns it to that activity's mRecyclerView field.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaTrackCurriculumListView$$ViewBinder<T extends SaTrackCurriculumListView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the layout has no view with
    // this ID.
    view = finder.findRequiredView(source, R.id.custom_recycler_view, "field \'mRecyclerView\'");
    finder.castView(view, R.id.custom_recycler_view, "field \'mRecyclerView\'");
    target.mRecyclerView = (RecyclerView) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  /**
   * unbind does nothing, so the bound field keeps its view reference after unbinding.
   */
  protected static class ViewUnbinder<T extends SaTrackCurriculumListView> implements Unbinder {
    protected ViewUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
