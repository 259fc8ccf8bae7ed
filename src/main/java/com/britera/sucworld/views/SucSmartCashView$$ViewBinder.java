/*
 * Binds the five widgets of the smart-cash screen into its fields and later clears them. bind
 * looks up each view by its layout id in the given source, casts it to the field's widget type and
 * stores it on the target. It then returns an unbinder that holds the same target. Calling unbind
 * nulls those five fields and drops the target, so a second call throws IllegalStateException.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SucSmartCashView$$ViewBinder<T extends SucSmartCashView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder,
      final T target, Object source) {
    // The unbinder is created before any lookup and keeps a reference to the same target whose
    // fields are filled below.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    finder.castView(view, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    target.mOrganizationCodeField = (EditText) view;
    view = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
    finder.castView(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
    target.mOrganizationNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
    finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (EditText) view;
    view = finder.findRequiredView(source, R.id.smart_cash_field, "field 'mSmartCashField'");
    finder.castView(view, R.id.smart_cash_field, "field 'mSmartCashField'");
    target.mSmartCashField = (EditText) view;
    return unbinder;
  }

  /**
   * Overridable factory for the unbinder that bind returns.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends SucSmartCashView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mOrganizationCodeField = null;
      target.mOrganizationNameField = null;
      target.mSubmitBtnField = null;
      target.mCommentsField = null;
      target.mSmartCashField = null;
      // Clearing the reference last is what makes a repeated unbind fail the null check above.
      this.target = null;
    }
  }
}
