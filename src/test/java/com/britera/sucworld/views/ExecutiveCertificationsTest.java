/*
 * Tests a sales executive's path through the certification programme, from its first screen to the
 * letter applying for a level, and the alert shown when the server has no record of the executive.
 * The first screen looks up the executive by UniqueCode before anything else. The name in that
 * reply is what the letter shows at the end.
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

/** A sales executive's certification programme: from the Certifications tile to the letter applying for a level. */
@RunWith(RobolectricTestRunner.class)
public class ExecutiveCertificationsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's sales executive menu opens the Certifications tile. */
    private static Intent executiveIntent() {
        // All four extras carry the same code.
        return new Intent().putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01")
                .putExtra("OrganizationID", "EX01").putExtra("OrganizationCode", "EX01");
    }

    @Test
    public void theExecutiveReachesTheLetterApplyingForALevel() throws Exception {
        standIn.answer("GetTeacherDetails", "{\"GetTeacherDetailsResult\":\"[{\\\"Staffid\\\":\\\"EX01\\\",\\\"Name\\\":\\\"Ravi Kumar\\\"}]\"}");
        standIn.answerStatus("TeacherCertificationProgram", "success", "[{\"SNO\":4,\"LevelName\":\"Level One\"}]");
        Activity screen = AppDriver.open(ExecutiveCertificationsView.class, executiveIntent());
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetTeacherDetails/EX01"));
        AppDriver.click(screen, R.id.certification_programme_btn_field);
        Activity levels = AppDriver.follow();
        assertTrue(levels instanceof ExecutiveVideoClassesOneView);

        // The answer is replaced before the row is touched, so the next
        // TeacherCertificationProgram request receives a video row instead of the level row.
        standIn.answerStatus("TeacherCertificationProgram", "success", "[{\"SNO\":1,\"NameOfVideo\":\"Lesson plans\",\"ClassId\":1}]");
        View row = ((RecyclerView) levels.findViewById(R.id.custom_recycler_view)).getChildAt(0);
        // The row is tapped with a down and an up event at a point just inside its top-left
        // corner, dispatched through the parent RecyclerView so the touch is handled as a tap on
        // that row.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
        Activity level = AppDriver.follow();
        assertTrue(level instanceof ExecutiveVideoTheoryClassesView);
        AppDriver.click(level, R.id.apply_for_certification_btn_field);
        Activity letter = AppDriver.follow();

        assertTrue(letter instanceof ExecutiveCertificationCompletionView);
        assertTrue(AppDriver.texts(letter).toString(), AppDriver.texts(letter).contains("Ravi Kumar"));
    }

    @Test
    public void anExecutiveUnknownToTheServerIsTold() throws Exception {
        standIn.answer("GetTeacherDetails", "{\"GetTeacherDetailsResult\":\"[]\"}");
        Activity screen = AppDriver.open(ExecutiveCertificationsView.class, executiveIntent());
        assertEquals(screen.getString(R.string.staff_information_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no staff row, only the details request is sent and the screen stops at the alert.
        assertEquals(1, standIn.requests().size());
    }
}
