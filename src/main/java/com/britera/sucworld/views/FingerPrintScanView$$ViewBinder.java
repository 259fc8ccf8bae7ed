/*
 * Finds the error TextView of FingerPrintScanView in the layout and stores it in mErrorField. It
 * returns an unbinder that clears that field again.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class FingerPrintScanView$$ViewBinder<T extends FingerPrintScanView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    ViewUnbinder<T> binding = createBinding(target);

    View view;
    // findRequiredView fails with the quoted field description when the layout lacks error_view,
    // rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.error_view, "field 'mErrorField'");
    finder.castView(view, R.id.error_view, "field 'mErrorField'");
    target.mErrorField = (TextView) view;
    return binding;
  }

  protected ViewUnbinder<T> createBinding(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends FingerPrintScanView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The first unbind clears target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mErrorField = null;
        this.target = null;
    }
  }
}
