/*
 * Lists a school's petty cash expenditure items and deletes one. Both are PettyCashManagement
 * requests that differ by their Mode value. A RecyclerView has no item click of its own, so tap
 * hits a row with a real down and up touch pair. The test then presses the delete button in the
 * row's dialog and confirms in the alert that follows.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;

/** A school's petty cash expenditure items, listed and one deleted, as SaPettyCashView opens them. */
@RunWith(RobolectricTestRunner.class)
public class ExpenditureItemsTest {

    /**
     * Fresh for each test, so the listing is request 0 and the delete is request 1.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** A finger's tap on a row, as RecyclerItemClickListener reads it. */
    static void tap(RecyclerView list, int position) {
        // The list is measured and laid out to a fixed 480 by 800 first. Without a layout, the
        // layout manager has no child views and findViewByPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Five pixels inside the row's top-left corner, so the touch falls inside that row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which reads as a plain tap
        // and not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle();
    }

    @Test
    public void anItemIsListedAndDeleted() throws Exception {
        // One item, id 4, category Stationery.
        standIn.answerStatus("PettyCashManagement", "success", "[{\"id\":4,\"Category\":\"Stationery\"}]");
        Activity screen = AppDriver.open(SaExpenditureItemsListView.class, new Intent().putExtra("ExecutiveID", "ORG1"));
        String request = standIn.requests().get(0);
        // The listing sends Mode 13 with the ExecutiveID extra as UCODE.
        assertTrue(request, request.contains("\"Mode\":13") && request.contains("\"UCODE\":\"ORG1\""));
        RecyclerView list = screen.findViewById(R.id.expenditure_items_list_view);
        tap(list, 0);
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Stationery"));

        // The tapped row's dialog offers btn_two, which asks for confirmation in an alert. Its
        // positive button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_two_field).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        request = standIn.requests().get(1);
        // Mode 15 with ID 4, the id of the listed row.
        assertTrue(request, request.contains("\"Mode\":15") && request.contains("\"ID\":4"));
    }
}
