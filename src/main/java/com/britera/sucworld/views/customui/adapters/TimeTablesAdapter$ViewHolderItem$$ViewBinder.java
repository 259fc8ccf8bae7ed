/*
 * Binds the subject, staff, start time, end time and class name TextViews of a TimeTablesAdapter
 * row holder by resource id. Each field goes through the same steps: a required-view lookup in
 * source, a type check with castView, then assignment to the holder. bind then returns the
 * unbinder from createUnbinder.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TimeTablesAdapter$ViewHolderItem$$ViewBinder<T extends TimeTablesAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder exists before any field is assigned, so an overriding createUnbinder sees an
    // unbound target.
    TimeTablesUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field name appears in the error raised when the id is missing. The class name
    // view is looked up even when the adapter hides it, so the layout must always contain it.
    view = finder.findRequiredView(source, R.id.subject_name_field, "field 'mSubjectNameField'");
    finder.castView(view, R.id.subject_name_field, "field 'mSubjectNameField'");
    target.mSubjectNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.staff_name_field, "field 'mStaffNameField'");
    finder.castView(view, R.id.staff_name_field, "field 'mStaffNameField'");
    target.mStaffNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.from_time_field, "field 'mFromTimeField'");
    finder.castView(view, R.id.from_time_field, "field 'mFromTimeField'");
    target.mFromTimeField = (TextView) view;
    view = finder.findRequiredView(source, R.id.to_time_field, "field 'mToTimeField'");
    finder.castView(view, R.id.to_time_field, "field 'mToTimeField'");
    target.mToTimeField = (TextView) view;
    view = finder.findRequiredView(source, R.id.class_name_field, "field 'mClassNameField'");
    finder.castView(view, R.id.class_name_field, "field 'mClassNameField'");
    target.mClassNameField = (TextView) view;
    return unbinder;
  }

  protected TimeTablesUnbinder<T> createUnbinder(T target) {
    return new TimeTablesUnbinder<T>(target);
  }

  /**
   * Returned by bind. Its constructor and unbind do nothing, so unbinding leaves the holder's
   * fields unchanged.
   */
  protected static class TimeTablesUnbinder<T extends TimeTablesAdapter.ViewHolderItem> implements Unbinder {
    protected TimeTablesUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
