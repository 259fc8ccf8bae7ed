/*
 * Binds the class and day spinners of the timetable screen to fields of a
 * TeacherOrganizationLevelTimeTableView, and makes the submit button call its submitSelected. The
 * button is not stored on the activity; the returned Binding keeps it so unbind can remove its
 * click listener. unbind clears both spinner fields and the listener once, and a second call
 * throws.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TeacherOrganizationLevelTimeTableView$$ViewBinder<T extends TeacherOrganizationLevelTimeTableView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder,
      final T target, Object source) {
    Binding<T> unbinder = createBinding(target);

    View view;
    view = finder.findRequiredView(source, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
    finder.castView(view, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
    target.mSelectClassSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_day_spinner_field, "field 'mSelectDaySpinnerField'");
    finder.castView(view, R.id.select_day_spinner_field, "field 'mSelectDaySpinnerField'");
    target.mSelectDaySpinnerField = (Spinner) view;
    // The description names the method because the view is used only for its click and is never
    // assigned to a field.
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    // Kept on the Binding so unbind can reach the button later.
    unbinder.view = view;
    // The debouncing listener ignores a second click that arrives too quickly, so one tap sends
    // one timetable request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.submitSelected();
      }
    });
    return unbinder;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  protected static class Binding<T extends TeacherOrganizationLevelTimeTableView> implements Unbinder {
    /**
     * Set only by bind; unbind relies on it being non-null.
     */
    View view;

    private T target;

    protected Binding(T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The target is nulled first, so a repeated unbind throws here before it reaches the
        // already cleared view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mSelectClassSpinnerField = null;
        target.mSelectDaySpinnerField = null;
        view.setOnClickListener(null);
        view = null;
    }
  }
}
