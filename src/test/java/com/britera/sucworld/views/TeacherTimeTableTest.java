/*
 * Tests take TeacherTimeTableView's own time table path through submitDay and check the TimeTable
 * request and its outcome: the periods listed in SaTimeTablesListView, or an alert when the result
 * is empty.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** A teacher looking up their own time table for one weekday. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTimeTableTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** From the menu's time table screen (extras as HomeScreenView puts them), "my time table", then submit. */
    private Activity submitDay() {
        // Only UniqueCode and OrganizationCode are given; the StaffId the request carries is this
        // UniqueCode.
        Activity menu = AppDriver.open(TeacherTimeTableView.class, new Intent().putExtra("UniqueCode", "T1").putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(menu, R.id.my_time_table_btn_field);
        Activity days = AppDriver.follow();
        // No day is picked, so the days screen submits its starting day, which the first test
        // shows is Sunday.
        AppDriver.click(days, R.id.submit_btn_field);
        AppDriver.settle();
        return days;
    }

    @Test
    public void theDaysPeriodsAreListed() throws Exception {
        standIn.answer("TimeTable", "{\"TimeTableResult\":\"[{\\\"Id\\\":3,\\\"ClassName\\\":\\\"VI A\\\",\\\"SubjectName\\\":\\\"Maths\\\",\\\"StartTime\\\":\\\"06/01/2020 09:00:00\\\",\\\"EndTime\\\":\\\"06/01/2020 09:45:00\\\"}]\"}");
        submitDay();
        // This path makes no class lookup first, so the time table request is request 0; it
        // carries Mode 14 and the staff id instead of a class id.
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"Mode\":14") && request.contains("\"StaffId\":\"T1\"") && request.contains("\"Day\":\"Sunday\""));
        Activity list = AppDriver.follow();
        assertTrue(list instanceof SaTimeTablesListView);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).toString().contains("Maths"));
    }

    @Test
    public void noTimeTableSaysSo() throws Exception {
        // An empty string in place of the array ends in the not-yet-created alert rather than an
        // empty list.
        standIn.answer("TimeTable", "{\"TimeTableResult\":\"\"}");
        submitDay();
        assertEquals("Time Tables are not yet created.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
