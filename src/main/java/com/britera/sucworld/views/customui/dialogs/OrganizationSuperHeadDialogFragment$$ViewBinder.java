/*
 * Looks up the dialog's RecyclerView by id in the given source and stores it in the target's
 * mRecyclerView field. It returns an Unbinder that later nulls that field, and calling unbind a
 * second time throws instead of clearing again.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class OrganizationSuperHeadDialogFragment$$ViewBinder<T extends OrganizationSuperHeadDialogFragment> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made before the lookup and already holds the target, so the caller can later
    // release the view reference through it.
    OrganizationSuperHeadDialogFragment$$ViewBinder.BindingUnbinder<T> binder = createUnbinder(target);
    View view;
    // findRequiredView fails if the id is absent, and the quoted text names the field in that
    // failure message.
    view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
    view = finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView)view;
    return binder;
  }

  protected OrganizationSuperHeadDialogFragment$$ViewBinder.BindingUnbinder<T> createUnbinder(
      T target) {
    return new OrganizationSuperHeadDialogFragment$$ViewBinder.BindingUnbinder<>(target);
  }

  /**
   * Holds the target until unbind() clears the fields bound to it.
   */
  protected static class BindingUnbinder<T extends OrganizationSuperHeadDialogFragment> implements Unbinder {

    private T target;

    protected BindingUnbinder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRecyclerView = null;
    }
  }
}
