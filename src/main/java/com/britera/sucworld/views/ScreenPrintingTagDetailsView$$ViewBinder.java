/*
 * Attaches the three widget fields of ScreenPrintingTagDetailsView to views from the inflated
 * layout, and returns an unbinder that clears them again. bind looks up each required view by id
 * through the Finder, casts it and stores it on the target. The returned ViewUnbinder keeps the
 * target until unbind nulls the fields and drops its own reference, so unbind works only once per
 * bind.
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

public class ScreenPrintingTagDetailsView$$ViewBinder<T extends ScreenPrintingTagDetailsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted description names the target field, so any message the Finder reports points at
    // that field rather than only at a raw id.
    view = finder.findRequiredView(source, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    finder.castView(view, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    target.mOrganizationCodeField = (EditText) view;
    view = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
    finder.castView(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
    target.mOrganizationNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  /**
   * Protected so a subclass can supply its own unbinder while keeping the same lookup steps in
   * bind.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends ScreenPrintingTagDetailsView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null, because the first call cleared it, and fails
        // here instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mOrganizationCodeField = null;
        target.mOrganizationNameField = null;
        target.mSubmitBtnField = null;
        this.target = null;
    }
  }
}
