/*
 * Drives the questions screen for class 6, subject 3, chapter 8 and topic 12 through its add and
 * edit dialogs, and checks the request texts recorded by standIn. Each test registers a
 * "Questionar" answer and opens AdminInsertQuestionnaireTwoView with those ids. It then notes how
 * many requests were already recorded and reads on from that index, so the screen's own loading
 * requests do not matter. The add test walks the refusals before any request is allowed: first an
 * empty option, then no correct answer. The edit tests reach the same "Show Dialog" fragment
 * through a long press and the "Edit Or Delete" chooser.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.AdminInsertQuestionnaireTwoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding a question to a topic's question paper, as AdminInsertQuestionnaireOneView opens the questions screen. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireDialogsTest {

    /**
     * Registers the service answers for each test and records the request texts that the tests
     * read back by index.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The cast assumes the id names an EditText; any other view type throws ClassCastException.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void aQuestionNeedsAllOptionsAndAnAnswerAndIsAdded() throws Exception {
        standIn.answerStatus("Questionar", "success", "[{\"Id\":51,\"Question\":\"Which part makes food?\"}]");
        Activity screen = AppDriver.open(AdminInsertQuestionnaireTwoView.class, new Intent().putExtra("UniqueCode", "AD01")
                .putExtra("SelectedClassID", 6).putExtra("SelectedSubjectID", 3).putExtra("SelectedChapterID", 8).putExtra("SelectedTopicID", 12));
        // Requests made while the screen loads are counted here, so the insert is the one at index
        // before.
        int before = standIn.requests().size();
        AppDriver.click(screen, R.id.add_new_question_btn_field);
        // The add button shows a framework DialogFragment tagged "Show Dialog", and the test works
        // on its live Dialog.
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Dialog")).getDialog();

        type(dialog, R.id.question_field, "Which part of a plant makes food?");
        type(dialog, R.id.answer_one_field, "Root");
        type(dialog, R.id.answer_two_field, "Leaf");
        // Options three and four are still empty, and the error checked is the one set on option
        // three's field.
        dialog.findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Options Answer Three Cannot be Empty", String.valueOf(((EditText) dialog.findViewById(R.id.answer_three_field)).getError()));
        type(dialog, R.id.answer_three_field, "Stem");
        type(dialog, R.id.answer_four_field, "Flower");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        // All four options are filled but the spinner is still at its starting position, so the
        // app answers with an alert, and the unchanged count below shows that no request was sent.
        AppDriver.settle();
        assertEquals("Select answer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, standIn.requests().size());

        ((Spinner) dialog.findViewById(R.id.correct_answer_spinner_field)).setSelection(2);
        // Position 2 is the second option, Leaf, which is why the request carries CorrectAnswer
        // Leaf with CorrectAnswerId 2; position 0 is the unchosen state that was refused above.
        AppDriver.settle();
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // The ids from the intent extras must appear in this exact key order after Mode
        // QuestionPaper, because the match is one contiguous substring.
        assertTrue(sent, sent.contains("\"Mode\":\"QuestionPaper\",\"SubjectId\":3,\"ClassId\":6,\"ChapterId\":8,\"TopicId\":12")
                && sent.contains("\"CorrectAnswer\":\"Leaf\",\"CorrectAnswerId\":2"));
        // Confirming the success alert closes the add dialog, and one more request follows the
        // insert, hence before + 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertEquals(before + 2, standIn.requests().size());
    }
    /** The edit dialog that a long press on the first question and Edit in the chooser open. */
    private Dialog editDialogOfTheFirstQuestion(Activity screen) {
        // A RecyclerView creates no child rows until it is laid out, so it is measured and given a
        // 480 by 800 box before getChildAt(0) can return the first question.
        android.support.v7.widget.RecyclerView questions = screen.findViewById(R.id.expandable_list_view);
        questions.measure(0, 0);
        questions.layout(0, 0, 480, 800);
        // A long press on the answers area, not a click, opens the "Edit Or Delete" chooser.
        questions.getChildAt(0).findViewById(R.id.quiz_answers_layout_field).performLongClick();
        AppDriver.settle();
        ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Edit Or Delete")).getDialog().findViewById(R.id.edit_btn_field).performClick();
        AppDriver.settle();
        // Edit opens under the same "Show Dialog" tag that the add button uses.
        return ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Dialog")).getDialog();
    }

    @Test
    public void aQuestionLongPressedIsEditedThroughTheChooser() throws Exception {
        // The listed question has every field set, so changing only its text is enough for the
        // edit to be sent.
        standIn.answerStatus("Questionar", "success", "[{\"Id\":51,\"Question\":\"Which part makes food?\",\"Answer1\":\"Root\",\"Answer2\":\"Leaf\","
                + "\"Answer3\":\"Stem\",\"Answer4\":\"Flower\",\"CorrectAnswer\":\"Leaf\",\"CorrectAnswerId\":2}]");
        Activity screen = AppDriver.open(AdminInsertQuestionnaireTwoView.class, new Intent().putExtra("UniqueCode", "AD01")
                .putExtra("SelectedClassID", 6).putExtra("SelectedSubjectID", 3).putExtra("SelectedChapterID", 8).putExtra("SelectedTopicID", 12));
        int before = standIn.requests().size();
        Dialog dialog = editDialogOfTheFirstQuestion(screen);
        EditText question = dialog.findViewById(R.id.question_field);
        // The dialog is already filled from the listed question before anything is typed.
        assertEquals("Which part makes food?", question.getText().toString());

        question.setText("Which part of a plant makes food?");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // The edit goes out as Mode Edit with the listed question's Id 51 and the new text.
        assertTrue(sent, sent.contains("\"Mode\":\"Edit\",\"Id\":51") && sent.contains("\"Question\":\"Which part of a plant makes food?\""));
        // No new image was picked: the picture goes empty, not as the topic id.
        assertTrue(sent, sent.contains("\"Picture\":\"\""));
        assertEquals("Question Updated Successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anEditAnsweredAfterTheScreenTurnedDoesNotCrash() throws Exception {
        // Unlike the listing above, this one has no CorrectAnswerId, yet the unchanged submit
        // below still sends the edit.
        standIn.answerStatus("Questionar", "success", "[{\"Id\":51,\"Question\":\"Which part makes food?\",\"Answer1\":\"Root\",\"Answer2\":\"Leaf\","
                + "\"Answer3\":\"Stem\",\"Answer4\":\"Flower\",\"CorrectAnswer\":\"Leaf\"}]");
        Activity screen = AppDriver.open(AdminInsertQuestionnaireTwoView.class, new Intent().putExtra("UniqueCode", "AD01")
                .putExtra("SelectedClassID", 6).putExtra("SelectedSubjectID", 3).putExtra("SelectedChapterID", 8).putExtra("SelectedTopicID", 12));
        int before = standIn.requests().size();
        Dialog dialog = editDialogOfTheFirstQuestion(screen);

        // Submit is clicked and the screen recreated before settle runs, so the answer arrives
        // only after the first activity is gone; the test passes when nothing throws and the edit
        // request was sent.
        dialog.findViewById(R.id.submit_btn_field).performClick();
        // The screen turns before the answer comes.
        screen.recreate();
        AppDriver.settle();
        assertTrue(standIn.requests().get(before).contains("\"Mode\":\"Edit\",\"Id\":51"));
    }
}
