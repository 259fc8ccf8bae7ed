/*
 * Binds the nine views of the add-question dialog layout to the dialog's fields and later undoes
 * that binding. bind looks up each view by its id in the given source, checks its type, stores it
 * in the matching field of the target and returns a holder. Calling unbind on that holder sets
 * those same fields back to null. The fields written in bind and cleared in unbind must stay in
 * step whenever the layout or the dialog's fields change.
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

public class InsertQuestionnaireAddQuestionDialogView$$ViewBinder<T extends InsertQuestionnaireAddQuestionDialogView>implements ViewBinder<T>{
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source){
    // The holder is created before any lookup so it can be returned once all fields are set; it
    // keeps only the target, not the views.
    final DialogViewBinderHolder<T>viewBinderHolder = createHolder(target);
    View view;
    // Each view goes through the same three steps: a required lookup, whose description string
    // names the field in the failure message, a type check against the id, and the cast into the
    // target's field.
    view=finder.findRequiredView(source,R.id.question_field,"field 'mQuestionField'");
    finder.castView(view,R.id.question_field,"field 'mQuestionField'");
    target.mQuestionField=(EditText)view;
    view=finder.findRequiredView(source,R.id.answer_one_field,"field 'mAnswerOneField'");
    finder.castView(view,R.id.answer_one_field,"field 'mAnswerOneField'");
    target.mAnswerOneField=(EditText)view;
    view=finder.findRequiredView(source,R.id.answer_two_field,"field 'mAnswerTwoField'");
    finder.castView(view,R.id.answer_two_field,"field 'mAnswerTwoField'");
    target.mAnswerTwoField=(EditText)view;
    view=finder.findRequiredView(source,R.id.answer_three_field,"field 'mAnswerThreeField'");
    finder.castView(view,R.id.answer_three_field,"field 'mAnswerThreeField'");
    target.mAnswerThreeField=(EditText)view;
    view=finder.findRequiredView(source,R.id.answer_four_field,"field 'mAnswerFourField'");
    finder.castView(view,R.id.answer_four_field,"field 'mAnswerFourField'");
    target.mAnswerFourField=(EditText)view;
    view=finder.findRequiredView(source,R.id.correct_answer_spinner_field,"field 'mCorrectAnswerSpinnerField'");
    finder.castView(view,R.id.correct_answer_spinner_field,"field 'mCorrectAnswerSpinnerField'");
    target.mCorrectAnswerSpinnerField=(Spinner)view;
    view=finder.findRequiredView(source,R.id.question_image_field,"field 'mQuestionImageField'");
    finder.castView(view,R.id.question_image_field,"field 'mQuestionImageField'");
    target.mQuestionImageField=(ImageView)view;
    view=finder.findRequiredView(source,R.id.cancel_btn_field,"field 'mCancelBtnField'");
    finder.castView(view,R.id.cancel_btn_field,"field 'mCancelBtnField'");
    target.mCancelBtnField=(Button)view;
    view=finder.findRequiredView(source,R.id.submit_btn_field,"field 'mSubmitBtnField'");
    finder.castView(view,R.id.submit_btn_field,"field 'mSubmitBtnField'");
    target.mSubmitBtnField=(Button)view;
    return viewBinderHolder;
  }
  /**
   * Kept as a separate protected method so a subclass can supply its own holder type.
   */
  protected DialogViewBinderHolder<T> createHolder(T target){
    return new DialogViewBinderHolder<>(target);
  }
  /**
   * Holder for the bound target, returned as the {@link Unbinder}.
   *
   * @param <T> The target of the binding.
   */
  protected static class DialogViewBinderHolder<T extends InsertQuestionnaireAddQuestionDialogView>implements Unbinder{

    /**
     * Instantiate a new instance.
     *
     * @param target Target of the binding.
     */
    private T target;

    protected DialogViewBinderHolder(T target){
      this.target = target;
    }
    @Override
    public final void unbind() {
      // A second unbind is refused rather than ignored, so each holder clears its target at most
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the target be collected and marks the holder as spent for the
      // check above.
      target = null;
    }

    /**
     * Clears exactly the fields that bind set, in the same order; it is protected so a subclass
     * holder can clear extra fields.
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
