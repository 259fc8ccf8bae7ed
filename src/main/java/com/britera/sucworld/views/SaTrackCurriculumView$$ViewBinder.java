/*
 * Binds the spinner fields and the submit button of a SaTrackCurriculumView to the views in its
 * layout, and undoes that binding later. bind looks up each view by id, checks its type and stores
 * it in the target's field, so the activity's spinner fields are set only after bind returns. The
 * submit button stays in a BinderHolder, which bind returns as the Unbinder; its unbind clears the
 * click listener and the target's fields.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaTrackCurriculumView$$ViewBinder<T extends SaTrackCurriculumView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    BinderHolder<T> binderHolder = createHolder(target);
    View view;
    // findRequiredView throws when the id is missing from the layout; the quoted field name is
    // used only in that error message.
    view = finder.findRequiredView(source, R.id.select_class_spinner_field, "field 'mClassSpinnerField'");
    finder.castView(view, R.id.select_class_spinner_field, "field 'mClassSpinnerField'");
    target.mClassSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_subject_spinner_field, "field 'mSubjectSpinnerField'");
    finder.castView(view, R.id.select_subject_spinner_field, "field 'mSubjectSpinnerField'");
    target.mSubjectSpinnerField = (Spinner) view;
    // The submit button gets no field on the target, so the holder keeps it so unbind can later
    // detach its listener.
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    binderHolder.submitButton = view;
    // The debouncing listener drops a click that follows too soon after another, so a double tap
    // sends a single submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitSelected();
      }
    });
    return binderHolder;
  }

  protected BinderHolder<T> createHolder(T target) {
    return new BinderHolder<>(target);
  }

  /**
   * Holds the views bound for the target.
   */
  protected static class BinderHolder<T extends SaTrackCurriculumView> implements
      Unbinder {
    private T target;
    View submitButton;

    /**
     * Keeps the target so unbind can clear its bound fields.
     */
    protected BinderHolder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws, because the first one sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      submitButton.setOnClickListener(null);
      submitButton = null;
      target.mClassSpinnerField = null;
      target.mSubjectSpinnerField = null;
      target = null;
    }
  }
}
