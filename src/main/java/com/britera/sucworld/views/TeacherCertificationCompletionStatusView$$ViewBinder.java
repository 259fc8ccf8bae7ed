/*
 * Connects the six annotated view fields of TeacherCertificationCompletionStatusView to the
 * inflated layout and lets them be released again. bind looks up each id through the Finder as a
 * required view, assigns it to the matching field and returns a BindingUnbinder that holds the
 * target. Calling unbind on that object later clears the same six fields.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TeacherCertificationCompletionStatusView$$ViewBinder<T extends TeacherCertificationCompletionStatusView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, and each description string names the field being
    // filled.
    BindingUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.total_video_classes_field, "field 'mTotalVideoClassesField'");
    finder.castView(view, R.id.total_video_classes_field, "field 'mTotalVideoClassesField'");
    target.mTotalVideoClassesField = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_theory_classes_field, "field 'mTotalTheoryClassesField'");
    finder.castView(view, R.id.total_theory_classes_field, "field 'mTotalTheoryClassesField'");
    target.mTotalTheoryClassesField = (TextView) view;
    view = finder.findRequiredView(source, R.id.completed_video_classes_field, "field 'mCompletedVideoClassesField'");
    finder.castView(view, R.id.completed_video_classes_field, "field 'mCompletedVideoClassesField'");
    target.mCompletedVideoClassesField = (TextView) view;
    view = finder.findRequiredView(source, R.id.completed_theory_classes_field, "field 'mCompletedTheoryClassesField'");
    finder.castView(view, R.id.completed_theory_classes_field, "field 'mCompletedTheoryClassesField'");
    target.mCompletedTheoryClassesField = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_completion_note_field, "field 'mNoteField'");
    finder.castView(view, R.id.course_completion_note_field, "field 'mNoteField'");
    target.mNoteField = (TextView) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  /**
   * Subclass binders can override this to return a different unbinder.
   */
  protected BindingUnbinder<T> createUnbinder(T target) {
    return new BindingUnbinder<T>(target);
  }

  /**
   * Keeps the target so unbind() can clear the bound fields.
   */
  protected static class BindingUnbinder<T extends TeacherCertificationCompletionStatusView> implements Unbinder {

    private T target;

    protected BindingUnbinder(T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws, because the first call sets target to null before it clears the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTotalVideoClassesField = null;
        target.mTotalTheoryClassesField = null;
        target.mCompletedVideoClassesField = null;
        target.mCompletedTheoryClassesField = null;
        target.mNoteField = null;
        target.mSubmitBtnField = null;
    }
  }
}
