/*
 * Binds four views of the add-names layout, three EditText fields and the submit Button, onto the
 * matching fields of the target. It returns an Unbinder whose unbind sets all four fields back to
 * null. Each view is found by id and then cast to the field's type, and a missing id or a wrong
 * view type stops binding with an exception that names the field.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class PetrolCreditAddNewNamesDialogView$$ViewBinder<T extends PetrolCreditAddNewNamesDialogView> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so the returned object already holds the target; createUnbinder is protected
    // so a subclass can supply its own unbinder.
    PetrolCreditAddNewNamesDialogView$$ViewBinder.PetrolNamesUnbinder<T> binder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.name_field, "field 'mNameField'");
    view = finder.castView(view, R.id.name_field, "field 'mNameField'");
    target.mNameField = (EditText)view;
    view = finder.findRequiredView(source, R.id.mobile_no_field, "field 'mMobileNoField'");
    view = finder.castView(view, R.id.mobile_no_field, "field 'mMobileNoField'");
    target.mMobileNoField = (EditText)view;
    view = finder.findRequiredView(source, R.id.address_field, "field 'mAddressField'");
    view = finder.castView(view, R.id.address_field, "field 'mAddressField'");
    target.mAddressField = (EditText)view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    view = finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button)view;
    return binder;
  }

  protected PetrolCreditAddNewNamesDialogView$$ViewBinder.PetrolNamesUnbinder<T> createUnbinder(
      T target) {
    return new PetrolCreditAddNewNamesDialogView$$ViewBinder.PetrolNamesUnbinder<>(target);
  }

  /**
   * Holds the target until unbind() clears the fields bound to it.
   */
  protected static class PetrolNamesUnbinder<T extends PetrolCreditAddNewNamesDialogView> implements Unbinder {

    private T target;

    protected PetrolNamesUnbinder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // A null target means unbind already ran, so a second call is rejected rather than silently
      // ignored.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mNameField = null;
      target.mMobileNoField = null;
      target.mAddressField = null;
      target.mSubmitBtnField = null;
    }
  }
}
