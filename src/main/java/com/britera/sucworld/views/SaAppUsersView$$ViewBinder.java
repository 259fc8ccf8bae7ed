/*
 * Binds the three count fields, the pie chart and the class-wise report button of a
 * SaAppUsersView. bind looks up each required view by id, casts it and stores it on the target,
 * then attaches a debounced click listener that calls classWiseReportSelected. The returned
 * ViewUnbinder keeps the target and the button so unbind can detach the listener and clear every
 * bound field. unbind works only once per bind.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.PieChart;

public class SaAppUsersView$$ViewBinder<T extends SaAppUsersView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(butterknife.internal.Finder finder, final T target, Object source) {
    // createUnbinder is protected so a subclass can supply its own ViewUnbinder holding extra
    // views.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.total_students_count_field, "field 'mTotalStudentsField'");
    finder.castView(view, R.id.total_students_count_field, "field 'mTotalStudentsField'");
    target.mTotalStudentsField = (TextView) view;
    view = finder.findRequiredView(source, R.id.app_users_field, "field 'mAppUsersField'");
    finder.castView(view, R.id.app_users_field, "field 'mAppUsersField'");
    target.mAppUsersField = (TextView) view;
    view = finder.findRequiredView(source, R.id.percentage_field, "field 'mPercentageField'");
    finder.castView(view, R.id.percentage_field, "field 'mPercentageField'");
    target.mPercentageField = (TextView) view;
    view = finder.findRequiredView(source, R.id.pie_chart_layout_field, "field 'pieChart'");
    finder.castView(view, R.id.pie_chart_layout_field, "field 'pieChart'");
    target.pieChart = (PieChart) view;
    // The button is not stored on the target; only the unbinder keeps it, as view1, so unbind can
    // remove its listener later.
    view = finder.findRequiredView(source, R.id.class_wise_report_btn_field, "method 'classWiseReportSelected'");
    unbinder.view1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.classWiseReportSelected();
      }
    });
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  /**
   * Holds the clicked view and the target until unbind().
   */
  protected static class ViewUnbinder<T extends SaAppUsersView> implements Unbinder {
    private T target;
    View view1;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first call, so a second unbind throws instead of clearing
      // fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Detaches the click listener before dropping the button reference, then nulls each field that
     * bind set on the target.
     */
    protected void unbind(T target) {
      view1.setOnClickListener(null);
      view1 = null;
      target.mTotalStudentsField = null;
      target.mAppUsersField = null;
      target.mPercentageField = null;
      target.pieChart = null;
    }
  }
}
