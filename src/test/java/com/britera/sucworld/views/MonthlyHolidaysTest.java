/*
 * Exercises the holiday calendar for one month. openMarch answers the month's holiday list and
 * opens the screen, day finds a calendar cell by its number, tap clicks that cell and settles, and
 * alert reads the latest alert's message. One case adds the 10th and checks the create request and
 * its message; the other taps the existing holiday on the 2nd, confirms, and checks the delete
 * request by its ID. In both cases the month's holiday lookup is request 0, so the action under
 * test is request 1.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's holidays of one month, marked on the calendar and removed, as SaSetHolidaysView opens the month. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyHolidaysTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** March 2025, with the 2nd already a holiday. */
    private Activity openMarch() throws Exception {
        // The stored holiday on the 2nd has ID 5, which the delete case expects back in its
        // request.
        standIn.answer("GetHolidayByMonth", "{\"GetHolidayByMonthResult\":\"[{\\\"ID\\\":5,\\\"HDay\\\":2}]\"}");
        // SelectedMonth is zero-based: 2 opens March, and the create request carries HMonth 3.
        Intent intent = new Intent().putExtra("OrganizationID", "ORG1").putExtra("OrganizationCode", "ORG1")
                .putExtra("SelectedMonth", 2).putExtra("SelectedYear", 2025);
        return AppDriver.open(SaHolidaysMonthlyView.class, intent);
    }

    /**
     * Searches the view tree depth-first for an enabled, clickable TextView whose text equals the
     * number. Cells that show the same number but are disabled or have no click listener are
     * passed over, and null means no cell matched.
     */
    private static View day(View view, String number) {
        if (view instanceof TextView && view.isEnabled() && view.hasOnClickListeners() && number.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = day(((ViewGroup) view).getChildAt(i), number);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(Activity screen, String number) {
        // Settles after the click so any dialog or count update is in place before the test reads
        // it.
        day(screen.findViewById(R.id.calendar_view), number).performClick();
        AppDriver.settle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aNewHolidayIsSent() throws Exception {
        standIn.answer("AttendenceMasterSampleA", "{\"AttendenceMasterSampleAResult\":\"success\"}");
        Activity screen = openMarch();
        tap(screen, "10");
        // The 2nd, already loaded, plus the tapped 10th gives a count of 2.
        assertEquals("2", ((TextView) screen.findViewById(R.id.total_holidays_field)).getText().toString());
        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"HDay\":10") && request.contains("\"HMonth\":3") && request.contains("\"HYear\":2025") && request.contains("\"OrganisationCode\":\"ORG1\""));
        assertEquals("Holidays Created Successfully.", alert());
    }

    @Test
    public void anExistingHolidayIsDeleted() throws Exception {
        standIn.answerStatus("DeleteHolidaysbySchoolCode", "success", "deleted");
        Activity screen = openMarch();
        tap(screen, "2");
        // Tapping an existing holiday asks for confirmation; the delete call follows the positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"ID\":5"));
        assertEquals("Holiday Deleted Successfully", alert());
    }
}
