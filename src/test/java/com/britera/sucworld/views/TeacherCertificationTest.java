/*
 * Walks the school-admin side of the certification programme, where the UniqueCode extra is sent
 * as StaffId. The programme screen lists levels, a tapped level leads to its class kinds, and the
 * video list asks Mode 5 for ClassId 1. The completion letter needs a signature before it counts
 * each class kind and passes the totals on. The video player posts Mode 3 when the video ends, and
 * the completion status screen checks pending status and posts Mode 8. One
 * TeacherCertificationProgram answer per test serves every request made.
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

import com.britera.sucworld.R;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A teacher's certification programme: levels, a level's video classes and their pending list, as SaSchoolDetailsView opens it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherCertificationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Taps the first row of a list that opens its rows on a tap gesture. */
    private static void tapFirstRow(RecyclerView list) {
        // Measuring and laying the list out at 1000 by 2000 puts its first row under the touch
        // point at 10,10, which the dispatched events rely on.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP land on the same point 50 ms apart, making a quick tap. Settling then lets
        // the screen the tap starts open.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.settle();
    }

    @Test
    public void aLevelsVideoClassesAreListed() throws Exception {
        // One answer serves every mode: the levels, a level's classes (ClassId 1 = video) and the completed ones.
        standIn.answerStatus("TeacherCertificationProgram", "success",
                "[{\"SNO\":1,\"LevelName\":\"Level 1\",\"NameOfVideo\":\"Classroom basics\",\"ClassId\":1,\"PSNO\":99}]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "ORG1");
        Activity programme = AppDriver.open(SaCertificationProgrammeView.class, intent);
        // The programme screen sends Mode 11 with RoleId "3" on opening, before any click,
        // although the intent carries only UniqueCode.
        assertTrue(standIn.requests().get(0).contains("{\"Mode\":11,\"RoleId\":\"3\"}"));
        AppDriver.click(programme, R.id.certification_programme_btn_field);
        Activity levels = AppDriver.follow();
        RecyclerView levelRows = levels.findViewById(R.id.custom_recycler_view);
        assertEquals(1, levelRows.getAdapter().getItemCount());

        tapFirstRow(levelRows);
        // The tapped level's SNO 1 is sent as LevelId together with Mode 12.
        assertTrue(standIn.requests().toString().contains("{\"Mode\":12,\"LevelId\":1,\"RoleId\":\"3\"}"));
        Activity kinds = AppDriver.follow();
        assertTrue(kinds instanceof SaCertificationVideoTheoryClassesView);
        AppDriver.click(kinds, R.id.video_classes_btn_field);
        Activity videos = AppDriver.follow();
        assertTrue(videos instanceof SaCertificationVideoTheoryListClassesView);
        String last = standIn.requests().get(standIn.requests().size() - 1);
        // The video list names ORG1, the UniqueCode, as StaffId, with ClassId 1 for video classes.
        assertTrue(last, last.contains("{\"Mode\":5,\"StaffId\":\"ORG1\",\"ClassId\":1}"));
        assertEquals(1, ((RecyclerView) videos.findViewById(R.id.custom_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void applyingNeedsTheSignatureThenCountsTheLevelsClasses() throws Exception {
        standIn.answerStatus("TeacherCertificationProgram", "success", "[{\"ClassId\":1,\"ClassCount\":3},{\"ClassId\":2,\"ClassCount\":2}]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "ORG1");
        intent.putExtra("SelectedLevel", new com.google.gson.Gson().fromJson("{\"SNO\":1,\"LevelName\":\"Level 1\"}", LevelItem.class));
        SaCertificationCompletionView letter = AppDriver.open(SaCertificationCompletionView.class, intent);
        // Without a signature, the next button must stop at a dialog and send nothing.
        AppDriver.click(letter, R.id.next_btn_field);
        assertEquals("Signature error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(standIn.requests().isEmpty());

        letter.onResult(new byte[] {1, 2, 3}); // what the signature pad hands back
        AppDriver.click(letter, R.id.next_btn_field);
        // The mode here is the string ClassCount, unlike the numeric modes elsewhere, and LevelId
        // 1 comes from the SelectedLevel's SNO.
        assertTrue(standIn.requests().get(0).contains("{\"Mode\":\"ClassCount\",\"RoleId\":\"3\",\"LevelId\":1}"));
        Intent status = shadowOf(letter).getNextStartedActivity();
        assertEquals(SaCertificationCompletionStatusView.class.getName(), status.getComponent().getClassName());
        // The totals come from ClassCount per ClassId in the answer: 3 for ClassId 1 becomes the
        // video total and 2 for ClassId 2 the theory total.
        assertEquals(3, status.getIntExtra("TotalVideosClasses", 0));
        assertEquals(2, status.getIntExtra("TotalTheoryClasses", 0));
    }

    @Test
    public void aWatchedVideoClassIsMarkedComplete() throws Exception {
        // Any success payload will do, since the reply's text is not checked.
        standIn.answerStatus("TeacherCertificationProgram", "success", "done");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "ORG1");
        intent.putExtra("SelectedDocument", new com.google.gson.Gson().fromJson(
                "{\"SNO\":5,\"ClassNumber\":2,\"ClassId\":1,\"Status\":0,\"VideoURL\":\"abc\"}", com.britera.sucworld.models.VideoLesson.class));
        intent.putExtra("SelectedLevelID", 1);
        SaCertificationVideoClassesDetailsView player = AppDriver.open(SaCertificationVideoClassesDetailsView.class, intent);
        player.onVideoEnded(); // what the player reports at the end of the video
        AppDriver.settle();
        String post = standIn.requests().get(0);
        // ClassNumber 2 from the lesson is sent as the string "2". PSNO is the lesson's SNO 5, and
        // LevelId comes from the SelectedLevelID extra.
        assertTrue(post, post.contains("\"Mode\":3,\"StaffId\":\"ORG1\",\"ClassNumber\":\"2\"") && post.contains("\"PSNO\":5") && post.contains("\"LevelId\":1"));
        assertEquals("Class Completed Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aLevelWithEveryVideoWatchedIsSentForCertification() throws Exception {
        // One answer serves the completed counts and the pending status ("0": not yet applied).
        standIn.answerStatus("TeacherCertificationProgram", "success",
                "[{\"ClassId\":1,\"StaffCount\":3,\"Status\":\"0\"},{\"ClassId\":2,\"StaffCount\":1}]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "ORG1");
        intent.putExtra("StaffSignature", new byte[] {1, 2, 3});
        intent.putExtra("TotalVideosClasses", 3);
        intent.putExtra("TotalTheoryClasses", 2);
        intent.putExtra("SelectedLevelID", 1);
        // The extras carry the signature and totals, as the completion letter passes them on.
        SaCertificationCompletionStatusView status = AppDriver.open(SaCertificationCompletionStatusView.class, intent);
        // The pending check is the second request on opening, after one earlier request, and it
        // uses the string mode CertificatePending.
        assertTrue(standIn.requests().get(1).contains("\"Mode\":\"CertificatePending\",\"StaffId\":\"ORG1\",\"LevelId\":1"));
        // The completed video count 3 is the StaffCount for ClassId 1 in the answer.
        assertEquals("3", ((android.widget.TextView) status.findViewById(R.id.completed_video_classes_field)).getText().toString());
        AppDriver.click(status, R.id.submit_btn_field);
        String post = standIn.requests().get(standIn.requests().size() - 1);
        // Submitting posts Mode 8 with CertifiationStatus 1 and the level id, and the reply brings
        // up a confirmation dialog.
        assertTrue(post, post.contains("\"Mode\":8,\"CertifiationStatus\":1,\"LevelId\":1"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("We received your request"));
    }
}
