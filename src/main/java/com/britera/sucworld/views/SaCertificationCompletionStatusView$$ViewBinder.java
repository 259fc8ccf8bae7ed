/*
 * Binds the certification status screen's six views: bind finds each required view in source and
 * assigns it straight into the matching field of the target activity. The returned holder keeps
 * only the target, and its unbind sets those same six fields back to null. No click listeners are
 * attached here.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaCertificationCompletionStatusView$$ViewBinder<T extends SaCertificationCompletionStatusView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Unlike the bus tracking binder, views are stored on the target, so the holder has no view
    // fields of its own to clear.
    ViewHolder<T> viewHolder = createViewHolder(target);
    View view;
    // A missing id fails inside findRequiredView, and the quoted field name appears in that
    // failure's message.
    view = finder.findRequiredView(source, R.id.total_video_classes_field, "field 'mTotalVideoClassesField'");
    finder.castView(view, R.id.total_video_classes_field, "field 'mTotalVideoClassesField'");
    // The plain cast raises ClassCastException if the layout has a different view type at this id.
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

  protected ViewHolder<T> createViewHolder(T target) {
    return new ViewHolder<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the views bind() set on it.
   */
  protected static class ViewHolder<T extends SaCertificationCompletionStatusView> implements Unbinder {
    private T target;
    protected ViewHolder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Without this, a second call would pass a null target into unbind(T) and fail there.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing target is what makes the guard above reject any later call.
      target = null;
    }

    protected void unbind(T target) {
      target.mTotalVideoClassesField = null;
      target.mTotalTheoryClassesField = null;
      target.mCompletedVideoClassesField = null;
      target.mCompletedTheoryClassesField = null;
      target.mNoteField = null;
      target.mSubmitBtnField = null;
    }
  }
}
