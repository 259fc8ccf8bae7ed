/*
 * Wires a ParentTimeTableView to its layout: bind finds the required day spinner and stores it in
 * the activity's mSelectDaySpinnerField, then finds the submit button and sends its debounced
 * clicks to submitSelected. The returned ViewUnbinder holds only that button, so unbind can clear
 * its click listener. unbind must follow bind, because it calls through the stored view.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ParentTimeTableView$$ViewBinder<T extends ParentTimeTableView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.select_day_spinner_field, "field 'mSelectDaySpinnerField'");
    finder.castView(view, R.id.select_day_spinner_field, "field 'mSelectDaySpinnerField'");
    target.mSelectDaySpinnerField = (Spinner)view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    // Kept so unbind can remove the listener later. The spinner needs no such step because no
    // listener is set on it here.
    unbinder.view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.submitSelected();
      }
    });
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends ParentTimeTableView> implements Unbinder {
    View view;

    protected ViewUnbinder(final T target) {
    }

    @Override
    public void unbind() {
      view.setOnClickListener(null);
      view = null;
    }
  }
}
