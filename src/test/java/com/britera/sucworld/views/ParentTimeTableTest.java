/*
 * Tests the parent time table lookup. Opening ParentTimeTableView fetches the child's class id.
 * Submitting the day form then sends a TimeTable request carrying that id. The reply decides
 * whether the list screen opens or an alert says no table exists. submitDay registers the class id
 * reply and performs the open and submit that both tests share.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A parent reading their child's class time table for a weekday. */
@RunWith(RobolectricTestRunner.class)
public class ParentTimeTableTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** ButterKnife's click debouncing is static: a click another test left pending would swallow this one's. */
    private Activity submitDay() throws Exception {
        // The ClassId returned here is the value the later TimeTable request must carry.
        standIn.answerStatus("GetOcodeByStuCode", "success", "[{\"ClassId\":5}]");
        Activity screen = AppDriver.open(ParentTimeTableView.class, ParentLogin.intent());
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    @Test
    public void theClassesPeriodsAreListed() throws Exception {
        standIn.answer("TimeTable", "{\"TimeTableResult\":\"[{\\\"Id\\\":3,\\\"ClassName\\\":\\\"VII\\\",\\\"SubjectName\\\":\\\"Maths\\\",\\\"StartTime\\\":\\\"06/01/2020 09:00:00\\\",\\\"EndTime\\\":\\\"06/01/2020 09:45:00\\\"}]\"}");
        submitDay();
        // Index 1 is used because the class id lookup is request 0. Backslashes are stripped since
        // the body's quotes are recorded escaped.
        String request = standIn.requests().get(1).replace("\\", "");
        // Sunday is what the form submits when the day is left at its initial choice.
        assertTrue(request, request.contains("\"Mode\":10") && request.contains("\"ClassId\":5") && request.contains("\"Day\":\"Sunday\""));
        Activity list = AppDriver.follow();
        assertTrue(list instanceof SaTimeTablesListView);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).toString().contains("Maths"));
    }

    @Test
    public void noTimeTableSaysSo() throws Exception {
        standIn.answer("TimeTable", "{\"TimeTableResult\":\"\"}");
        submitDay();
        // An empty TimeTableResult string yields this alert, checked without following to another
        // screen.
        assertEquals("Time Tables are not yet created.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
