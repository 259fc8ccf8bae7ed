/*
 * Binds the six views of the completion status screen onto the activity's fields by resource id
 * and returns a holder that later clears them. bind looks up each view through the Finder, which
 * fails with the quoted field description when a required id is missing, then casts and assigns
 * it. unbind on the returned holder nulls the same fields and may run only once per bind.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ExecutiveCertificationCompletionStatusView$$ViewBinder<T extends ExecutiveCertificationCompletionStatusView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder is created before any lookup, so the Unbinder returned at the end already
    // references the target whose fields are being filled.
    ViewHolder<T> viewHolder = createHolder(target);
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
    return viewHolder;
  }

  protected ViewHolder<T> createHolder(T target) {
    return new ViewHolder<T>(target);
  }

  protected static class ViewHolder<T extends ExecutiveCertificationCompletionStatusView> implements Unbinder {

    private T target;

    protected ViewHolder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind finds target already null and throws, so callers must unbind exactly once
      // for each bind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTotalVideoClassesField = null;
      target.mTotalTheoryClassesField = null;
      target.mCompletedVideoClassesField = null;
      target.mCompletedTheoryClassesField = null;
      target.mNoteField = null;
      target.mSubmitBtnField = null;
      // Dropping the target reference is what makes the next unbind call fail the check above.
      target = null;
    }
  }
}
