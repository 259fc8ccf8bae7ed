/*
 * One test drives TeacherTimeTableView's class time table path. The class list comes from
 * GetClassNamesbycode; submitting the selection with no choice made asks TimeTable for that class
 * and day; and the periods open in SaTimeTablesListView.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher looking up a class's time table for one weekday. */
@RunWith(RobolectricTestRunner.class)
public class TeacherClassTimeTableTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** ButterKnife's click debouncing is static: a click another test left pending would swallow this one's. */
    @Test
    public void theClassesPeriodsAreListed() throws Exception {
        // The single class's ClassId 6 is what the time table request must carry once submit is
        // pressed without choosing a class.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":6,\"ClassId\":6,\"ClassName\":\"VI A\"}]");
        standIn.answer("TimeTable", "{\"TimeTableResult\":\"[{\\\"Id\\\":3,\\\"ClassName\\\":\\\"VI A\\\",\\\"SubjectName\\\":\\\"Science\\\",\\\"StartTime\\\":\\\"06/01/2020 09:00:00\\\",\\\"EndTime\\\":\\\"06/01/2020 09:45:00\\\"}]\"}");
        Activity menu = AppDriver.open(TeacherTimeTableView.class, TeacherCertificationsTest.teacherIntent());
        AppDriver.click(menu, R.id.organization_time_table_btn_field);
        Activity selection = AppDriver.follow();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SCHOOLCode\":\"ORG1\""));
        AppDriver.click(selection, R.id.submit_btn_field);
        // Request 0 was the class list, so request 1 is the time table request; Sunday is the day
        // sent when no day was picked.
        String request = standIn.requests().get(1).replace("\\", "");
        assertTrue(request, request.contains("\"Mode\":10") && request.contains("\"ClassId\":6") && request.contains("\"Day\":\"Sunday\""));
        Activity list = AppDriver.follow();
        assertTrue(list instanceof SaTimeTablesListView);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).toString().contains("Science"));
    }
}
