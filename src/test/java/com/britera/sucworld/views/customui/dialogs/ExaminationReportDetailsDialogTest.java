/*
 * Shows ExaminationReportDetailsDialog in a bare AppCompatActivity with a list of questions, a
 * list of answers and a QuizScore, and reads the five count fields back as text. One test passes
 * empty lists and a score with SCODE 7 and full counts; the other passes three questions, two
 * answers and a score whose code is 0. The listener keeps whatever onResult receives, so the close
 * button can be checked. No server is involved, so idling the main looper once is enough to bring
 * the dialog up.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.AnswerSelection;
import com.britera.sucworld.models.QuizQuestion;
import com.britera.sucworld.models.QuizScore;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The result of an online examination, from the server's score or from the answers just given. */
@RunWith(RobolectricTestRunner.class)
public class ExaminationReportDetailsDialogTest {

    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private Object result;

    /**
     * The lists are copied into new ArrayLists, because Arrays.asList returns a fixed-size list of
     * a different class.
     */
    private Dialog open(List<QuizQuestion> questions, List<AnswerSelection> answers, QuizScore score) {
        ExaminationReportDetailsDialog dialog = ExaminationReportDetailsDialog.newInstance(
                new ArrayList<>(questions), new ArrayList<>(answers), score);
        dialog.setListener(new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object value) { result = value; }
        });
        dialog.show(host.getSupportFragmentManager(), ExaminationReportDetailsDialog.class.getName());
        // Idling runs the transaction that show committed, so getDialog returns the visible
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * In the counts below, a selected answer counts as right and an unselected one as wrong.
     */
    private static AnswerSelection answer(int id, boolean right) {
        AnswerSelection answer = new AnswerSelection();
        answer.setId(id);
        answer.setSelected(right);
        return answer;
    }

    /** As PsOnlineExaminationsOneView shows a result: empty lists and the server's score. */
    @Test
    public void theServersScoreIsShown() {
        // Every field should equal the value in this score: 10 in total, 8 attempted, 2 not
        // attempted, 6 right and 2 wrong.
        QuizScore score = new Gson().fromJson("{\"SCODE\":7,\"TotalQuestions\":10,\"CorrectAnswers\":6,"
                + "\"WrongAnswers\":2,\"Attempted\":8,\"NotAttempted\":2}", QuizScore.class);
        Dialog dialog = open(new ArrayList<>(), new ArrayList<>(), score);

        assertEquals("10", text(dialog, R.id.total_questions_field));
        assertEquals("8", text(dialog, R.id.attempted_questions_field));
        assertEquals("2", text(dialog, R.id.un_attempted_questions_field));
        assertEquals("6", text(dialog, R.id.right_answers_field));
        assertEquals("2", text(dialog, R.id.wrong_questions_field));
    }

    /** As PsOnlineExaminationsTwoView reviews a finished exam; closing hands back "finish". */
    @Test
    public void aFinishedExamIsCountedFromItsAnswersAndCloseFinishes() {
        // Three questions and two answers give 2 attempted and 3 − 2 = 1 not attempted; one
        // selected and one unselected answer give 1 right and 1 wrong.
        List<QuizQuestion> questions = Arrays.asList(new QuizQuestion(), new QuizQuestion(), new QuizQuestion());
        QuizScore score = new QuizScore();
        score.setCode(0L);
        Dialog dialog = open(questions, Arrays.asList(answer(1, true), answer(2, false)), score);

        assertEquals("3", text(dialog, R.id.total_questions_field));
        assertEquals("2", text(dialog, R.id.attempted_questions_field));
        assertEquals("1", text(dialog, R.id.un_attempted_questions_field));
        assertEquals("1", text(dialog, R.id.right_answers_field));
        assertEquals("1", text(dialog, R.id.wrong_questions_field));

        dialog.findViewById(R.id.close_btn_field).performClick();
        // The result is read right after the click with no idle, so the dialog must call onResult
        // synchronously.
        assertEquals("finish", result);
    }
}
