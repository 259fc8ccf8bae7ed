/*
 * Binds the day spinner to its field and wires the submit button to submitSelected through a
 * debouncing listener, which ignores further clicks until the main thread next runs.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TeacherTimeTableDaySelectionView$$ViewBinder<T extends TeacherTimeTableDaySelectionView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> unbinder = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.select_day_spinner_field, "field 'mSelectDaySpinnerField'");
    finder.castView(view, R.id.select_day_spinner_field, "field 'mSelectDaySpinnerField'");
    target.mSelectDaySpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    // The button is held on the binding, because the target has no field for it; the spinner is
    // held only by the target field.
    unbinder.submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.submitSelected();
      }
    });
    return unbinder;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  protected static class Binding<T extends TeacherTimeTableDaySelectionView> implements Unbinder {
    View submitButton;

    protected Binding( T target) {}

    public void unbind() {
    }
  }
}
