/*
 * Wires the timetable menu's two buttons to organizationTimeTableSelected and myTimeTableSelected
 * on the target. Each uses a debouncing listener that ignores repeat taps until the main thread
 * next runs. Both ids are required, so a layout missing either one fails at bind.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TeacherTimeTableView$$ViewBinder<T extends TeacherTimeTableView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> unbinder = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.organization_time_table_btn_field, "method 'organizationTimeTableSelected'");
    // Stored on the binding rather than the target, since the activity declares no fields for
    // these buttons.
    unbinder.organizationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.organizationTimeTableSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.my_time_table_btn_field, "method 'myTimeTableSelected'");
    unbinder.myTimeTableButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.myTimeTableSelected();
      }
    });
    return unbinder;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  protected static class Binding<T extends TeacherTimeTableView> implements Unbinder {
    View organizationButton;

    View myTimeTableButton;

    protected Binding( T target) {}

    public void unbind() {
    }
  }
}
