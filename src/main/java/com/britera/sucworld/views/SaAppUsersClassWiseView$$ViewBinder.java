/*
 * Connects the class-wise app users screen to its layout. bind looks up five required views by id,
 * casts each to its field type and stores it on the target activity, then attaches a debounced
 * click handler to the reports button. The returned unbinder keeps that button and the target so
 * unbind can later clear the listener and all five fields. Calling unbind a second time throws.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.PieChart;

/**
 * SaAppUsersClassWiseView to bind with UI for app users class wise
 * @param <T> View instance
 */
public class SaAppUsersClassWiseView$$ViewBinder<T extends SaAppUsersClassWiseView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so the reports button can be stored on it when
    // that view is found.
    ClassWiseUnbinder<T> unbinder = createBinding(target);
    View view;
    // findRequiredView throws when the id is absent from the layout, and the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.class_name_spinner_field, "field 'mClassNameSpinnerField'");
    finder.castView(view, R.id.class_name_spinner_field, "field 'mClassNameSpinnerField'");
    target.mClassNameSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.total_students_count_field, "field 'mTotalStudentsField'");
    finder.castView(view, R.id.total_students_count_field, "field 'mTotalStudentsField'");
    target.mTotalStudentsField = (TextView) view;
    view = finder.findRequiredView(source, R.id.app_users_field, "field 'mAppUsersField'");
    finder.castView(view, R.id.app_users_field, "field 'mAppUsersField'");
    target.mAppUsersField = (TextView) view;
    view = finder.findRequiredView(source, R.id.pie_chart_layout_field, "field 'pieChart'");
    finder.castView(view, R.id.pie_chart_layout_field, "field 'pieChart'");
    target.pieChart = (PieChart) view;
    view = finder.findRequiredView(source, R.id.percentage_field, "field 'mPercentageField'");
    finder.castView(view, R.id.percentage_field, "field 'mPercentageField'");
    target.mPercentageField = (TextView) view;
    view = finder.findRequiredView(source, R.id.student_wise_reports_btn_field, "method 'studentWiseReportsSelected'");
    // Kept on the unbinder rather than the target because the button has no field of its own. Only
    // unbind needs it, to detach the listener.
    unbinder.reportsButton = view;
    // ButterKnife's debouncing listener drops clicks that arrive before the main thread has run
    // the re-enable posted by the previous click, so a quick double tap starts one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.studentWiseReportsSelected();
      }
    });
    return unbinder;
  }

  /**
   * Create Unbinder Binding
   * @param target View Instance
   * @return ClassWiseUnbinder
   */
  protected ClassWiseUnbinder<T> createBinding(T target) {
    return new ClassWiseUnbinder<>(target);
  }

  /**
   * Holds the reports button reference and the target until unbind().
   */
  protected static class ClassWiseUnbinder<T extends SaAppUsersClassWiseView> implements Unbinder {
    private T target;
    View reportsButton;

    protected ClassWiseUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks a finished unbind, so a repeat call fails at once instead of touching
      // cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Clearing the listener releases the anonymous handler, which holds a reference to the
      // target activity.
      reportsButton.setOnClickListener(null);
      reportsButton = null;
      target.mClassNameSpinnerField = null;
      target.mTotalStudentsField = null;
      target.mAppUsersField = null;
      target.pieChart = null;
      target.mPercentageField = null;
    }

  }
}
