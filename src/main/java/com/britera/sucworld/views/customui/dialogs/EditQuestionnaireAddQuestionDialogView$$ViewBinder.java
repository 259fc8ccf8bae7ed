/*
 * Binds nine widgets of the edit-question dialog layout to the dialog's package-visible fields,
 * then returns a holder that can clear them later. bind looks up each id in source, checks the
 * view's type and assigns the field. The holder keeps only the target, and its unbind nulls the
 * same nine fields once; a second call throws.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class EditQuestionnaireAddQuestionDialogView$$ViewBinder<T extends EditQuestionnaireAddQuestionDialogView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder is made before any lookup so that the returned Unbinder points at this target;
    // subclasses can override createHolder to supply their own holder.
    ViewBinderHolder<T> viewBinderHolder = createHolder(target);
    View view;
    // Each widget follows the same three steps. findRequiredView fails when source has no view
    // with the id, castView checks the view against the field's type, and the quoted text names
    // the field in any resulting error.
    view = finder.findRequiredView(source, R.id.question_field, "field 'mQuestionField'");
    finder.castView(view, R.id.question_field, "field 'mQuestionField'");
    target.mQuestionField = (EditText) view;
    view = finder.findRequiredView(source, R.id.answer_one_field, "field 'mAnswerOneField'");
    finder.castView(view, R.id.answer_one_field, "field 'mAnswerOneField'");
    target.mAnswerOneField = (EditText) view;
    view = finder.findRequiredView(source, R.id.answer_two_field, "field 'mAnswerTwoField'");
    finder.castView(view, R.id.answer_two_field, "field 'mAnswerTwoField'");
    target.mAnswerTwoField = (EditText) view;
    view = finder.findRequiredView(source, R.id.answer_three_field, "field 'mAnswerThreeField'");
    finder.castView(view, R.id.answer_three_field, "field 'mAnswerThreeField'");
    target.mAnswerThreeField = (EditText) view;
    view = finder.findRequiredView(source, R.id.answer_four_field, "field 'mAnswerFourField'");
    finder.castView(view, R.id.answer_four_field, "field 'mAnswerFourField'");
    target.mAnswerFourField = (EditText) view;
    view = finder.findRequiredView(source, R.id.correct_answer_spinner_field, "field 'mCorrectAnswerSpinnerField'");
    finder.castView(view, R.id.correct_answer_spinner_field, "field 'mCorrectAnswerSpinnerField'");
    target.mCorrectAnswerSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.question_image_field, "field 'mQuestionImageField'");
    finder.castView(view, R.id.question_image_field, "field 'mQuestionImageField'");
    target.mQuestionImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.cancel_btn_field, "field 'mCancelBtnField'");
    finder.castView(view, R.id.cancel_btn_field, "field 'mCancelBtnField'");
    target.mCancelBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return viewBinderHolder;
  }

  /**
   * Protected hook that gives each bind call a fresh holder, so each binding can be cleared on its
   * own.
   */
  protected ViewBinderHolder<T> createHolder(T target) {
    return new ViewBinderHolder<T>(target);
  }

  /**
   * Holds the target until unbind() clears the fields bound to it.
   */
  protected static class ViewBinderHolder<T extends EditQuestionnaireAddQuestionDialogView> implements Unbinder {
    private T target;

    protected ViewBinderHolder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // target doubles as the already-unbound flag: it is null after the first call, so a repeat
      // call throws instead of clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the nine fields that bind assigned, so the dialog no longer refers to the
     * inflated views.
     */
    protected void unbind(T target) {
      target.mQuestionField = null;
      target.mAnswerOneField = null;
      target.mAnswerTwoField = null;
      target.mAnswerThreeField = null;
      target.mAnswerFourField = null;
      target.mCorrectAnswerSpinnerField = null;
      target.mQuestionImageField = null;
      target.mCancelBtnField = null;
      target.mSubmitBtnField = null;
    }
  }
}
