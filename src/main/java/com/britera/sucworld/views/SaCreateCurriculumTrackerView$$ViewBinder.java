/*
 * Binds ten views of SaCreateCurriculumTrackerView by id, using ButterKnife's Finder, and hands
 * back an Unbinder that later clears those same fields. bind() looks each id up in the source and
 * stores the cast view in the matching target field. The returned ViewUnbinder keeps the target so
 * that a single unbind() call can null every field that bind() assigned.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaCreateCurriculumTrackerView$$ViewBinder<T extends SaCreateCurriculumTrackerView> implements ViewBinder<T> {
  /**
   * Runs the same three steps for each field: findRequiredView fails with the quoted field name if
   * the id is missing, castView checks the type, and then the view is assigned. The unbinder is
   * created before any lookup, so a subclass that overrides createUnbinder can supply its own
   * unbinder type.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.start_date_field, "field 'mStartDateField'");
    finder.castView(view, R.id.start_date_field, "field 'mStartDateField'");
    target.mStartDateField = (TextView) view;
    view = finder.findRequiredView(source, R.id.end_date_field, "field 'mEndDateField'");
    finder.castView(view, R.id.end_date_field, "field 'mEndDateField'");
    target.mEndDateField = (TextView) view;
    view = finder.findRequiredView(source, R.id.no_of_teaching_days_field, "field 'mNoOfTeachingDaysField'");
    finder.castView(view, R.id.no_of_teaching_days_field, "field 'mNoOfTeachingDaysField'");
    target.mNoOfTeachingDaysField = (TextView) view;
    view = finder.findRequiredView(source, R.id.no_of_periods_field, "field 'mNoOfPeriodsField'");
    finder.castView(view, R.id.no_of_periods_field, "field 'mNoOfPeriodsField'");
    target.mNoOfPeriodsField = (TextView) view;
    view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
    finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (TextView) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.select_class_spinner_field, "field 'mClassSpinnerField'");
    finder.castView(view, R.id.select_class_spinner_field, "field 'mClassSpinnerField'");
    target.mClassSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_subject_spinner_field, "field 'mSubjectSpinnerField'");
    finder.castView(view, R.id.select_subject_spinner_field, "field 'mSubjectSpinnerField'");
    target.mSubjectSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_teacher_spinner_field, "field 'mStaffSpinnerField'");
    finder.castView(view, R.id.select_teacher_spinner_field, "field 'mStaffSpinnerField'");
    target.mStaffSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.curriculum_field, "field 'mCurriculumField'");
    finder.castView(view, R.id.curriculum_field, "field 'mCurriculumField'");
    target.mCurriculumField = (TextView) view;
    return unbinder;
  }

  /**
   * This is the hook a subclass overrides to return a ViewUnbinder subclass whose unbind(T) clears
   * more fields.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class ViewUnbinder<T extends SaCreateCurriculumTrackerView> implements Unbinder {
    /**
     * Set to null once unbinding is done, and this null is what marks the bindings as cleared.
     */
    private T target;
    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind() call lands here and throws, because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the same ten fields that bind() assigned, so a view added to one method must also be
     * added to the other.
     */
    protected void unbind(T target) {
      target.mStartDateField = null;
      target.mEndDateField = null;
      target.mNoOfTeachingDaysField = null;
      target.mNoOfPeriodsField = null;
      target.mCommentsField = null;
      target.mSubmitBtnField = null;
      target.mClassSpinnerField = null;
      target.mSubjectSpinnerField = null;
      target.mStaffSpinnerField = null;
      target.mCurriculumField = null;
    }
  }
}
