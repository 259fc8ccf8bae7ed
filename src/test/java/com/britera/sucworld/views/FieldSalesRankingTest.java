/*
 * Opens the ranking screen for executive FS7 and checks both outcomes of its one report request. A
 * success answer with two executives fills the RecyclerView, and a fail answer raises an alert
 * instead. Each test sets the TSCHECK answer before opening the screen, because the request is
 * sent as the screen starts.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The field executives' performance ranking, as the field sales menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class FieldSalesRankingTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private FsPerformanceRankingView open() {
        return AppDriver.open(FsPerformanceRankingView.class, new Intent().putExtra("ExecutiveID", "FS7").putExtra("UniqueCode", "FS7"));
    }

    @Test
    public void theExecutivesAreRanked() throws Exception {
        standIn.answerStatus("TSCHECK", "success", "[{\"ExecutiveName\":\"Ravi\"},{\"ExecutiveName\":\"Sita\"}]");
        FsPerformanceRankingView screen = open();
        // The first request carries the report query, with Mode sent as an empty string.
        assertTrue(standIn.requests().get(0).contains("{\"GetFEReports\":[{\"Mode\":\"\"}]}"));
        RecyclerView list = screen.findViewById(ViewIds.executivesListField);
        // Measuring and laying out the list makes it bind its rows, so the second name, Sita, is
        // on screen to be found.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(screen).contains("Sita"));
    }

    @Test
    public void aFailureTellsThatNoExecutivesWereFound() throws Exception {
        // With a fail status and the body none, nothing is listed and the alert shows
        // no_executives_found.
        standIn.answerStatus("TSCHECK", "fail", "none");
        FsPerformanceRankingView screen = open();
        assertEquals(screen.getString(R.string.no_executives_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
