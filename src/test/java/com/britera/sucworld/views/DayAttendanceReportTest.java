/*
 * Follows a school's day attendance report from the date choice to the summary, then to the
 * per-class list and the absentees by name. Two answers are queued first, one for class counts and
 * one for the day's absentees. openDateChoiceAndSubmit opens the date screen for ORG1 and submits
 * its default date. Each later screen is reached through AppDriver.follow. The totals are checked
 * against sums of the queued data, and an empty class list is checked to end in an alert with no
 * new screen opened.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's absentees on a day, in all, per class and by name, as SaManualAttendanceView opens the date choice. */
@RunWith(RobolectricTestRunner.class)
public class DayAttendanceReportTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The date is never changed, so whatever date the screen preselects is submitted.
     */
    private Activity openDateChoiceAndSubmit() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        Activity dates = AppDriver.open(SaAttendanceReportsDateSelectionView.class, intent);
        AppDriver.click(dates, R.id.submit_btn_field);
        return dates;
    }

    /**
     * Casts without a check, so the id must name a TextView on that screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void absenteesAreCountedThenListedForAClass() throws Exception {
        // Two classes with 30 and 20 present counts, which add up to the 50 students expected on
        // the summary.
        standIn.answer("GetClassCountbyOCODE", "{\"GetClassCountbyOCODEResult\":\"[{\\\"ClassId\\\":\\\"7\\\",\\\"ClassName\\\":\\\"VII\\\",\\\"PresentCount\\\":\\\"30\\\"},"
                + "{\\\"ClassId\\\":\\\"8\\\",\\\"ClassName\\\":\\\"VIII\\\",\\\"PresentCount\\\":\\\"20\\\"}]\"}");
        // Three absentees, two in class 7 and one in class 8, so the summary shows 3 absent.
        standIn.answer("GetDayAttendence", "{\"GetDayAttendenceResult\":\"[{\\\"ClassId\\\":7,\\\"AbsentStudents\\\":\\\"Ravi\\\"},"
                + "{\\\"ClassId\\\":7,\\\"AbsentStudents\\\":\\\"Meena\\\"},{\\\"ClassId\\\":8,\\\"AbsentStudents\\\":\\\"Arun\\\"}]\"}");
        openDateChoiceAndSubmit();
        Activity summary = AppDriver.follow();
        assertTrue(summary instanceof SaAttendanceReportsOneView);
        // The day attendance call is the last request made, after the class count call.
        String dayRequest = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(dayRequest, dayRequest.contains("\"DayAttendence\":[{\"OCODE\":\"ORG1\""));
        assertEquals("50", text(summary, R.id.total_students_field));
        assertEquals("3", text(summary, R.id.total_absent_students_field));
        // Present is total minus absent: 50 minus 3 gives 47.
        assertEquals("47", text(summary, R.id.total_present_days_field));

        AppDriver.click(summary, R.id.class_wise_report_btn_field);
        Activity classes = AppDriver.follow();
        ListView rows = classes.findViewById(R.id.list_view);
        // One row per class in the count answer.
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is class VII; clicking its name field opens the names for ClassId 7 only.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.class_name_field).performClick();
        Activity names = AppDriver.follow();
        assertTrue(names instanceof SaAttendanceStudentsWiseReportsView);
        String shown = AppDriver.texts(names).toString();
        // Arun belongs to class 8, so his absence from the list shows the names are filtered by
        // class.
        assertTrue(shown, shown.contains("Ravi") && shown.contains("Meena") && !shown.contains("Arun"));
    }

    @Test
    public void noRegisteredStudentsIsTold() throws Exception {
        // An empty class list stops the flow at the date screen.
        standIn.answer("GetClassCountbyOCODE", "{\"GetClassCountbyOCODEResult\":\"[]\"}");
        Activity dates = openDateChoiceAndSubmit();
        assertEquals("No information available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(dates).getNextStartedActivity());
    }
}
