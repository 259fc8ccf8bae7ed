/*
 * Drives the monthly attendance screen against StandIn answers. The open helper starts it with one
 * student's extras, and the submit tap sends a single month request whose body must name the
 * student's id. The followed display must then show the name, the class, the days absent and the
 * percentage, all derived from the answer. A second case answers an empty record list and expects
 * the error alert instead of a display.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** One student's attendance for a chosen month, as SaStudentsListScreenView opens the month choice. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyAttendanceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Builds the extras the screen reads; StudentID S77 is the value the request body must carry
     * as SUCID.
     */
    private SaAttendanceSelectionMonthlyView open() {
        Intent intent = new Intent();
        intent.putExtra("StudentName", "Asha");
        intent.putExtra("ClassName", "VII");
        intent.putExtra("StudentID", "S77");
        intent.putExtra("ClassID", "7");
        intent.putExtra("OrganizationID", "ORG1");
        intent.putExtra("StudentUniqueCode", "U77");
        return AppDriver.open(SaAttendanceSelectionMonthlyView.class, intent);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theMonthsDaysPresentAndAbsentAreShown() throws Exception {
        // The result is a JSON string that holds an array, hence the double escaping; its one
        // record gives 18 of 20 days present.
        standIn.answer("GetAttendenceSUCIDMonth", "{\"GetAttendenceSUCIDMonthResult\":"
                + "\"[{\\\"DaysPresent\\\":\\\"18\\\",\\\"TotalDays\\\":\\\"20\\\",\\\"ClassId\\\":\\\"7\\\"}]\"}");
        SaAttendanceSelectionMonthlyView screen = open();
        AppDriver.click(screen, R.id.submit_btn_field);
        // No month is picked in this test, yet the request carries Month 1. It is the only request
        // before the display opens, so it sits at index 0.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"Attendence\":[{\"SUCID\":\"S77\",\"Month\":\"1\"}]}"));

        Activity display = AppDriver.follow();
        assertEquals("Asha", text(display, R.id.student_name_field));
        assertEquals("VII", text(display, R.id.class_name_field));
        // Days absent is TotalDays minus DaysPresent, 20 - 18 = 2; the percentage is 18 / 20 = 90,
        // shown with two decimals as 90.00%.
        assertEquals("2", text(display, R.id.days_absent_field));
        assertEquals("90.00%", text(display, R.id.attendance_percentage_field));
    }

    @Test
    public void noAttendanceRecordIsReported() throws Exception {
        // An empty array inside the result string counts as no record, so the submit ends in the
        // error alert.
        standIn.answer("GetAttendenceSUCIDMonth", "{\"GetAttendenceSUCIDMonthResult\":\"[]\"}");
        AppDriver.click(open(), R.id.submit_btn_field);
        assertEquals("Webservice error found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
