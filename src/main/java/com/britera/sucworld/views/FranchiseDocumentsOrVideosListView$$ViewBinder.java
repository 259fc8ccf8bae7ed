package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class FranchiseDocumentsOrVideosListView$$ViewBinder<T extends FranchiseDocumentsOrVideosListView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, T target, Object source) {
    ViewUnbinder<T> binding = createBinding(target);

    View view;
    view = (View) finder.e(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
    finder.a(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    return binding;
  }

  protected ViewUnbinder<T> createBinding(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends FranchiseDocumentsOrVideosListView> implements Unbinder {
    protected ViewUnbinder(T target) {}
  }
}
