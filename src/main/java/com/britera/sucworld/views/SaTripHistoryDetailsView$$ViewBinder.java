/*
 * Binds the RecyclerView field of a SaTripHistoryDetailsView to the view with id recycler_view,
 * checking its type, and returns a BinderHolder as the Unbinder. Calling unbind clears that field
 * and drops the target.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaTripHistoryDetailsView$$ViewBinder<T extends SaTripHistoryDetailsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    BinderHolder<T> binderHolder = createHolder(target);
    View view;
    // findRequiredView throws when the layout lacks this id; the field name only goes into the
    // error message.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    return binderHolder;
  }

  protected BinderHolder<T> createHolder(T target) {
    return new BinderHolder<>(target);
  }

  /**
   * Holds the views bound for the target.
   */
  protected static class BinderHolder<T extends SaTripHistoryDetailsView> implements
      Unbinder {
    private T target;
    /**
     * Keeps the target so unbind can clear its bound fields.
     */
    protected BinderHolder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws, because the first one sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRecyclerView = null;
      target = null;
    }
  }
}
