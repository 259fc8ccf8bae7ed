/*
 * Checks the ranking screen that shows where a sales executive stands among the others. The screen
 * opens for EX01 and posts a DSR request in mode 2. The test expects office rows to be left out
 * and the rest ordered by student count. A failed answer shows a message, and confirming it closes
 * the screen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Where a sales executive stands: the executives ranked by the students they registered. */
@RunWith(RobolectricTestRunner.class)
public class SalesWhereAmITest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SalesExeWhereAmView open() {
        return AppDriver.open(SalesExeWhereAmView.class, new Intent().putExtra("ExecutiveID", "EX01"));
    }

    @Test
    public void executivesAreRankedWithoutTheOfficeCodes() throws Exception {
        // Three rows: the one with ExecutiveCode 2020 is expected to be dropped, and the other two
        // to be ordered by StudentCount descending. That puts Meena (300) above Ravi (100), even
        // though Ravi comes first in the answer.
        standIn.answerStatus("DSR", "success", "[{\"ExecutiveCode\":\"2020\",\"Name\":\"Office\",\"StudentCount\":900,\"P1\":9},"
                + "{\"ExecutiveCode\":\"EX01\",\"Name\":\"Ravi\",\"StudentCount\":100,\"P1\":1},"
                + "{\"ExecutiveCode\":\"EX02\",\"Name\":\"Meena\",\"StudentCount\":300,\"P1\":2}]");
        SalesExeWhereAmView screen = open();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":2"));
        // Two adapter items means exactly the office row was removed from the three.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        List<String> texts = AppDriver.texts(screen);
        assertFalse(texts.contains("Office"));
        // Compares positions in the on-screen texts, so the order is checked as displayed, not
        // just as held in the adapter.
        assertTrue(texts.toString(), texts.indexOf("Meena") < texts.indexOf("Ravi"));
    }

    @Test
    public void noExecutivesClosesTheScreen() throws Exception {
        standIn.answerStatus("DSR", "fail", "none");
        SalesExeWhereAmView screen = open();
        assertEquals("No information available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button of the "No information available" dialog should close the screen.
        // settle lets the click's work run before isFinishing is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());
    }
}
