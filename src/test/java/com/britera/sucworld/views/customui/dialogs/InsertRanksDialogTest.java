/*
 * Checks the answer picker of the survey question screen. Two questions arrive unanswered, and a
 * tap on the first row must open the InsertRanksDialog kept under the tag "Show Answers". Clicking
 * its fourth answer must then close the picker and write "4" into that row. The row is tapped with
 * a raw down and up touch pair sent to the RecyclerView. AppDriver.settle runs after each step
 * that shows or dismisses a dialog, before the next lookup.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.RankedQuestions;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.CcFeedbackSurveyQuestionsView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer picker of a feedback survey question, opened by a tap on the question in CcFeedbackSurveyQuestionsView. */
@RunWith(RobolectricTestRunner.class)
public class InsertRanksDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void anAnswerPickedFromOneToFiveFillsTheQuestionsRow() throws Exception {
        // As CcFeedbackSurveyView hands the questions over: unanswered ones carry rank -1.
        RankedQuestions[] questions = new Gson().fromJson("[{\"Questions\":\"Was the app easy to use?\",\"Rank\":-1},"
                + "{\"Questions\":\"Would you recommend us?\",\"Rank\":-1}]", RankedQuestions[].class);
        // The cast selects putExtra's Serializable overload, so the list travels as one
        // Serializable extra next to the organization code.
        CcFeedbackSurveyQuestionsView screen = AppDriver.open(CcFeedbackSurveyQuestionsView.class, new Intent()
                .putExtra("QuestionsList", (Serializable) new java.util.ArrayList<>(Arrays.asList(questions))).putExtra("OrganizationCode", "ORG777"));
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        // Rank -1 must show as an empty answer field before anything is picked.
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.survey_answer_dot_field)).getText().toString());
        View row = rows.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share time t and land one pixel inside the row's top-left corner;
            // getLeft and getTop are relative to the RecyclerView, which is the coordinate space
            // this dispatch uses.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
        InsertRanksDialog picker = (InsertRanksDialog) screen.getFragmentManager().findFragmentByTag("Show Answers");
        Dialog dialog = picker.getDialog();
        GridView answers = dialog.findViewById(R.id.grid_view);
        assertEquals(screen.getString(R.string.select_answer), ((TextView) dialog.findViewById(R.id.header_title_field)).getText().toString());
        assertEquals(5, answers.getAdapter().getCount());

        // Position 3 is zero-based, so this is the fourth of the five answers, and the assertion
        // below expects the row to show "4" for it.
        answers.performItemClick(answers.getChildAt(3), 3, 3);
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertEquals("4", ((TextView) rows.getChildAt(0).findViewById(R.id.survey_answer_dot_field)).getText().toString());
    }
}
