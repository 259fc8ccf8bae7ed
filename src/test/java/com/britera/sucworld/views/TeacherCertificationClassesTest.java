/*
 * Follows a teacher through one certification level, opened by openLevel with a staff profile,
 * level 4 and two lessons. The video-classes button sends a Mode 5 request and lists the video
 * lessons. Applying for certification takes a signature, shows the completed count and sends Mode
 * 8. The status screen refuses a level already applied for, and the video details screen reports a
 * class completed with Mode 3. Requests are read with backslashes stripped because their JSON
 * arrives escaped.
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
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A teacher going through a certification level: its video classes, then applying for the certificate. */
@RunWith(RobolectricTestRunner.class)
public class TeacherCertificationClassesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** ButterKnife's click debouncing is static: a click another test left pending would swallow this one's. */
    /** The level's menu, with the extras TeacherVideoClassesOneView puts. */
    private Activity openLevel() {
        // Gson builds the lessons and profile as the model types the screens read back.
        // Arrays.asList is wrapped in an ArrayList, a Serializable list that putExtra accepts.
        Gson gson = new Gson();
        ArrayList<VideoLesson> lessons = new ArrayList<>(Arrays.asList(gson.fromJson(
                "[{\"SNO\":1,\"NameOfVideo\":\"Lesson plans\",\"ClassId\":1,\"Status\":0},{\"SNO\":2,\"NameOfVideo\":\"Assessment\",\"ClassId\":2,\"Status\":0}]", VideoLesson[].class)));
        Intent intent = new Intent().putExtra("UniqueCode", "T1")
                .putExtra("StaffInfo", gson.fromJson("{\"Staffid\":\"T1\",\"Name\":\"Meena\"}", StaffProfile.class))
                .putExtra("SelectedLevel", gson.fromJson("{\"SNO\":4,\"LevelName\":\"Level One\"}", LevelItem.class))
                .putExtra("VideoOrTheoryDocsList", lessons);
        return AppDriver.open(TeacherVideoTheoryClassesView.class, intent);
    }

    @Test
    public void theLevelsVideoClassesAreListedAndOneOpens() throws Exception {
        // An empty answer is enough here, because the listed row comes from the lessons in the
        // intent rather than from this reply.
        standIn.answerStatus("TeacherCertificationProgram", "success", "[]");
        Activity level = openLevel();
        AppDriver.click(level, R.id.video_classes_btn_field);
        Activity list = AppDriver.follow();
        // Stripping backslashes turns the escaped JSON inside the request back into plain quotes,
        // so the contains checks can match.
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"Mode\":5") && request.contains("\"StaffId\":\"T1\"") && request.contains("\"ClassId\":1"));
        RecyclerView classes = list.findViewById(R.id.custom_recycler_view);
        // Only one of the two lessons is listed. It is the first, ClassId 1, which the request
        // names and the row below opens.
        assertEquals(1, classes.getAdapter().getItemCount());
        View row = classes.getChildAt(0);
        // The row is tapped with raw DOWN and UP events that share time t, one pixel inside its
        // top-left corner. They are dispatched to the RecyclerView rather than clicked on the row.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            classes.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        // The started intent is read without being followed, and its SelectedDocument extra must
        // be the first lesson.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(TeacherVideoClassesDetailsView.class.getName(), details.getComponent().getClassName());
        assertEquals("Lesson plans", ((VideoLesson) details.getSerializableExtra("SelectedDocument")).getVideoName());
    }

    /** Signs, then sees the level's classes all done and sends the request. */
    @Test
    public void aTeacherWhoDidEveryClassAppliesForTheCertificate() throws Exception {
        // ClassCount and StaffCount are both 2 for ClassId 1, and Status 0 leaves the level open
        // to apply for.
        standIn.answerStatus("TeacherCertificationProgram", "success", "[{\"ClassId\":1,\"ClassCount\":2,\"StaffCount\":2,\"Status\":\"0\"}]");
        Activity level = openLevel();
        AppDriver.click(level, R.id.apply_for_certification_btn_field);
        Activity completion = AppDriver.follow();
        ((LoadListener) completion).onResult(new byte[]{1, 2, 3});
        // Next is tapped only after signature bytes have reached the completion screen through
        // LoadListener.onResult.
        AppDriver.click(completion, R.id.next_btn_field);
        Activity status = AppDriver.follow();
        assertTrue(status instanceof TeacherCertificationCompletionStatusView);
        // The 2 shown comes from the counts of 2 in the answer; if it is missing, the assertion
        // message prints the screen's texts.
        assertTrue(AppDriver.texts(status).toString(), AppDriver.texts(status).contains("2"));
        AppDriver.click(status, R.id.submit_btn_field);
        String request = standIn.requests().get(standIn.requests().size() - 1).replace("\\", "");
        // Mode 8 carries LevelId 4, the SNO of the SelectedLevel extra, and StaffId T1.
        assertTrue(request, request.contains("\"Mode\":8") && request.contains("\"LevelId\":4") && request.contains("\"StaffId\":\"T1\""));
    }

    @Test
    public void aLevelAlreadyAppliedForIsRefused() throws Exception {
        standIn.answerStatus("TeacherCertificationProgram", "success", "[{\"ClassId\":1,\"ClassCount\":2,\"StaffCount\":2,\"Status\":\"1\"}]");
        // The status screen is opened directly with its counts and level. Status 1 in the answer
        // makes it refuse on opening, with no click needed.
        Activity status = AppDriver.open(TeacherCertificationCompletionStatusView.class, new Intent().putExtra("UniqueCode", "T1")
                .putExtra("TotalVideosClasses", 2).putExtra("SelectedLevelID", 4));
        assertEquals("You already applied for certification to these Level", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A video class watched to its end (TeacherVideoClassesDetailsView) is reported as completed. */
    @Test
    public void aVideoClassWatchedToTheEndIsCompleted() throws Exception {
        // The reply payload is empty; only the success status and the request that was sent matter
        // here.
        standIn.answerStatus("TeacherCertificationProgram", "success", "");
        VideoLesson lesson = new Gson().fromJson("{\"SNO\":1,\"NameOfVideo\":\"Lesson plans\",\"VideoURL\":\"abc123\",\"ClassNumber\":\"1\",\"ClassId\":1,\"Status\":0}", VideoLesson.class);
        Activity player = AppDriver.open(TeacherVideoClassesDetailsView.class, new Intent().putExtra("UniqueCode", "T1")
                .putExtra("SelectedDocument", lesson).putExtra("SelectedLevelID", 4));
        // Two seconds pass on the driver's clock with no playback event, and the screen is
        // expected to have reported the class by then.
        AppDriver.wait(java.time.Duration.ofSeconds(2));
        String request = standIn.requests().get(0).replace("\\", "");
        // PSNO is the lesson's SNO 1, and LevelId 4 comes from the SelectedLevelID extra.
        assertTrue(request, request.contains("\"Mode\":3") && request.contains("\"PSNO\":1") && request.contains("\"LevelId\":4") && request.contains("\"StaffId\":\"T1\""));
        assertEquals("Class Completed Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
