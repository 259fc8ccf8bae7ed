/*
 * Checks the live class settings that open from SaLiveClassesOneView: the meeting list is fetched,
 * shown, and one link is deleted by a long press. A second test checks that a school with no
 * mapped classes never opens the settings. Each test registers the StaffClassMapping answer first,
 * because the first screen requests its classes as it opens. The request indexes follow call
 * order: 0 is the class mapping, 1 is the meeting list, and 2 is the delete.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's live class meeting links, listed and one removed, from the home menu's "Live Classes" settings. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassLinksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The one-class mapping reply is registered before the screen opens, since the screen reads
     * its classes on start; the extras match what the home menu passes.
     */
    private Activity openLiveClasses() throws Exception {
        standIn.answerStatus("StaffClassMapping", "success", "[{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\"}]");
        Intent menu = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "A1").putExtra("UniqueCode", "A1")
                .putExtra("OrganizationName", "Model School").putExtra("role_id", "3");
        return AppDriver.open(SaLiveClassesOneView.class, menu);
    }

    @Test
    public void aMeetingLinkIsListedAndDeletedByALongPress() throws Exception {
        // The single meeting has ID 21, and the delete request must send that ID back.
        standIn.answerStatus("ZoomLoginNew", "success", "[{\"ID\":21,\"ClassName\":\"VII\",\"ClassId\":7,\"MeetingUrl\":\"https://meet.example/vii\"}]");
        AppDriver.click(openLiveClasses(), ViewIds.settingsBtnField);
        // follow() returns the activity that the settings click started.
        Activity settings = AppDriver.follow();
        // Index 1 is used because index 0 is the class mapping fetch made when the first screen
        // opened.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("GetZoomLoginNew") && request.contains("\"TeacherID\":\"A1\""));
        RecyclerView list = settings.findViewById(ViewIds.meetingsListField);
        // A RecyclerView creates no row views until it is measured and laid out; an exact 480 by
        // 800 pass gives the first row a view, so getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(AppDriver.texts(settings).toString(), AppDriver.texts(settings).toString().contains("VII"));

        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, with no up; waiting a second past the long-press timeout
        // makes the row's long click show the delete confirmation.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        AppDriver.wait(Duration.ofSeconds(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Index 2 is the third call, after the class mapping and the meeting list.
        request = standIn.requests().get(2);
        assertTrue(request, request.contains("DeleteZoomLoginNew") && request.contains("\"ID\":21"));
        assertEquals(settings.getString(com.britera.sucworld.R.string.meeting_link_deleted_successfully), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noClassesOpensNoSettings() throws Exception {
        // An empty class array is the case where the settings button must not lead anywhere.
        standIn.answerStatus("StaffClassMapping", "success", "[]");
        Intent menu = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("UniqueCode", "A1").putExtra("role_id", "3");
        Activity screen = AppDriver.open(SaLiveClassesOneView.class, menu);
        AppDriver.click(screen, ViewIds.settingsBtnField);
        // A null from follow() means the click started no activity.
        assertEquals(null, AppDriver.follow());
    }
}
