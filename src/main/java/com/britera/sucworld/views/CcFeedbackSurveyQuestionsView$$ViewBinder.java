/*
 * Connects the survey questions screen's list and submit button to the activity's fields by layout
 * id. Binding fails with an exception if either view is missing, and it returns an unbinder that
 * later sets both fields back to null.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import com.britera.sucworld.R;

public class CcFeedbackSurveyQuestionsView$$ViewBinder<T extends CcFeedbackSurveyQuestionsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    // The Java cast here gives the field its declared RecyclerView type, which the activity needs
    // for its layout manager, decoration and adapter calls.
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends CcFeedbackSurveyQuestionsView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // After the first unbind the target reference is gone, so a repeated call throws instead of
      // quietly doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRecyclerView = null;
      target.mSubmitBtnField = null;
      this.target = null;
    }
  }
}
