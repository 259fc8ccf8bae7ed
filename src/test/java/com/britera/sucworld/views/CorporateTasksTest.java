/*
 * A test that walks three admin screens, from the department list to one department's tasks to one
 * task's status. It taps the first row at each step and checks the CorporateTaskManagement request
 * each screen sends. The tap helper raises the touch events on the list.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** An admin opens a department's tasks and a task's status updates, as the Administration menu opens AdminCorporateTaskManagementView. */
@RunWith(RobolectricTestRunner.class)
public class CorporateTasksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aDepartmentsTasksAreListed() throws Exception {
        // One answer serves both lists: the departments (Mode 0) and the chosen department's tasks (Mode 1).
        standIn.answerStatus("CorporateTaskManagement", "success",
                "[{\"DepId\":4,\"DeptName\":\"Sales\",\"TaskId\":9,\"TaskName\":\"Quarterly targets\",\"Comments\":\"Half done\",\"CreatedOn\":\"/Date(1700000000000)/\"}]");
        // The admin screen is opened with AdminID, UniqueCode and ExecutiveID extras.
        Activity screen = AppDriver.open(AdminCorporateTaskManagementView.class,
                new Intent().putExtra("AdminID", "U1").putExtra("UniqueCode", "AD01").putExtra("ExecutiveID", "AD01"));
        // The department list is asked for with Mode 0 and nothing else.
        assertTrue(standIn.requests().get(0).contains("{\"CorporateTaskManagement\":[{\"Mode\":0}]}"));
        assertTrue(AppDriver.texts(screen).contains("Sales"));

        // Tapping the first department opens that department's task list.
        tap(screen.findViewById(R.id.recycler_view));
        Activity tasks = AppDriver.follow();
        assertTrue(tasks instanceof AdminCorporateTaskManagementOneView);
        // The department's DepId 4, from the tapped row, goes with Mode 1.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("{\"CorporateTaskManagement\":[{\"Mode\":1,\"DepId\":4}]}"));
        // The single record gives exactly one task item.
        assertEquals(1, ((RecyclerView) tasks.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(AppDriver.texts(tasks).contains("Quarterly targets"));

        // Tapping the first task opens its status screen.
        tap(tasks.findViewById(R.id.recycler_view));
        Activity status = AppDriver.follow();
        assertTrue(status instanceof AdminCorporateTaskManagementTwoView);
        // The status request uses Mode 5 and the tapped task's TaskId 9.
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).contains("\"Mode\":5") && standIn.requests().get(2).contains("\"TaskId\":9"));
        // The task's Comments from the same record show as its status.
        assertTrue(AppDriver.texts(status).contains("Half done"));
    }

    /**
     * Presses the list's first laid-out row with a down event at now and an up event 50 ms later,
     * both 5 px inside the row's top-left corner; the list must already have a child at index 0.
     */
    private static void tap(RecyclerView list) {
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
    }
}
