/*
 * Binds the question text view and the answer button of a survey row to a
 * FeedbackSurveyQuestionsAdapter.ViewHolderItem. It returns a FeedbackQuestionItemBinding whose
 * unbind() sets both fields back to null.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class FeedbackSurveyQuestionsAdapter$ViewHolderItem$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.FeedbackSurveyQuestionsAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    FeedbackQuestionItemBinding<T> unbinder = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.question_field, "field 'mQuestionField'");
    finder.castView(view, R.id.question_field, "field 'mQuestionField'");
    target.mQuestionField = (TextView) view;
    // The answer widget is typed as a Button, so the view with survey_answer_dot_field must be a
    // Button for the cast below to hold.
    view = finder.findRequiredView(source, R.id.survey_answer_dot_field, "field 'mAnswerField'");
    finder.castView(view, R.id.survey_answer_dot_field, "field 'mAnswerField'");
    target.mAnswerField = (Button) view;
    return unbinder;
  }

  /**
   * Overridable factory for the Unbinder that bind() returns.
   */
  protected FeedbackQuestionItemBinding<T> createBinding(T target) {
    return new FeedbackQuestionItemBinding<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class FeedbackQuestionItemBinding<T extends FeedbackSurveyQuestionsAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected FeedbackQuestionItemBinding(T target) {
      this.target = target;
    }

    /**
     * Allowed once per binding; afterwards target is null and a repeat call throws
     * IllegalStateException.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mQuestionField = null;
      target.mAnswerField = null;
    }
  }
}
