/*
 * Binds the recycler view that AdminTransferMoneyView marks with @BindView by looking it up in the
 * layout by id and assigning it to the activity's field, then returns an unbinder that clears that
 * field again.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminTransferMoneyView$$ViewBinder<T extends AdminTransferMoneyView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    BoundUnbinder<T> unbinder = createUnbinder(target);

    View view;
    // findRequiredView throws when the layout has no view with this id, so the activity does not
    // receive a null list here.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;

    return unbinder;
  }

  protected BoundUnbinder<T> createUnbinder(T target) {
    return new BoundUnbinder<>(target);
  }

  protected static class BoundUnbinder<T extends AdminTransferMoneyView> implements Unbinder {
    private T target;

    protected BoundUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Unbinding works only once: the target reference is dropped after the field is cleared, so
      // a second call finds null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRecyclerView = null;
      this.target = null;
    }
  }
}
