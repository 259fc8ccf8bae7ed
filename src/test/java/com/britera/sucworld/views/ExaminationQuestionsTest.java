/*
 * Tests the admin examinations area: picking a class, subject, chapter and topic before writing
 * questions, listing the classes and subjects, and adding chapters and topics. Each test serves
 * every Questionar mode with one answer, so the same row acts as a class, subject, chapter or
 * topic depending on the mode requested. openExaminations opens the main screen as AD01.
 * openMapping goes through the mapping button to one of the add screens.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** An admin picks a class, subject, chapter and topic to write exam questions for, as the Administration menu opens AdminExaminationsView. */
@RunWith(RobolectricTestRunner.class)
public class ExaminationQuestionsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openExaminations() {
        return AppDriver.open(AdminExaminationsView.class, new Intent().putExtra("AdminID", "U1").putExtra("UniqueCode", "AD01"));
    }

    @Test
    public void theQuestionsScreenOpensForTheChosenTopic() throws Exception {
        // One answer serves every Questionar mode: classes, subjects, chapters and topics.
        standIn.answerStatus("Questionar", "success",
                "[{\"Id\":6,\"ClassName\":\"VI\",\"SubjectName\":\"Science\",\"ChapterName\":\"Plants\",\"TopicName\":\"Leaves\"}]");
        AppDriver.click(openExaminations(), R.id.insert_questionnaire_btn_field);
        String sent = standIn.requests().toString();
        // Both class mode 0 and subject mode 1 are sent with OCODE 9, a value that does not come
        // from the extras given here.
        assertTrue(sent, sent.contains("{\"Questionar\":[{\"Mode\":0,\"OCODE\":\"9\"}]}") && sent.contains("{\"Questionar\":[{\"Mode\":1,\"OCODE\":\"9\"}]}"));
        Activity pick = AppDriver.follow();
        assertTrue(pick instanceof AdminInsertQuestionnaireOneView);
        assertEquals(1, ((Spinner) pick.findViewById(R.id.select_class_spinner_field)).getAdapter().getCount());
        // Mode 3 must also have been requested by the time the pick screen has opened.
        assertTrue(standIn.requests().toString(), standIn.requests().toString().contains("\"Mode\":3"));
        AppDriver.click(pick, R.id.next_btn_field);
        // The next screen is checked as the intent the application started, not followed; it must
        // be the second questionnaire view and carry UniqueCode AD01.
        Intent questions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdminInsertQuestionnaireTwoView.class.getName(), questions.getComponent().getClassName());
        assertEquals("AD01", questions.getStringExtra("UniqueCode"));
    }

    @Test
    public void noClassesIsReported() throws Exception {
        // A fail reply with an empty body ends at an alert instead of the pick screen.
        standIn.answerStatus("Questionar", "fail", "");
        Activity screen = openExaminations();
        AppDriver.click(screen, R.id.insert_questionnaire_btn_field);
        assertEquals("No classes found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theClassesAndSubjectsSetUpForExamsAreListed() throws Exception {
        standIn.answerStatus("Questionar", "success", "[{\"Id\":6,\"StaffId\":\"T1\",\"ClassName\":\"VI\",\"SubjectName\":\"Science\"}]");
        AppDriver.click(openExaminations(), R.id.mapping_btn_field);
        Activity mapping = AppDriver.follow();
        AppDriver.click(mapping, R.id.add_classes_btn_field);
        Activity classes = AppDriver.follow();
        assertTrue(classes instanceof AdminExaminationClassesView);
        // The one-row answer yields one listed class.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) classes.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The same mapping screen is used again for the subjects button, and the subject lookup,
        // mode 1, must be the second request sent.
        AppDriver.click(mapping, R.id.add_subjects_btn_field);
        Activity subjects = AppDriver.follow();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("{\"Questionar\":[{\"Mode\":1,\"OCODE\":\"9\"}]}"));
        assertTrue(AppDriver.texts(subjects).contains("Science"));
    }

    private Activity openMapping(int button) {
        AppDriver.click(openExaminations(), R.id.mapping_btn_field);
        AppDriver.click(AppDriver.follow(), button);
        return AppDriver.follow();
    }

    @Test
    public void chaptersAndTopicsAreAddedUnderAClassAndSubject() throws Exception {
        standIn.answerStatus("Questionar", "success", "[{\"Id\":6,\"ClassName\":\"VI\",\"SubjectName\":\"Science\",\"ChapterName\":\"Plants\"}]");
        Activity chapters = openMapping(R.id.add_chapters_btn_field);
        ((android.widget.EditText) chapters.findViewById(R.id.chapter_name_field)).setText(" Plants ");
        AppDriver.click(chapters, R.id.submit_btn_field);
        AppDriver.settle();
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("\"Mode\":\"Chapter\"") && sent.contains("\"ChapterName\":\"Plants\"") && sent.contains("\"CreatedBy\":\"AD01\""));
        assertEquals("Chapters Created Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Activity topics = openMapping(R.id.add_topics_btn_field);
        ((android.widget.EditText) topics.findViewById(R.id.topic_name_field)).setText("Leaves");
        AppDriver.click(topics, R.id.submit_btn_field);
        AppDriver.settle();
        sent = standIn.requests().get(standIn.requests().size() - 1);
        // The new topic goes under the answered row's Id 6 as ChapterId.
        assertTrue(sent, sent.contains("\"Mode\":\"Topics\"") && sent.contains("\"TopicName\":\"Leaves\"") && sent.contains("\"ChapterId\":6"));
        assertEquals("Topics Created Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
