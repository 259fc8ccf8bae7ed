/*
 * Binds the spinner field of SaItemWiseItemSelectionView and connects the submit button to
 * submitSelected through a debounced click listener. It returns an unbinder that can later detach
 * that listener. bind has to run after the activity's layout is set, because findRequiredView must
 * find both view ids.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaItemWiseItemSelectionView$$ViewBinder<T extends SaItemWiseItemSelectionView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.expenditure_item_spinner_field, "field 'mExpenditureForSpinnerField'");
    finder.castView(view, R.id.expenditure_item_spinner_field, "field 'mExpenditureForSpinnerField'");
    target.mExpenditureForSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    // The unbinder keeps only the button, so that unbind can clear its listener. The spinner field
    // on the target is left as it is.
    unbinder.submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.submitSelected();
      }
    });
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends SaItemWiseItemSelectionView> implements Unbinder {
    View submitButton;

    protected ViewUnbinder(T target) {
    }

    @Override
    public void unbind() {
      // Clearing the listener stops the button from calling into the target after unbinding. The
      // reference is then dropped.
      submitButton.setOnClickListener(null);
      submitButton = null;
    }
  }
}
