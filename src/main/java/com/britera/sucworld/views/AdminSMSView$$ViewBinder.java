/*
 * Connects AdminSMSView's two annotated fields to the compose-message and submit-button views
 * found in the given source. bind requires each view to exist, checks its type, assigns it to the
 * target, and returns an unbinder that holds the target.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminSMSView$$ViewBinder<T extends AdminSMSView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.compose_message_field, "field 'mComposedMessageField'");
    finder.castView(view, R.id.compose_message_field, "field 'mComposedMessageField'");
    target.mComposedMessageField = (EditText) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends AdminSMSView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one set the stored target to null after clearing
      // both fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mComposedMessageField = null;
      target.mSubmitBtnField = null;
      this.target = null;
    }
  }
}
