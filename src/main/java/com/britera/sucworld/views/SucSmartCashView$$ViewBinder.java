package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class SucSmartCashView$$ViewBinder<T extends SucSmartCashView> implements c_2<T> {
  @Override public Unbinder a(final b finder,
      final T target, Object source) {
    // The unbinder is created before any lookup and returned only after all fields are assigned.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.e(source, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    finder.a(view, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    target.mOrganizationCodeField = (EditText) view;
    view = (View) finder.e(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
    finder.a(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
    target.mOrganizationNameField = (TextView) view;
    view = (View) finder.e(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.a(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    view = (View) finder.e(source, R.id.comments_field, "field 'mCommentsField'");
    finder.a(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (EditText) view;
    view = (View) finder.e(source, R.id.smart_cash_field, "field 'mSmartCashField'");
    finder.a(view, R.id.smart_cash_field, "field 'mSmartCashField'");
    target.mSmartCashField = (EditText) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Keeps no reference to the target.
   */
  protected static class ViewUnbinder<T extends SucSmartCashView> implements Unbinder {
    protected ViewUnbinder(T target) {
    }
  }
}
