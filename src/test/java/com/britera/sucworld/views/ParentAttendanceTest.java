/*
 * Opens the child's monthly attendance from the parent's attendance screen. Submit sends a holiday
 * query for the chosen month and, when holidays come back, starts the monthly view with the child.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A parent opening their child's attendance for a month. */
@RunWith(RobolectricTestRunner.class)
public class ParentAttendanceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theMonthsAttendanceOpensForTheChild() throws Exception {
        // One holiday row is enough for the screen to move on to the monthly view.
        standIn.answer("GetHolidayByMonth", "{\"GetHolidayByMonthResult\":\"[{\\\"ID\\\":1,\\\"HDay\\\":5}]\"}");
        Activity screen = AppDriver.open(PsAttendanceReportsView.class, ParentLogin.intent());
        // The child's name, Asha, must be shown on opening.
        assertTrue(AppDriver.texts(screen).contains("Asha"));
        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(0).replace("\\", "");
        // Only the presence of AttMonth is checked, not which month it names.
        assertTrue(request, request.contains("\"OrganisationCode\":\"ORG1\"") && request.contains("\"AttMonth\":"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaMonthlyAttendanceThreeView.class.getName(), next.getComponent().getClassName());
        // The child passed on is S1.
        assertEquals("S1", ((StudentInfo2) next.getSerializableExtra("SelectedStudent")).getStudentCode());
    }

    @Test
    public void aMonthWithoutAttendanceSaysSo() throws Exception {
        // An empty-string result keeps the parent on this screen and shows the not-yet-updated
        // message.
        standIn.answer("GetHolidayByMonth", "{\"GetHolidayByMonthResult\":\"\"}");
        Activity screen = AppDriver.open(PsAttendanceReportsView.class, ParentLogin.intent());
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.attendance_not_yet_updated_by_organization), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
