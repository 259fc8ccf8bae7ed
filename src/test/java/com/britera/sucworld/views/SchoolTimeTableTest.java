/*
 * Robolectric tests of the school admin's time table path. The menu's view button first asks
 * GetClassNamesbycode. With one class returned, the selection screen submits a TimeTable request
 * for that class and then opens SaTimeTablesListView with the returned periods. With a failed
 * class lookup, an alert is shown instead.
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin viewing a class's time table for a day. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTimeTableTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As the home screen's school-admin menu opens it. */
    private Activity openMenu() {
        // Both extras carry the same code, because the time table menu needs both the organization
        // code and the organization ID.
        return AppDriver.open(SaTimeTableView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "ORG1"));
    }

    @Test
    public void aClassesPeriodsForADayAreListed() throws Exception {
        // The single class, Id 8, is the one the submit later sends as ClassId.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":8,\"ClassName\":\"VIII A\"}]");
        // The TimeTable reply holds its rows as an escaped JSON string inside TimeTableResult, so
        // the whole body is given raw through answer rather than built by answerStatus.
        standIn.answer("TimeTable", "{\"TimeTableResult\":\"[{\\\"Id\\\":3,\\\"ClassName\\\":\\\"VIII A\\\",\\\"SubjectName\\\":\\\"Science\\\",\\\"StartTime\\\":\\\"06/01/2020 09:00:00\\\",\\\"EndTime\\\":\\\"06/01/2020 09:45:00\\\"}]\"}");
        AppDriver.click(openMenu(), R.id.view_time_table_field);
        Activity select = AppDriver.follow();
        // Submitting with the default selection picks the only class listed.
        AppDriver.click(select, R.id.submit_btn_field);

        // Request 0 is the class lookup; backslashes are stripped because the TimeTable body
        // carries its fields with escaped quotes.
        String request = standIn.requests().get(1).replace("\\", "");
        assertTrue(request, request.contains("\"Mode\":10") && request.contains("\"ClassId\":8"));
        Activity list = AppDriver.follow();
        assertTrue(list instanceof SaTimeTablesListView);
        // The Science period from the canned row must appear among the list screen's texts.
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).toString().contains("Science"));
    }

    @Test
    public void noClassesOpensNothing() throws Exception {
        // A fail status for the class lookup should give the "No classes found" alert rather than
        // a selection screen.
        standIn.answerStatus("GetClassNamesbycode", "fail", "");
        AppDriver.click(openMenu(), R.id.view_time_table_field);
        assertEquals("No classes found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
