/*
 * Connects a FingerPrintDialogFragment to its inflated layout. bind finds the title and error text
 * views and stores them in the fragment, then hooks the cancel button to cancelSelected. It
 * returns a holder that keeps the target and the cancel button. The holder's unbind removes the
 * click listener and nulls those fields, and it may run only once per bind.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class FingerPrintDialogFragment$$ViewBinder<T extends FingerPrintDialogFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    FingerPrintViewHolder<T> viewHolder = createHolder(target);
    View view;
    // findRequiredView throws when the id is absent from source, using the quoted description in
    // its message, so a layout without these ids fails at bind time.
    view = finder.findRequiredView(source, R.id.title_name_field, "field 'mTitleNameField'");
    finder.castView(view, R.id.title_name_field, "field 'mTitleNameField'");
    target.mTitleNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.finger_print_not_recognized_field, "field 'mFingerPrintErrorField'");
    finder.castView(view, R.id.finger_print_not_recognized_field, "field 'mFingerPrintErrorField'");
    target.mFingerPrintErrorField = (TextView) view;
    view = finder.findRequiredView(source, R.id.cancel_btn_field, "method 'cancelSelected'");
    viewHolder.cancelButton = view;
    // The debouncing listener ignores taps that arrive before the previous click has been let
    // through, so a quick double tap calls cancelSelected once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancelSelected();
      }
    });
    return viewHolder;
  }

  protected FingerPrintViewHolder<T> createHolder(T target) {
    return new FingerPrintViewHolder<T>(target);
  }

  protected static class FingerPrintViewHolder<T extends FingerPrintDialogFragment> implements Unbinder {
    View cancelButton;

    private T target;

    protected FingerPrintViewHolder(final T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // The target doubles as the bound flag: it is nulled after the first unbind, so a second
      // call throws instead of touching views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      cancelButton.setOnClickListener(null);
      cancelButton = null;
      target.mTitleNameField = null;
      target.mFingerPrintErrorField = null;
    }
  }
}
