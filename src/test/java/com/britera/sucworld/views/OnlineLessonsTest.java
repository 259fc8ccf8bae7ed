/*
 * Covers the online classes and examinations screens against StandIn answers. chapters opens a
 * first screen, submits the only class and subject answered, and follows to the chapter list;
 * tapFirstRow then touches the first row to open videos or worksheets. The remaining cases open
 * the doubts and question screens directly with their extras and check the request and the row
 * count, and a failed class answer must bring the no-classes alert. Request indexes count from the
 * test's start: the class and subject lookups come first, so the chapters call is index 2 and the
 * call from the row tap is index 3.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A class subject's chapters with their videos and worksheets, as the school admin menu opens SaOnlineClassesOneView and SaOnlineExaminationsOneView. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLessonsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        // Runs the driver's settle once before each test, ahead of any answers.
        AppDriver.settle();
    }

    private Activity chapters(Class<? extends Activity> first) throws Exception {
        // Single-entry answers make class 7, subject 4 and chapter 11 the only choices, which the
        // request checks then expect.
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":4,\"SubjectName\":\"Maths\"}]");
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"ChapterId\":11,\"ChapterName\":\"Fractions\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "U1");
        intent.putExtra("role_id", "3");
        intent.putExtra("OrganizationName", "Green School");
        Activity screen = AppDriver.open(first, intent);
        // Submit takes the loaded class and subject and opens the chapter list.
        AppDriver.click(screen, ViewIds.submitBtnField);
        Activity chapters = AppDriver.follow();
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"Mode\":\"GetChapters\"") && request.contains("\"ClassId\":7") && request.contains("\"SubjectId\":4"));
        assertTrue(AppDriver.texts(chapters).toString(), AppDriver.texts(chapters).contains("Fractions"));
        return chapters;
    }

    private static Activity tapFirstRow(Activity screen, int listId) {
        View row = ((RecyclerView) screen.findViewById(listId)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Sends a down and then an up at the row's top-left corner plus one pixel, both stamped
        // with the same time, to the row's parent, the RecyclerView, so its touch handling sees a
        // tap on row 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        return AppDriver.follow();
    }

    @Test
    public void aChaptersVideosAreListed() throws Exception {
        Activity chapters = chapters(SaOnlineClassesOneView.class);
        // Answered after the chapters load, for the call the chapter tap makes.
        standIn.answerStatus("OnlineEducationVideos", "success", "[{\"VideoId\":21,\"VideoName\":\"Adding fractions\",\"VideoURL\":\"abc\"}]");
        Activity videos = tapFirstRow(chapters, ViewIds.chaptersListField);
        assertTrue(videos instanceof SaOnlineClassesThreeView);
        String request = standIn.requests().get(3);
        assertTrue(request, request.contains("\"Mode\":\"GetVideos\"") && request.contains("\"ChapterId\":11"));
        // One video answered gives one adapter item.
        assertEquals(1, ((RecyclerView) videos.findViewById(ViewIds.videosListField)).getAdapter().getItemCount());
    }

    @Test
    public void aChaptersWorksheetsAreListed() throws Exception {
        Activity chapters = chapters(SaOnlineExaminationsOneView.class);
        // Replaces the lessons answer after the chapters have loaded, so the
        // OnlineEducationLessons call from the chapter tap gets a worksheet list.
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"WorkSheetId\":31,\"WorkSheetName\":\"Test 1\"}]");
        Activity worksheets = tapFirstRow(chapters, ViewIds.chaptersListField);
        assertTrue(worksheets instanceof SaOnlineExaminationsTwoView);
        String request = standIn.requests().get(3);
        assertTrue(request, request.contains("\"Mode\":\"GetWorksheets\"") && request.contains("\"ChapterId\":11"));
        assertEquals(1, ((RecyclerView) worksheets.findViewById(ViewIds.worksheetsListField)).getAdapter().getItemCount());
    }

    @Test
    public void aVideosDoubtsAreListed() throws Exception {
        standIn.answerStatus("VideoQuestion", "success", "[{\"StudentName\":\"Asha\",\"Question\":\"Why invert?\"}]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "U1");
        // VideoDetails is passed as the bare video id 21, which the request sends as VideoID.
        intent.putExtra("VideoDetails", 21);
        Activity doubts = AppDriver.open(SaOnlineAssignmentsDoubtsView.class, intent);
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"Mode\":\"GetAllVideoQuestion\"") && request.contains("\"VideoID\":21"));
        assertEquals(1, ((RecyclerView) doubts.findViewById(ViewIds.questionsListField)).getAdapter().getItemCount());
    }

    @Test
    public void aWorksheetsQuestionsAreListed() throws Exception {
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"Id\":51,\"Question\":\"1/2 + 1/4?\",\"CorrectAnswer\":\"3/4\"}]");
        // Gson turns small JSON objects into the model extras the screen reads.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "U1");
        intent.putExtra("SelectedClassDetails", gson.fromJson("{\"ClassId\":7,\"ClassName\":\"VII\"}", com.britera.sucworld.models.ClassDetails.class));
        intent.putExtra("SubjectDetails", gson.fromJson("{\"Id\":4,\"SubjectName\":\"Maths\"}", com.britera.sucworld.models.SubjectItem.class));
        intent.putExtra("ChapterModel", gson.fromJson("{\"ChapterId\":11,\"ChapterName\":\"Fractions\"}", com.britera.sucworld.models.Chapter.class));
        intent.putExtra("WorkSheetDetails", gson.fromJson("{\"WorkSheetId\":31,\"WorkSheetName\":\"Test 1\"}", com.britera.sucworld.models.WorksheetDetail.class));
        Activity questions = AppDriver.open(SaOnlineExaminationsThreeView.class, intent);
        // No tap is needed, so the question paper request is the first one sent.
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"Mode\":\"GetQuestionPaper\"") && request.contains("\"WorkSheetId\":31"));
        assertEquals(1, ((RecyclerView) questions.findViewById(ViewIds.worksheetsQuestionsListField)).getAdapter().getItemCount());
    }

    @Test
    public void noClassesIsTold() throws Exception {
        // A fail status with an empty list brings the no_classes_found alert as soon as the screen
        // opens.
        standIn.answerStatus("StaffClassMapping", "fail", "");
        AppDriver.open(SaOnlineClassesOneView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.no_classes_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
