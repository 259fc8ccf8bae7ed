/*
 * Binds the target's RecyclerView: the required view with id recycler_view is looked up in the
 * source, checked by castView and assigned straight to the target's mRecyclerView field. It then
 * returns an unbinder that holds no state.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesCollectionPaidFeesView$$ViewBinder<T extends com.britera.sucworld.views.SaFeesCollectionPaidFeesView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    ViewBinderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    // The view is found, checked by castView and then cast again on the next line, so a wrong view
    // type fails here with the field's name in the message.
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    return unbinder;
  }

  protected ViewBinderUnbinder<T> createUnbinder(T target) {
    return new ViewBinderUnbinder<T>(target);
  }

  protected static class ViewBinderUnbinder<T extends com.britera.sucworld.views.SaFeesCollectionPaidFeesView> implements Unbinder {
    protected ViewBinderUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
