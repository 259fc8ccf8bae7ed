/*
 * Opens the staff menu, follows it to the monthly-details screen and presses Submit with canned
 * teacher and holiday answers. The screen then either opens a details screen with counted holidays
 * and absences or asks for holidays first. submitMonth registers its answers before opening the
 * screens and checks that Submit's request carries the organization code. A test that expects the
 * details screen registers the attendance answer before calling submitMonth.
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

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A staff member's attendance for a month: holidays and absences counted from the staff menu. */
@RunWith(RobolectricTestRunner.class)
public class StaffMonthlyAttendanceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** The staff menu as the home screen opens it, then its monthly details, then the month's holidays asked for. */
    private Activity submitMonth(String holidays) throws Exception {
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":" + JSONObject.quote("[{\"Name\":\"Lakshmi\",\"UCODE\":\"ST1\"}]") + "}");
        // The holiday array is quoted into the result field, so the same helper serves both the
        // populated and the empty case.
        standIn.answer("GetHolidayByMonth", "{\"GetHolidayByMonthResult\":" + JSONObject.quote(holidays) + "}");
        Activity staff = AppDriver.open(SaStaffView.class,
                new Intent().putExtra("OrganizationCode", "ORG1").putExtra("UniqueCode", "U1").putExtra("role_id", "3"));
        AppDriver.click(staff, R.id.staff_monthly_details_btn_field);
        Activity month = AppDriver.follow();
        AppDriver.click(month, R.id.submit_btn_field);
        // Request 1 is sent by Submit, after the menu's teacher-list request, and must carry the
        // organization code.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"OrganisationCode\":\"ORG1\""));
        return month;
    }

    @Test
    public void theMonthsHolidaysAndAbsencesAreCounted() throws Exception {
        // A single absence row must yield an absent count of 1; the AbsentDay value of 3 is not
        // the count.
        standIn.answer("GetAttendenceStaffIDMonth", "{\"GetAttendenceStaffIDMonthResult\":" + JSONObject.quote("[{\"AbsentDay\":3,\"Id\":9}]") + "}");
        // There are three entries but only two distinct days, 5 and 12, so the holiday count shown
        // must be 2 rather than 3.
        submitMonth("[{\"HDay\":5},{\"HDay\":5},{\"HDay\":12}]");
        Activity details = AppDriver.follow();

        // Request 2 follows the holiday answer and asks for the listed teacher's attendance under
        // StaffCode ST1.
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).contains("\"StaffCode\":\"ST1\""));
        assertEquals("Lakshmi", text(details, R.id.staff_name_field));
        assertEquals("2", text(details, R.id.total_holidays_field));
        assertEquals("1", text(details, R.id.total_absent_days_field));
    }

    @Test
    public void aMonthWithoutHolidaysAsksForThemFirst() throws Exception {
        // An empty holiday list stops the flow at an alert, so no details screen is followed here.
        submitMonth("[]");
        assertEquals("Please Set Holidays for the month first by using Set Holiday's",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
