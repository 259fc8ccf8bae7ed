package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class AddNewAccountDialogView$$ViewBinder<T extends AddNewAccountDialogView> implements c_2<T> {
  @Override
  public Unbinder a(b finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.e(source, R.id.select_staff_spinner_field, "field 'mStaffSpinnerField'");
    finder.a(view, R.id.select_staff_spinner_field, "field 'mStaffSpinnerField'");
    // The field is assigned directly, so mStaffSpinnerField must not become private.
    target.mStaffSpinnerField = (Spinner) view;
    view = finder.e(source, R.id.submit_btn_field, "method 'submitSelected'");
    unbinder.view = view;
    // Submit clicks call submitSelected directly, so that method cannot be private.
    view.setOnClickListener(new butterknife.a.a() {
      @Override
      public void a(View p0) {
        target.submitSelected();
      }
    });
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends AddNewAccountDialogView> implements Unbinder  {
    View view;

    protected ViewUnbinder(T target) {
    }
  }
}
