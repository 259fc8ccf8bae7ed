/*
 * Binds the status spinner, comments field and submit button of UpdateCorporateTasksDialogView and
 * clears them again. bind resolves each id in the inflated source, assigns the typed field and
 * returns an Unbinder holding the target. That Unbinder's unbind nulls the same three fields and
 * refuses a second call.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class UpdateCorporateTasksDialogView$$ViewBinder<T extends UpdateCorporateTasksDialogView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    // A missing id or wrong view type fails here, with the quoted field name in the message.
    view = finder.findRequiredView(source, R.id.status_spinner_field, "field 'mStatusSpinnerField'");
    finder.castView(view, R.id.status_spinner_field, "field 'mStatusSpinnerField'");
    target.mStatusSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
    finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (EditText) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  /**
   * Overridable, so a subclass binder can return an Unbinder that clears further fields.
   */
  protected BinderUnbinder<T> createUnbinder(T target) {
    return new BinderUnbinder<>(target);
  }

  /**
   * Holds the target until unbind() clears the fields bound to it.
   */
  protected static class BinderUnbinder<T extends UpdateCorporateTasksDialogView> implements Unbinder {
    private T target;

    protected BinderUnbinder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so calling it twice throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the three fields assigned in bind.
     */
    protected void unbind(T target) {
      target.mStatusSpinnerField = null;
      target.mCommentsField = null;
      target.mSubmitBtnField = null;
    }
  }
}
