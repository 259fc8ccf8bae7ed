/*
 * Drives the corona self-check through AppDriver: openQuestions clicks Next on the two start-up
 * screens to reach the question screen, answer picks Yes or No on the question on top and moves
 * on, and progress reads the "Question n of 8" label. The questions field holds the current
 * question screen, which every helper reads and the recreate test replaces. Results are judged by
 * the title string shown on QuestionsResultView, plus the back behaviour and the red suggestion
 * headings.
 */
package com.britera.sucworld.corona.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The self-check questionnaire (two start-up screens, one question at a time, the risk result) and the suggestions. */
@RunWith(RobolectricTestRunner.class)
public class CoronaQuestionnaireTest {

    /**
     * Set by openQuestions or by the recreate test; answer and progress read it, so one of those
     * must run first.
     */
    private Activity questions;

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private void openQuestions() {
        Activity start = AppDriver.open(StartUpScreenView.class);
        AppDriver.click(start, ViewIds.nextBtnField);
        // follow is used after each Next click to get the screen that click opened.
        Activity two = AppDriver.follow();
        AppDriver.click(two, ViewIds.nextBtnField);
        questions = AppDriver.follow();
    }

    private String progress() {
        return ((TextView) questions.findViewById(ViewIds.questionIndexField)).getText().toString();
    }

    /** Picks Yes (0) or No (1) on the question on top, then Next, or Complete on the last one. */
    private void answer(int choice) {
        ViewGroup frame = questions.findViewById(ViewIds.questionsFrameLayoutField);
        // Questions sit as children of the frame and the last child is the one on top; its radio
        // group holds Yes at index 0 and No at index 1.
        RadioGroup options = frame.getChildAt(frame.getChildCount() - 1).findViewById(ViewIds.question_radio_btn_field);
        options.getChildAt(choice).performClick();
        // Whether Complete is shown tells the last question apart, since there Complete is clicked
        // instead of Next.
        boolean last = questions.findViewById(ViewIds.completeBtnField).isShown();
        AppDriver.click(questions, last ? ViewIds.completeBtnField : ViewIds.nextBtnField);
    }

    @Test
    public void aYesToTheFirstQuestionGivesAHighRisk() {
        openQuestions();
        assertEquals("Question 1 of 8", progress());
        // Next without a chosen answer leaves the index unchanged.
        AppDriver.click(questions, ViewIds.nextBtnField); // no answer yet: stays
        assertEquals("Question 1 of 8", progress());

        answer(0);
        assertEquals("Question 2 of 8", progress());
        // Seven more answers, for questions 2 to 8, make eight in all.
        for (int i = 2; i <= 8; i++) {
            answer(1);
        }
        Activity result = AppDriver.follow();
        assertEquals(QuestionsResultView.class, result.getClass());
        assertEquals(result.getString(com.britera.sucworld.R.string.risk_high_title),
                ((TextView) result.findViewById(ViewIds.resultTitleField)).getText().toString());
    }

    @Test
    public void aYesToTheFirstQuestionStillCountsAfterPrevFromTheUnansweredSecond() {
        openQuestions();
        answer(0);
        // Back to question 1 and forward again with no new answer must keep the earlier Yes, so
        // the result is still high risk.
        AppDriver.click(questions, ViewIds.prevBtnField);
        assertEquals("Question 1 of 8", progress());
        AppDriver.click(questions, ViewIds.nextBtnField);
        for (int i = 2; i <= 8; i++) {
            answer(1);
        }
        Activity result = AppDriver.follow();
        assertEquals(result.getString(com.britera.sucworld.R.string.risk_high_title),
                ((TextView) result.findViewById(ViewIds.resultTitleField)).getText().toString());
    }

    @Test
    public void aTurnOfTheScreenKeepsTheQuestionAndTheAnswers() {
        org.robolectric.android.controller.ActivityController<QuestionsScreenView> controller =
                org.robolectric.Robolectric.buildActivity(QuestionsScreenView.class).setup();
        AppDriver.settle();
        questions = controller.get();
        answer(0);
        // recreate builds a new activity as a screen turn does; the old instance is gone, so
        // questions is reassigned, and the label still shows question 2.
        questions = controller.recreate().get();
        assertEquals("Question 2 of 8", progress());
        for (int i = 2; i <= 8; i++) {
            answer(1);
        }
        Activity result = AppDriver.follow();
        assertEquals(result.getString(com.britera.sucworld.R.string.risk_high_title),
                ((TextView) result.findViewById(ViewIds.resultTitleField)).getText().toString());
    }

    @Test
    public void allNoGivesTheLowRiskAdviceAndBackStartsOver() {
        openQuestions();
        for (int i = 1; i <= 8; i++) {
            answer(1);
        }
        Activity result = AppDriver.follow();
        assertEquals(result.getString(com.britera.sucworld.R.string.no_risk_high_title),
                ((TextView) result.findViewById(ViewIds.resultTitleField)).getText().toString());
        // Low risk fills the results layout with advice rows.
        assertTrue(((ViewGroup) result.findViewById(ViewIds.resultsLayoutField)).getChildCount() > 0);

        result.onBackPressed();
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(StartUpScreenView.class.getName(), back.getComponent().getClassName());
        // Back from the result starts the start-up screen with FLAG_ACTIVITY_CLEAR_TOP and
        // finishes the result screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(result.isFinishing());
    }

    @Test
    public void eachSuggestionsHeadingUpToItsColonIsRed() {
        Activity suggestions = AppDriver.open(CoronaSuggestionsView.class);
        Spanned first = (Spanned) ((TextView) suggestions.findViewById(ViewIds.suggestionsOneDescField)).getText();
        ForegroundColorSpan red = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        // The red span ends one past the first colon, so the heading and its colon are red and the
        // text after is not.
        assertEquals(first.toString().indexOf(':') + 1, first.getSpanEnd(red));
    }
}
