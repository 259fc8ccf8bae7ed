/*
 * firstRow answers the worksheet query with one exam, opens the examinations list and returns its
 * first row, after checking that the query carries class 7. From that row, the write button starts
 * the writing screen with the Worksheet and the student code. The results button, once the service
 * answers failure, shows the complete-the-exam-first alert. The last test opens the writing screen
 * directly, loads a one-question paper and confirms the submit dialog. It then checks that exactly
 * one results post is recorded, even after the screen is paused.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.R;
import com.britera.sucworld.models.Worksheet;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student writing an online examination set for their class this month. */
@RunWith(RobolectricTestRunner.class)
public class ParentOnlineExaminationsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Each test calls this first, so the list sees this answer. A test may register
     * OnlineEducationLessons again afterwards to change what the next request receives.
     */
    private View firstRow() throws Exception {
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"WorkSheetId\":8,\"WorkSheetName\":\"Half yearly\",\"SubjectName\":\"Maths\",\"Duration\":30}]");
        Activity screen = AppDriver.open(PsOnlineExaminationsOneView.class, ParentLogin.intent());
        AppDriver.wait(java.time.Duration.ofMillis(100));
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("GetWorkSheetAssignment") && request.contains("\"ClassId\":7"));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Half yearly"));
        return ((RecyclerView) screen.findViewById(ViewIds.worksheetAssignmentsListField)).getChildAt(0);
    }

    @Test
    public void aSetExamOpensForWriting() throws Exception {
        View row = firstRow();
        row.findViewById(ViewIds.write_exam_btn_field).performClick();
        // The intent is read from the application's shadow, which records starts made from any
        // context, including the row's.
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PsOnlineExaminationsTwoView.class.getName(), next.getComponent().getClassName());
        // WorkSheetId 8 in the started intent must be the one from the answered row.
        assertEquals(8, ((Worksheet) next.getSerializableExtra("WorkSheetQuestionDetails")).getWorkSheetId());
        assertEquals("S1", next.getStringExtra("UniqueCode"));
    }

    @Test
    public void resultsOfAnExamNotWrittenAreRefused() throws Exception {
        View row = firstRow();
        // This is registered after the list has loaded, so only the results check triggered by the
        // click below receives the failure status.
        standIn.answerStatus("OnlineEducationLessons", "failure", "");
        row.findViewById(ViewIds.view_results_btn_field).performClick();
        AppDriver.settle();
        assertEquals(row.getContext().getString(R.string.complete_the_exam_first), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Writing the exam (PsOnlineExaminationsTwoView): its question paper, then submitting; closing the
     * screen after the submit pauses it, and the results are not posted a second time.
     */
    @Test
    public void aWrittenExamIsSubmittedOnce() throws Exception {
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"Id\":1,\"Question\":\"2 + 2 = ?\",\"Answer1\":\"3\",\"Answer2\":\"4\","
                + "\"Answer3\":\"5\",\"Answer4\":\"6\",\"CorrectAnswer\":\"4\"}]");
        Worksheet sheet = new com.google.gson.Gson().fromJson("{\"WorkSheetId\":8,\"WorkSheetName\":\"Half yearly\",\"Duration\":30}", Worksheet.class);
        Activity exam = AppDriver.open(PsOnlineExaminationsTwoView.class, new Intent().putExtra("UniqueCode", "S1").putExtra("WorkSheetQuestionDetails", sheet));
        // The wait lets the question paper arrive before its request and its question text are
        // checked.
        AppDriver.wait(java.time.Duration.ofMillis(200));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetQuestionPaper") && standIn.requests().get(0).contains("\"WorkSheetId\":8"));
        assertTrue(AppDriver.texts(exam).toString(), AppDriver.texts(exam).toString().contains("2 + 2 = ?"));
        AppDriver.click(exam, ViewIds.submitBtnField);
        // Confirms the submit dialog. settle then runs the posting, so the results request is
        // recorded at index 1, after the paper request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        String results = standIn.requests().get(1).replace("\\", "");
        // TotalQuestions must be 1, the number of questions in the answered paper.
        assertTrue(results, results.contains("\"Mode\":\"QuestionarResults\"") && results.contains("\"SCODE\":\"S1\"") && results.contains("\"TotalQuestions\":1"));
        // Runs the screen's onPause after the submit. A results post triggered by this pause would
        // raise the count below to 2 and fail the test.
        new android.app.Instrumentation().callActivityOnPause(exam);
        AppDriver.settle();
        // Every recorded request that names QuestionarResults is counted, not just the last one,
        // so a repeated post is caught.
        long posted = standIn.requests().stream().filter(r -> r.contains("QuestionarResults")).count();
        assertEquals(standIn.requests().toString(), 1, posted);
    }
}
