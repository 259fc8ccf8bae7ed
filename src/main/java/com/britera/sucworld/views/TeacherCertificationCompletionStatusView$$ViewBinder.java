package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class TeacherCertificationCompletionStatusView$$ViewBinder<T extends TeacherCertificationCompletionStatusView> implements c_2<T> {
  @Override
  public Unbinder a(b finder, final T target, Object source) {
    BindingUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.e(source, R.id.total_video_classes_field, "field 'mTotalVideoClassesField'");
    finder.a(view, R.id.total_video_classes_field, "field 'mTotalVideoClassesField'");
    // The cast throws ClassCastException if the view under this id is not a TextView; the same
    // holds for the Button below.
    target.mTotalVideoClassesField = (TextView) view;
    view = (View) finder.e(source, R.id.total_theory_classes_field, "field 'mTotalTheoryClassesField'");
    finder.a(view, R.id.total_theory_classes_field, "field 'mTotalTheoryClassesField'");
    target.mTotalTheoryClassesField = (TextView) view;
    view = (View) finder.e(source, R.id.completed_video_classes_field, "field 'mCompletedVideoClassesField'");
    finder.a(view, R.id.completed_video_classes_field, "field 'mCompletedVideoClassesField'");
    target.mCompletedVideoClassesField = (TextView) view;
    view = (View) finder.e(source, R.id.completed_theory_classes_field, "field 'mCompletedTheoryClassesField'");
    finder.a(view, R.id.completed_theory_classes_field, "field 'mCompletedTheoryClassesField'");
    target.mCompletedTheoryClassesField = (TextView) view;
    view = (View) finder.e(source, R.id.course_completion_note_field, "field 'mNoteField'");
    finder.a(view, R.id.course_completion_note_field, "field 'mNoteField'");
    target.mNoteField = (TextView) view;
    view = (View) finder.e(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.a(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  protected BindingUnbinder<T> createUnbinder(T target) {
    return new BindingUnbinder<T>(target);
  }

  /**
   * Keeps no reference to the target; the constructor stores nothing.
   */
  protected static class BindingUnbinder<T extends TeacherCertificationCompletionStatusView> implements Unbinder {

    protected BindingUnbinder(T target) {
    }
  }
}
