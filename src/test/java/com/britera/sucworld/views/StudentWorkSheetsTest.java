/*
 * Follows a student from the login question to a work sheet and through answering one. The first
 * test walks the start, menu and selection screens and checks the topic ID handed to the sheet.
 * The other two open the sheet screen directly, with class, subject, chapter and topic IDs of 9.
 * In each test the lists and questions come from the single Questionar answer set at its start,
 * and ViewIds supplies the button IDs.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A student ("Am I a student?" on the login screen) choosing a work sheet by class, subject, chapter and topic. */
@RunWith(RobolectricTestRunner.class)
public class StudentWorkSheetsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aChosenTopicOpensItsWorkSheet() throws Exception {
        // One answer serves the classes, subjects, chapters and topics the app asks for in turn.
        standIn.answerStatus("Questionar", "success", "[{\"Id\":9,\"ClassName\":\"Class 6\",\"SubjectName\":\"Science\",\"ChapterName\":\"Light\",\"TopicName\":\"Shadows\"}]");
        Activity start = AppDriver.open(AmIStudentOneView.class, new Intent());
        AppDriver.click(start, ViewIds.letsGoBtnField);
        Activity menu = AppDriver.follow();
        AppDriver.click(menu, ViewIds.workSheetsBtnField);
        Activity selection = AppDriver.follow();
        assertTrue(selection instanceof StudentWorkSheetsView);
        // Two 200 ms waits run before the texts are read, and after them all four names must be
        // shown at once.
        AppDriver.wait(Duration.ofMillis(200));
        AppDriver.wait(Duration.ofMillis(200));
        assertTrue(AppDriver.texts(selection).toString(), AppDriver.texts(selection).containsAll(java.util.Arrays.asList("Class 6", "Science", "Light", "Shadows")));
        AppDriver.click(selection, ViewIds.nextBtnField);
        Intent next = shadowOf(selection).getNextStartedActivity();
        assertEquals(StudentsWorkSheetsOneView.class.getName(), next.getComponent().getClassName());
        // SelectedTopicID is read as an int with 0 as the default, so a missing extra would fail
        // the match against 9.
        assertEquals(9, next.getIntExtra("SelectedTopicID", 0));
    }

    /** A one-question work sheet: Next leaves the student on that question. */
    @Test
    public void nextOnAOneQuestionWorkSheetStaysOnIt() throws Exception {
        standIn.answerStatus("Questionar", "success", "[{\"Id\":1,\"Question\":\"What makes a shadow?\",\"Answer1\":\"Light blocked\",\"Answer2\":\"Sound\","
                + "\"Answer3\":\"Heat\",\"Answer4\":\"Water\",\"CorrectAnswer\":\"Light blocked\"}]");
        // The sheet opens straight from an Intent with all four IDs set to 9, without going
        // through the selection screens.
        Activity sheet = AppDriver.open(StudentsWorkSheetsOneView.class, new Intent().putExtra("SelectedClassID", 9)
                .putExtra("SelectedSubjectID", 9).putExtra("SelectedChapterID", 9).putExtra("SelectedTopicID", 9));
        AppDriver.wait(Duration.ofMillis(200));
        sheet.findViewById(ViewIds.nextBtnField).performClick();
        assertTrue(AppDriver.texts(sheet).toString(), AppDriver.texts(sheet).toString().contains("What makes a shadow?"));
    }

    /** The work sheet's questions, then submitting unanswered: the result is sent and the review opens. */
    @Test
    public void aSubmittedWorkSheetOpensItsReview() throws Exception {
        standIn.answerStatus("Questionar", "success", "[{\"Id\":1,\"Question\":\"What makes a shadow?\",\"Answer1\":\"Light blocked\",\"Answer2\":\"Sound\","
                + "\"Answer3\":\"Heat\",\"Answer4\":\"Water\",\"CorrectAnswer\":\"Light blocked\",\"LearningVideos\":\"v1\"}]");
        Activity sheet = AppDriver.open(StudentsWorkSheetsOneView.class, new Intent().putExtra("SelectedClassID", 9)
                .putExtra("SelectedSubjectID", 9).putExtra("SelectedChapterID", 9).putExtra("SelectedTopicID", 9));
        AppDriver.wait(Duration.ofMillis(200));
        assertTrue(AppDriver.texts(sheet).toString(), AppDriver.texts(sheet).toString().contains("What makes a shadow?"));
        AppDriver.click(sheet, ViewIds.submitBtnField);
        // Submit first asks for confirmation, and its positive button sends the results.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Backslashes are dropped because the results are sent as JSON nested in a string; with no
        // answer chosen, the one question counts as unsolved out of one.
        String results = standIn.requests().get(1).replace("\\", "");
        assertTrue(results, results.contains("\"Mode\":\"Results\"") && results.contains("\"TotalQuestions\":1") && results.contains("\"UnsolvedQuestions\":1"));
        // A second alert follows the results, and its positive button leads on to the review
        // screen.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        Activity review = AppDriver.follow();
        assertTrue(String.valueOf(review), review instanceof StudentsWorkSheetsTwoView);
        String stats = AppDriver.texts(review).toString();
        // The labels come from the app's string resources, each followed by a space and its count:
        // 1 in total and 1 not attempted.
        assertTrue(stats, stats.contains(review.getString(com.britera.sucworld.R.string.total) + " 1") && stats.contains(review.getString(com.britera.sucworld.R.string.not_attempted) + " 1"));
    }
}
