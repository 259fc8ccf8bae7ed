package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Assigns each view, looked up by id, straight to the target's fields, which is why those fields
 * are not private.
 */
public class AdminSMSView$$ViewBinder<T extends AdminSMSView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.e(source, R.id.compose_message_field, "field 'mComposedMessageField'");
    finder.a(view, R.id.compose_message_field, "field 'mComposedMessageField'");
    target.mComposedMessageField = (EditText) view;
    view = (View) finder.e(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.a(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * The constructor keeps no reference to the target.
   */
  protected static class ViewUnbinder<T extends AdminSMSView> implements Unbinder {
    protected ViewUnbinder(T target) {
    }
  }
}
