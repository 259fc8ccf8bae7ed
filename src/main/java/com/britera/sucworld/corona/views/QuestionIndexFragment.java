/*
 * Shows one yes/no question taken from a Question passed in the fragment arguments, stores the
 * chosen option on that same Question object and hands it to a listener. Companion.newInstance
 * puts the Question into a Bundle under "QuestionDetails", and onCreateView reads it back before
 * binding the radio group. A selection updates the Question even when no listener is set;
 * setAnswerListener only decides whether anyone is told.
 */
package com.britera.sucworld.corona.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.model.Question;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class QuestionIndexFragment extends Fragment {

  /**
   * Null when the fragment has no arguments; otherwise changed in place on each yes or no
   * selection.
   */
  private Question questionDetails;
  /**
   * 1 for the yes label, 2 for the no label, -1 for any other label or before any selection.
   */
  private int selectedAnswer = -1;
  /**
   * Read on every selection, so it can be set at any time before the user answers; while it is
   * null, nothing is reported.
   */
  private LoadListener answerListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.corona_questions_index_view, container, false);
    Bundle arguments = getArguments();

    if (arguments != null) {
      // The key must match the one Companion.newInstance writes, or the question stays null.
      questionDetails = (Question) arguments.getSerializable("QuestionDetails");
    }

    DebugLog.logInfo("Fragment", "QuestionIndexFragmentView");

    bindQuestionView(view);
    return view;
  }

  private void bindQuestionView(View view) {
    //listen for user selection of the option at the current index and set the question details data that was selected
    TextView questionField = view.findViewById(ViewIds.quiz_question_field);
    // With no question, the field is given null and shows no text.
    questionField.setText(questionDetails != null ? questionDetails.getText() : null);
    RadioGroup radioGroup = view.findViewById(ViewIds.question_radio_btn_field);
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // The cast requires every button in this group to be an AppCompatRadioButton.
        RadioButton selectedCallTypeRadioBtn = (AppCompatRadioButton) radioGroup.findViewById(checkedId);
        String chosenText = selectedCallTypeRadioBtn.getText().toString();

        // Matches on the button's label text, not its id; for example, a button whose text equals
        // the no_text_corona string gives 2.
        selectedAnswer = chosenText.equals(getString(R.string.yes_text_corona)) ?
            1 : chosenText.equals(getString(R.string.no_text_corona)) ? 2 : -1;

        // Labels other than yes or no give -1 and are ignored, so neither the question nor the
        // listener is touched.
        if (selectedAnswer != -1) {
          Question questionDetails = QuestionIndexFragment.this.questionDetails;
          if (questionDetails != null) {
            questionDetails.setSelectedOption(selectedAnswer);
          }
          LoadListener listener = QuestionIndexFragment.this.answerListener;
          if (listener != null) {
            // The listener gets the same Question instance that was just updated, or null if the
            // fragment had no arguments.
            listener.onResult(QuestionIndexFragment.this.questionDetails);
          }
        }
      }
    });
  }

  public final void setAnswerListener(LoadListener answerListener) {
    this.answerListener = answerListener;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }

  private HashMap viewCache;

  /**
   * Does nothing when the cache was never created.
   */
  public void clearViewCache() {
    HashMap cache = viewCache;
    if (cache != null) {
      cache.clear();
    }
  }

  public static final QuestionIndexFragment.Companion Companion = new QuestionIndexFragment.Companion();

  /**
   * Static shortcut to the Companion factory.
   */
  public static QuestionIndexFragment newInstance(Question question) {
    return Companion.newInstance(question);
  }

  public static final class Companion {
    public final QuestionIndexFragment newInstance(Question question) {
      QuestionIndexFragment f = new QuestionIndexFragment();
      Bundle bundle = new Bundle();
      // Stored as Serializable, so the Question is restored from the Bundle in onCreateView.
      bundle.putSerializable("QuestionDetails", question);
      f.setArguments(bundle);
      return f;
    }

    private Companion() {
    }
  }
}
