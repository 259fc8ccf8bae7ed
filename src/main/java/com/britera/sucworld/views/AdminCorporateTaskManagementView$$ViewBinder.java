/*
 * Wires the list view and the add-department button into AdminCorporateTaskManagementView when
 * bind runs, and returns a BoundViews handle that undoes that wiring. bind stores the button in
 * the handle so unbind can later remove its click listener and drop every reference.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminCorporateTaskManagementView$$ViewBinder<T extends AdminCorporateTaskManagementView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    BoundViews<T> boundViews = createBoundViews(target);
    View view;
    // findRequiredView fails with an exception naming the field when the layout lacks this id, so
    // a missing view shows up at bind time.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.add_department_btn_field, "method 'addDepartmentSelected'");
    boundViews.addDepartmentButton= view;
    // Taps reach addDepartmentSelected through ButterKnife's debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDepartmentSelected();
      }
    });
    return boundViews;
  }

  protected BoundViews<T> createBoundViews(T target) {
      return new BoundViews<T>(target);
  }

  protected static class BoundViews<T extends AdminCorporateTaskManagementView> implements Unbinder {
    View addDepartmentButton;
    private T target;

    protected BoundViews(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      addDepartmentButton.setOnClickListener(null);
      addDepartmentButton = null;
      // Clearing the listener and view references lets the activity's views be collected after
      // unbind.
      target.mRecyclerView = null;
      this.target = null;
    }
  }
}
