/*
 * Attaches the name, location and created-on date views of a franchise row to a
 * FranchiseApprovalsAdapter.ViewHolderItem. It returns a FranchiseItemBinding that nulls those
 * three fields when unbind() is called.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class FranchiseApprovalsAdapter$ViewHolderItem$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.FranchiseApprovalsAdapter.ViewHolderItem> implements ViewBinder<T> {
  /**
   * Each field is found with findRequiredView before assignment. A layout missing one of the three
   * ids therefore fails at bind time with the quoted field name, not later with a null view.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    FranchiseItemBinding<T> unbinder = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.franchiser_name_field, "field 'mFranchiserNameField'");
    finder.castView(view, R.id.franchiser_name_field, "field 'mFranchiserNameField'");
    target.mFranchiserNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.franchiser_location_field, "field 'mFranchiserLocationField'");
    finder.castView(view, R.id.franchiser_location_field, "field 'mFranchiserLocationField'");
    target.mFranchiserLocationField = (TextView) view;
    view = finder.findRequiredView(source, R.id.franchiser_created_on_date_field, "field 'mFranchiserDateField'");
    finder.castView(view, R.id.franchiser_created_on_date_field, "field 'mFranchiserDateField'");
    target.mFranchiserDateField = (TextView) view;
    return unbinder;
  }

  /**
   * Protected factory; a subclass may return a binding whose unbind(T) clears extra fields.
   */
  protected FranchiseItemBinding<T> createBinding(T target) {
    return new FranchiseItemBinding<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class FranchiseItemBinding<T extends FranchiseApprovalsAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected FranchiseItemBinding(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against double release: after the first call target is null, and any further call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mFranchiserNameField = null;
      target.mFranchiserLocationField = null;
      target.mFranchiserDateField = null;
    }
  }
}
