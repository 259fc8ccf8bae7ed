/*
 * Builds fixed questionnaire content from string resources: eight numbered questions and five risk
 * description strings. One shared INSTANCE serves every caller, because the private constructor
 * blocks any other instance. Each call builds new lists, so a caller can change what it gets back
 * without affecting later calls. replaceText fills a placeholder in a text with a value.
 */
package com.britera.sucworld.data;

import android.content.Context;

import com.britera.sucworld.R;
import com.britera.sucworld.model.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class QuestionData {

    /**
     * This is the only instance; callers reach every method through it.
     */
    public static final QuestionData INSTANCE = new QuestionData();

    private QuestionData() {
    }

    /**
     * Each question's index comes from the list size just before that question is added, so the
     * eight questions are numbered 1 through 8 in the order of the blocks below. Reordering,
     * inserting or removing a block renumbers every question after it.
     */
    public final List<Question> getQuestions(Context context) {
        List<Question> questions = new ArrayList<>();

        Question first = new Question();
        first.setQuestionIndex(questions.size() + 1);
        first.setText(context.getString(R.string.first_question));
        // This leaves the selection at -1, the same value a new Question starts with.
        first.setSelectedOption(-1);
        questions.add(first);

        Question second = new Question();
        second.setQuestionIndex(questions.size() + 1);
        second.setText(context.getString(R.string.second_question));
        second.setSelectedOption(-1);
        questions.add(second);

        Question third = new Question();
        third.setQuestionIndex(questions.size() + 1);
        third.setText(context.getString(R.string.third_question));
        third.setSelectedOption(-1);
        questions.add(third);

        Question fourth = new Question();
        fourth.setQuestionIndex(questions.size() + 1);
        fourth.setText(context.getString(R.string.fourth_question));
        fourth.setSelectedOption(-1);
        questions.add(fourth);

        Question fifth = new Question();
        fifth.setQuestionIndex(questions.size() + 1);
        fifth.setText(context.getString(R.string.fifth_question));
        fifth.setSelectedOption(-1);
        questions.add(fifth);

        Question sixth = new Question();
        sixth.setQuestionIndex(questions.size() + 1);
        sixth.setText(context.getString(R.string.sixth_question));
        sixth.setSelectedOption(-1);
        questions.add(sixth);

        Question seventh = new Question();
        seventh.setQuestionIndex(questions.size() + 1);
        seventh.setText(context.getString(R.string.seventh_question));
        seventh.setSelectedOption(-1);
        questions.add(seventh);

        Question eighth = new Question();
        eighth.setQuestionIndex(questions.size() + 1);
        eighth.setText(context.getString(R.string.eight_question));
        eighth.setSelectedOption(-1);
        questions.add(eighth);

        return questions;
    }

    /**
     * Returns the five strings in a fixed order, so a caller reading by position always gets the
     * same resource at each index.
     */
    public final List<String> getRiskDescriptions(Context context) {
        List<String> descriptions = new ArrayList<>();
        descriptions.add(context.getString(R.string.no_risk_description_one));
        descriptions.add(context.getString(R.string.no_risk_description_two));
        descriptions.add(context.getString(R.string.no_risk_description_three));
        descriptions.add(context.getString(R.string.no_risk_description_four));
        descriptions.add(context.getString(R.string.no_risk_description_five));
        return descriptions;
    }

    // Replaces every occurrence of replaceConstant in text; a null text gives null.
    public final String replaceText(String text, String value, String replaceConstant) {
        String result;
        if (text != null) {
            // This null check runs only when text is non-null: a null value throws
            // NullPointerException here, but is ignored when text is null.
            Objects.requireNonNull(value);
            // String.replace matches replaceConstant as literal text, not as a pattern. For
            // example, text "Total: X" with replaceConstant "X" and value "5" yields "Total: 5".
            result = text.replace(replaceConstant, value);
        } else {
            result = null;
        }
        return result;
    }
}
