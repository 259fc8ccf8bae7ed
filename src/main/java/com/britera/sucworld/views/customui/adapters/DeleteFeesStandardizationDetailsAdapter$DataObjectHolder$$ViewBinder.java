/*
 * Connects a fee-standardization row holder to its module-name text, amount text and delete
 * container, and releases them again. bind() finds each view by id through the Finder, checks its
 * type with castView, and stores it in the holder. It then returns the unbinder from
 * createUnbinder(). That unbinder's one permitted unbind() nulls the three fields.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class DeleteFeesStandardizationDetailsAdapter$DataObjectHolder$$ViewBinder<T extends DeleteFeesStandardizationDetailsAdapter.DataObjectHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.fees_module_name_field, "field 'mFeesModuleNameField'");
    finder.castView(view, R.id.fees_module_name_field, "field 'mFeesModuleNameField'");
    target.mFeesModuleNameField = (TextView)view;
    view = finder.findRequiredView(source, R.id.fees_amount_field, "field 'mFeesAmountField'");
    finder.castView(view, R.id.fees_amount_field, "field 'mFeesAmountField'");
    target.mFeesAmountField = (TextView)view;
    // The delete control is cast to LinearLayout, so the view under this id in the row layout must
    // be a LinearLayout or a subclass of it.
    view = finder.findRequiredView(source, R.id.delete_fees_standardization_btn_field, "field 'mDeleteLayoutField'");
    finder.castView(view, R.id.delete_fees_standardization_btn_field, "field 'mDeleteLayoutField'");
    target.mDeleteLayoutField = (LinearLayout)view;
    return unbinder;
  }

  /**
   * This is protected so a subclass can replace the unbinder.
   */
  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class ViewHolderUnbinder<T extends DeleteFeesStandardizationDetailsAdapter.DataObjectHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Once target is null from a first unbind(), any further call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mFeesModuleNameField = null;
      target.mFeesAmountField = null;
      target.mDeleteLayoutField = null;
    }
  }
}
