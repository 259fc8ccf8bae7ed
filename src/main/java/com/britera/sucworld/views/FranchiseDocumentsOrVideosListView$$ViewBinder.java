/*
 * Finds the recycler view of FranchiseDocumentsOrVideosListView in the layout and stores it in
 * mRecyclerView. It returns an unbinder that sets that field back to null.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class FranchiseDocumentsOrVideosListView$$ViewBinder<T extends FranchiseDocumentsOrVideosListView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    ViewUnbinder<T> binding = createBinding(target);

    View view;
    // When custom_recycler_view is missing from the layout, this call fails with the quoted field
    // name instead of binding null.
    view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    return binding;
  }

  protected ViewUnbinder<T> createBinding(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends FranchiseDocumentsOrVideosListView> implements Unbinder {

    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is cleared on the first call, so calling unbind a second time throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRecyclerView = null;
      target = null;
    }
  }
}
