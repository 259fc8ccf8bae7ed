/*
 * Opens the staff menu with a two-teacher list, moves to its attendance screen, and checks the
 * submit path. With select-all, one attendance request names both teachers. With nobody selected,
 * submitting only raises an alert and sends nothing. Each test registers the attendance answer
 * before calling openAttendance, and the answer's result, success or fail, decides which alert
 * appears last. alert reads the message of the most recent alert dialog.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin marking today's attendance for the school's staff. */
@RunWith(RobolectricTestRunner.class)
public class StaffAttendanceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** The staff menu as the home screen opens it, then its attendance button. */
    private Activity openAttendance() throws Exception {
        // Each teacher's UCODE, ST1 and ST2, is what the attendance submission must carry once
        // both teachers are selected.
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":" + JSONObject.quote(
                "[{\"SNO\":1,\"Name\":\"Lakshmi\",\"UCODE\":\"ST1\"},{\"SNO\":2,\"Name\":\"Ramesh\",\"UCODE\":\"ST2\"}]") + "}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "U1");
        intent.putExtra("role_id", "3");
        Activity staff = AppDriver.open(SaStaffView.class, intent);
        // settle lets the menu finish its teacher-list work before the attendance button is
        // pressed.
        AppDriver.settle();
        AppDriver.click(staff, R.id.staff_attendance_btn_field);
        return AppDriver.follow();
    }

    /** Butterknife's debounced clicks share one static switch; a click left pending by an earlier test keeps it off. */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theWholeStaffIsMarkedPresent() throws Exception {
        standIn.answer("AttendenceSenapathiT", "{\"AttendenceSenapathiTResult\":\"success\"}");
        Activity attendance = openAttendance();
        // Both names from the answer must be on screen before anything is selected, which shows
        // the list was loaded from the teacher-list answer.
        assertTrue(AppDriver.texts(attendance).containsAll(java.util.Arrays.asList("Lakshmi", "Ramesh")));
        AppDriver.click(attendance, R.id.select_all_checkbox_field);
        AppDriver.click(attendance, R.id.submit_btn_field);
        AppDriver.settle();

        String request = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(request, request.contains("ST1") && request.contains("ST2") && request.contains("ORG1"));
        assertEquals("Staff Attendance Submitted Successfully", alert());
    }

    @Test
    public void nobodySelectedOrARefusalIsSaid() throws Exception {
        standIn.answer("AttendenceSenapathiT", "{\"AttendenceSenapathiTResult\":\"fail\"}");
        Activity attendance = openAttendance();
        AppDriver.click(attendance, R.id.submit_btn_field);
        assertEquals("Please select atleast one staff", alert());
        // The count is taken after the refused submit, so the later check proves that the second
        // submit sent exactly one request.
        int sent = standIn.requests().size();

        AppDriver.click(attendance, R.id.select_all_checkbox_field);
        AppDriver.click(attendance, R.id.submit_btn_field);
        AppDriver.settle();
        // sent + 1 means the select-all submit added a single request. The fail result in its
        // answer then produces the retry alert rather than the success message.
        assertEquals(sent + 1, standIn.requests().size());
        assertEquals("Please try after some time", alert());
    }
}
