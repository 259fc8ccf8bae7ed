/*
 * Connects AddNewAccountDialogView to its layout: bind finds the staff spinner and stores it in
 * the target's mStaffSpinnerField, and makes taps on the submit button call target.submitSelected
 * through a debouncing click listener. The returned unbinder keeps the button view, so unbind can
 * detach that listener and clear the spinner field.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AddNewAccountDialogView$$ViewBinder<T extends AddNewAccountDialogView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.select_staff_spinner_field, "field 'mStaffSpinnerField'");
    finder.castView(view, R.id.select_staff_spinner_field, "field 'mStaffSpinnerField'");
    target.mStaffSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    // The button is kept on the unbinder rather than on the target because unbind needs it to
    // remove the click listener.
    unbinder.view = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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

    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // target is cleared after the first unbind, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      view.setOnClickListener(null);
      view = null;
      target.mStaffSpinnerField = null;
    }
  }
}
