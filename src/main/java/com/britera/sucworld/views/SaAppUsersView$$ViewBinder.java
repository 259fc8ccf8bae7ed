package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.c_2;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.PieChart;

/**
 * Binds the four annotated fields and the click handler of SaAppUsersView to views looked up by id
 * in source.
 */
public class SaAppUsersView$$ViewBinder<T extends SaAppUsersView> implements c_2<T> {
  @Override
  public Unbinder a(butterknife.a.b finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.e(source, R.id.total_students_count_field, "field 'mTotalStudentsField'");
    finder.a(view, R.id.total_students_count_field, "field 'mTotalStudentsField'");
    // The layout view must really be a TextView (and a PieChart for pieChart below), or the cast
    // throws ClassCastException.
    target.mTotalStudentsField = (TextView) view;
    view = finder.e(source, R.id.app_users_field, "field 'mAppUsersField'");
    finder.a(view, R.id.app_users_field, "field 'mAppUsersField'");
    target.mAppUsersField = (TextView) view;
    view = finder.e(source, R.id.percentage_field, "field 'mPercentageField'");
    finder.a(view, R.id.percentage_field, "field 'mPercentageField'");
    target.mPercentageField = (TextView) view;
    view = finder.e(source, R.id.pie_chart_layout_field, "field 'pieChart'");
    finder.a(view, R.id.pie_chart_layout_field, "field 'pieChart'");
    target.pieChart = (PieChart) view;
    view = finder.e(source, R.id.class_wise_report_btn_field, "method 'classWiseReportSelected'");
    // Kept on the unbinder because this is the only view that gets a listener.
    unbinder.view1 = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View p0) {
        target.classWiseReportSelected();
      }
    });
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  /**
   * Holds the clicked view; the constructor keeps no reference to target.
   */
  protected static class ViewUnbinder<T extends SaAppUsersView> implements Unbinder {
    View view1;

    protected ViewUnbinder(T target) {
    }
  }
}
