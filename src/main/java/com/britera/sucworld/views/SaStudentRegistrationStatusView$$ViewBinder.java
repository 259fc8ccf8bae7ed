/*
 * Binds the two buttons of the registration status screen to their click handlers and returns an
 * object that undoes that binding. bind looks up each required view in the source and stores it on
 * a ViewUnbinder so it can be released later. It then attaches a ButterKnife debouncing click
 * listener that calls the matching method on the target. unbind may run only once, because it
 * clears target and a second call throws.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaStudentRegistrationStatusView$$ViewBinder<T extends SaStudentRegistrationStatusView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ViewUnbinder<T> unbinder = createHolder(target);
    View view;
    // findRequiredView fails if the id is absent from the source, and the quoted method name is
    // only used to describe that failure.
    view = finder.findRequiredView(source, R.id.student_registration_status_btn_field, "method 'studentRegistrationStatusSelected'");
    unbinder.studentRegistrationStatusButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.studentRegistrationStatusSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.app_users_btn_field, "method 'appUsersSelected'");
    unbinder.appUsersButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.appUsersSelected();
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass can supply its own ViewUnbinder subtype, which bind then fills the
   * same way.
   */
  protected ViewUnbinder<T> createHolder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends SaStudentRegistrationStatusView> implements Unbinder {
    private T target;
    View studentRegistrationStatusButton;
    View appUsersButton;
    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target marks an already unbound holder, so the check must come before the views are
      // touched.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      studentRegistrationStatusButton.setOnClickListener(null);
      studentRegistrationStatusButton = null;
      appUsersButton.setOnClickListener(null);
      appUsersButton = null;
      target = null;
    }
  }
}
