package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ApiEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin switching the app to a past academic year's records. */
@RunWith(RobolectricTestRunner.class)
public class AcademicYearHistoryTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaHistoryView openAndPickTheYear() throws Exception {
        // The year list the screen loads on opening; each test sets the AcademicYearHistory answer
        // for the switch before calling this.
        standIn.answerStatus("GetAcademicYearHistoryURL", "success", "[{\"AcademicYear\":\"2023-24\"}]");
        SaHistoryView screen = AppDriver.open(SaHistoryView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.settle();
        // getChildAt only returns rows already laid out, so the list answer must have been handled
        // by now.
        View row = ((RecyclerView) screen.findViewById(R.id.history_list_view)).getChildAt(0);
        // The years are written in white (the adapter's highlight), on a list of another colour
        assertNotEquals(((TextView) row).getCurrentTextColor(), ((ColorDrawable) ((View) row.getParent()).getBackground()).getColor());
        // Both events share one down time, as the events of a single tap do.
        long t = SystemClock.uptimeMillis();
        // Sent to the list rather than the row, 1 px inside the row's top-left corner in the
        // list's coordinates, so the list's own touch handling decides what was tapped.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        assertEquals("Do you want to switch to the academic year 2023-24?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The settle after it lets the switch request be answered before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        return screen;
    }

    @Test
    public void theAppSwitchesToTheChosenYearsServer() throws Exception {
        String pastServer = standIn.baseUrl() + "2023-24/";
        standIn.answerStatus("AcademicYearHistory", "success", "[{\"URL\":\"" + pastServer + "\"}]");
        SaHistoryView screen = openAndPickTheYear();

        // Request 0 loads the year list for ORG1; request 1 asks for the chosen year.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"OrganizationCode\":\"ORG1\""));
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"Year\":\"2023-24\""));
        // The endpoint is rebuilt on the returned base: pastServer followed by the operation name.
        assertEquals(pastServer + "GetAcademicYearHistoryURL", ApiEndpoints.getInstance(screen).academicYearHistoryUrl);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aYearWithoutAServerKeepsTheCurrentOne() throws Exception {
        // A fail status gives no URL for the year.
        standIn.answerStatus("AcademicYearHistory", "fail", "No data");
        SaHistoryView screen = openAndPickTheYear();

        assertEquals("Please try after some time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(standIn.baseUrl() + "GetAcademicYearHistoryURL", ApiEndpoints.getInstance(screen).academicYearHistoryUrl);
        assertFalse(screen.isFinishing());
    }
}
