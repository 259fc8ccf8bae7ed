/*
 * Checks the electricity report, reached from the officer's home menu by tapping tiles, and the
 * message shown when no counts come back. The home screen is opened with the io scheduler swapped
 * for trampoline so that its menu loads on the test thread, and resetRx undoes the swap after each
 * test. tap sends a touch down and up to a RecyclerView child, then follows to the activity it
 * starts. The report's counts, 30 and 10 out of 100, are then checked as shown figures and
 * percentages.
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

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A district officer reading how many government schools have electricity. */
@RunWith(RobolectricTestRunner.class)
public class SchoolReportsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @After
    public void resetRx() {
        // Clears the scheduler handler so the trampoline swap does not carry into later tests.
        RxJavaPlugins.reset();
    }

    /** A tap on a menu tile, as RecyclerItemClickListener reads it. */
    private static Activity tap(Activity screen, int listId, int position) {
        // The child at the given position is read as laid out, so the tile must already be on
        // screen.
        RecyclerView list = screen.findViewById(listId);
        View tile = list.getChildAt(position);
        // The touch point is five pixels inside the tile's top-left corner, in the list's
        // coordinates.
        float x = tile.getLeft() + 5, y = tile.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // A down event, then an up event 50 ms later at the same point, which a tap listener reads
        // as a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle();
        // Returns the activity that the tap started.
        return AppDriver.follow();
    }

    @Test
    public void aDistrictOfficerOpensAReportFromTheMenu() throws Exception {
        // Two report rows: 30 schools available and 10 not, each out of 100.
        standIn.answerStatus("TsReports", "success", "[{\"ReportType\":\"Available\",\"Count\":30,\"TotalCount\":100},"
                + "{\"ReportType\":\"Not available\",\"Count\":10,\"TotalCount\":100}]");
        // As TSchoolLoginPinView opens the menu for an officer's role.
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "9876543210");
        intent.putExtra("role_id", 1);
        intent.putExtra("DistrictName", "Khammam");
        intent.putExtra("DistrictCode", 4);
        intent.putExtra("IsEditable", false);
        intent.putExtra("Password", "2468");
        // the home screen reads its menu asset on the io scheduler; here on the test's thread
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Activity home = AppDriver.open(TSchoolsHomeView.class, intent);
        assertTrue(AppDriver.texts(home).contains("Reports"));

        // Tile 1 of the menu is expected to open Reports, and tile 0 of the reports list the
        // electricity report.
        Activity reports = tap(home, ViewIds.menuItemsListField, 1);
        assertEquals(TSchoolReportsView.class, reports.getClass());
        Activity electricity = tap(reports, ViewIds.reportsField, 0);
        assertEquals(TSchoolReportsElectricityView.class, electricity.getClass());
        // Index 0 shows that the report's request is the first one sent.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":\"GetElectricity\""));
        List<String> texts = AppDriver.texts(electricity);
        // Worked figures: 30 + 10 = 40 schools answered, and 100 − 40 = 60 have not. Out of 100 in
        // total, that gives 40% and 60%.
        assertTrue(texts.toString(), texts.contains("Electricity Report") && texts.contains("Available(30)")
                && texts.contains("Not available(10)") && texts.contains("100") && texts.contains("60")
                && texts.contains("40% of the schools have given their details and 60% have not yet."));
    }

    /** As TSchoolReportsView opens the report tapped, here the first one (electricity). */
    private void open() {
        Intent intent = new Intent();
        // The first report item, the electricity one, is passed as the ReportsDetails extra.
        intent.putExtra("ReportsDetails", CommonUtils.buildReportItems().get(0));
        intent.putExtra("UniqueCode", "9876543210");
        AppDriver.open(TSchoolReportsElectricityView.class, intent);
    }

    @Test
    public void noCountsAreReportedAsSuch() throws Exception {
        // A fail status with an empty value must bring up the no-information alert.
        standIn.answerStatus("TsReports", "fail", "");
        open();
        assertEquals("No information available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
