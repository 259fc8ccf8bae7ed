/*
 * Robolectric tests drive TeacherCertificationsView with the extras from teacherIntent. Before
 * each screen opens, the test sets on standIn the answer that each named service call will get,
 * then checks the requests standIn recorded and what the screens show. One test follows a chosen
 * level to the classes screen and checks that the level's SNO travels in the class request. The
 * other checks the alert shown when the teacher lookup returns an empty list. Other teacher tests
 * in this package reuse teacherIntent.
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
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A teacher choosing a certification level and opening its classes. */
@RunWith(RobolectricTestRunner.class)
public class TeacherCertificationsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** ButterKnife's click debouncing is static: a click another test left pending would swallow this one's. */
    /** As HomeScreenView's teacher opener (openOrganizationScreen) puts the extras. */
    static Intent teacherIntent() {
        // UniqueCode and ExecutiveID are both T1, so the teacher lookup's path ends in T1
        // whichever of the two the screen reads.
        return new Intent().putExtra("OrganizationID", "ORG1").putExtra("UniqueCode", "T1").putExtra("ExecutiveID", "T1")
                .putExtra("OrganizationCode", "ORG1").putExtra("OrganizationName", "Model School").putExtra("role_id", "14");
    }

    @Test
    public void aChosenLevelOpensItsClasses() throws Exception {
        // The result value is itself a JSON string holding an array, which is why the inner quotes
        // are escaped twice.
        standIn.answer("GetTeacherDetails", "{\"GetTeacherDetailsResult\":\"[{\\\"Staffid\\\":\\\"T1\\\",\\\"Name\\\":\\\"Meena\\\"}]\"}");
        standIn.answerStatus("TeacherCertificationProgram", "success", "[{\"SNO\":4,\"LevelName\":\"Level One\"}]");
        Activity screen = AppDriver.open(TeacherCertificationsView.class, teacherIntent());
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetTeacherDetails/T1"));
        AppDriver.click(screen, R.id.certification_programme_btn_field);
        Activity levels = AppDriver.follow();
        assertTrue(AppDriver.texts(levels).toString(), AppDriver.texts(levels).contains("Level One"));

        // This is set before the tap, so the class request made by tapping the level gets this
        // one-entry list.
        standIn.answerStatus("TeacherCertificationProgram", "success", "[{\"SNO\":1,\"NameOfVideo\":\"Lesson plans\",\"PDFType\":\"Video\"}]");
        View row = ((RecyclerView) levels.findViewById(R.id.custom_recycler_view)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // DOWN then UP, both at time t, go to the row's parent, the RecyclerView, at a point one
        // pixel inside the first row's corner; together they tap that row.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
        // The backslashes left by the nested JSON are stripped so the checks can match plain
        // quotes; LevelId 4 is the SNO of the level answered above.
        String request = standIn.requests().get(standIn.requests().size() - 1).replace("\\", "");
        assertTrue(request, request.contains("\"Mode\":12") && request.contains("\"LevelId\":4"));
        Activity classes = AppDriver.follow();
        assertTrue(classes instanceof TeacherVideoTheoryClassesView);
        assertEquals(1, ((java.util.List<?>) classes.getIntent().getSerializableExtra("VideoOrTheoryDocsList")).size());
    }

    @Test
    public void aTeacherUnknownToTheServerIsTold() throws Exception {
        standIn.answer("GetTeacherDetails", "{\"GetTeacherDetailsResult\":\"[]\"}");
        Activity screen = AppDriver.open(TeacherCertificationsView.class, teacherIntent());
        assertEquals(screen.getString(R.string.staff_information_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
