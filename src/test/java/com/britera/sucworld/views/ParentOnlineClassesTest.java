/*
 * Drives the student video lesson path through four screens. The classes menu's video button sends
 * the class's assignment query and starts the lesson list. Tapping a row's thumbnail in that list
 * starts the player. The doubts screen is opened for lesson id 31. The player, left running, posts
 * a VideoViewed record. Each test registers its answers before opening a screen, and waits are
 * placed before reading texts or requests the screens produce later. When the assignment query
 * answers failure, the menu alerts that no assignments were found.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.VideoLesson2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student watching the video lessons set for their class this month. */
@RunWith(RobolectricTestRunner.class)
public class ParentOnlineClassesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aSetVideoLessonOpensForPlaying() throws Exception {
        standIn.answerStatus("VideosAssignments", "success", "[{\"VideoId\":31,\"SubjectId\":2,\"SubjectName\":\"Maths\",\"VideoName\":\"Fractions\",\"VideoURL\":\"https://videos/abc123\"}]");
        standIn.answerStatus("VideoViews", "success", "[]");
        Activity menu = AppDriver.open(PsOnlineClassesView.class, ParentLogin.intent());
        AppDriver.click(menu, ViewIds.videoClassesBtnField);
        // Index 0: the button's assignment query must be the first request and must name class 7
        // from ParentLogin's cached login and extras.
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"ClassId\":7") && request.contains("GetVideosAssignments"));
        Activity lessons = AppDriver.follow();
        // The short wait lets the lesson list fill before its texts and rows are read.
        AppDriver.wait(java.time.Duration.ofMillis(100));
        assertTrue(lessons instanceof PsOnlineAssignmentsView);
        assertTrue(AppDriver.texts(lessons).toString(), AppDriver.texts(lessons).contains("Fractions"));
        RecyclerView list = lessons.findViewById(ViewIds.assignmentsListField);
        // Clicks the thumbnail inside the first row. settle then lets the click's work finish
        // before the started intent is read.
        list.getChildAt(0).findViewById(ViewIds.thumb_image_field).performClick();
        AppDriver.settle();
        Intent playing = shadowOf(lessons).getNextStartedActivity();
        assertEquals(OnlineAssignmentsPlayingView.class.getName(), playing.getComponent().getClassName());
        assertEquals("abc123", ((VideoLesson2) playing.getSerializableExtra("VideoDetails")).getVideoUrl());
    }

    @Test
    public void noLessonsSaySo() throws Exception {
        standIn.answerStatus("VideosAssignments", "failure", "");
        Activity menu = AppDriver.open(PsOnlineClassesView.class, ParentLogin.intent());
        AppDriver.click(menu, ViewIds.videoClassesBtnField);
        assertEquals(menu.getString(R.string.no_assignments_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The "?" of a lesson (PsOnlineAssignmentsView.openDoubtsActivity) lists the questions asked about it. */
    @Test
    public void aLessonsDoubtsAreListed() throws Exception {
        standIn.answerStatus("VideoQuestion", "success", "[{\"ID\":1,\"StudentName\":\"Asha\",\"Question\":\"Why invert the divisor?\",\"Answer\":\"Because...\"}]");
        // Under the same VideoDetails key this screen receives an Integer lesson id, 31, while the
        // player receives a whole VideoLesson2.
        Activity doubts = AppDriver.open(PsOnlineAssignmentsDoubtsView.class, new Intent().putExtra("UniqueCode", "S1").putExtra("VideoDetails", Integer.valueOf(31)));
        String request = standIn.requests().get(0).replace("\\", "");
        // The request must name the GetAllVideoQuestion call with Scode S1 and VideoID 31, the id
        // taken from the Integer extra.
        assertTrue(request, request.contains("GetAllVideoQuestion") && request.contains("\"Scode\":\"S1\"") && request.contains("\"VideoID\":31"));
        AppDriver.wait(java.time.Duration.ofMillis(100));
        assertTrue(AppDriver.texts(doubts).toString(), AppDriver.texts(doubts).toString().contains("Why invert the divisor?"));
    }

    /** A lesson played to its end (OnlineAssignmentsPlayingView) is recorded as watched. */
    @Test
    public void aLessonPlayedToTheEndIsRecorded() throws Exception {
        standIn.answerStatus("VideoViews", "success", "");
        // The URL is given already as the bare id, the form in which the lesson list hands it to
        // the player.
        VideoLesson2 lesson = new com.google.gson.Gson().fromJson("{\"VideoId\":31,\"VideoName\":\"Fractions\",\"VideoURL\":\"abc123\"}", VideoLesson2.class);
        Activity player = AppDriver.open(OnlineAssignmentsPlayingView.class, new Intent().putExtra("UniqueCode", "S1")
                .putExtra("VideoDetails", lesson).putExtra("IsVideoPlayed", false));
        // The two-second wait is what lets playback run to its end, so that the view record and
        // the alert exist before they are checked.
        AppDriver.wait(java.time.Duration.ofSeconds(2));
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"Mode\":\"VideoViewed\"") && request.contains("\"SCODE\":\"S1\"") && request.contains("\"VideoId\":31"));
        // With status success, the player must show the completion string as its latest alert.
        assertEquals(player.getString(R.string.video_assignment_completed_successfully), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
