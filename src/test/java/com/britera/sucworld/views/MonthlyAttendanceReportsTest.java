/*
 * Tests the attendance selection screen's three paths: a class picked from its dialog, a submit
 * with no class picked, and a typed student code. open() registers the class answer and launches
 * with role 3. Request 0 sends SA1 as SCHOOLCode, not the OrganizationCode ORG1. Both class paths
 * send a student fetch and start the student list screen. The code path starts the monthly screen
 * directly and sends no further request.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Choosing whose monthly attendance to see, by class or by student code, from the school admin's menu tile. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyAttendanceReportsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open() throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "SA1");
        intent.putExtra("UniqueCode", "SA1");
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        return AppDriver.open(SaAttendanceSelectionReportsView.class, intent);
    }

    @Test
    public void aChosenClassListsItsStudentsForTheMonthlyReport() throws Exception {
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentCode\":\"ST1\",\"StudentName\":\"Ravi\"}]");
        Activity choice = open();
        // SA1 is both the OrganizationID and the UniqueCode, so either could be its source.
        assertTrue(standIn.requests().get(0).contains("{\"SUCCODESenapathi\":[{\"SCHOOLCode\":\"SA1\"}]}"));
        // The class field opens a dialog list, and item 0 is the only class, VII.
        AppDriver.click(choice, R.id.select_class_spinner_field);
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view);
        classes.performItemClick(null, 0, 0);
        AppDriver.click(choice, R.id.submit_btn_field);
        // The chosen ClassId 7 is sent next to SCHOOLCode.
        assertTrue(standIn.requests().get(1).contains("{\"StuOC\":[{\"SCHOOLCode\":\"SA1\",\"ClassId\":7}]}"));
        Intent students = shadowOf(choice).getNextStartedActivity();
        assertEquals(SaStudentsListScreenView.class.getName(), students.getComponent().getClassName());
        // TargetScreenValue 1 and the class name are passed on to the student list.
        assertEquals(1, students.getIntExtra("TargetScreenValue", 0));
        assertEquals("VII", students.getStringExtra("ClassName"));
    }

    @Test
    public void aSubmitWithoutAChosenClassListsTheStudentsTheServerGives() throws Exception {
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentCode\":\"ST1\",\"StudentName\":\"Ravi\"}]");
        Activity choice = open();
        // No class is picked, yet submit still opens the student list.
        AppDriver.click(choice, R.id.submit_btn_field);
        Intent students = shadowOf(choice).getNextStartedActivity();
        assertEquals(SaStudentsListScreenView.class.getName(), students.getComponent().getClassName());
    }

    @Test
    public void aTypedStudentCodeOpensThatStudentsMonth() throws Exception {
        Activity choice = open();
        // The spaces around ST9 are trimmed before it is passed as StudentID.
        AppDriver.type(choice, R.id.student_unique_code_field, " ST9 ");
        AppDriver.click(choice, R.id.submit_btn_field);
        Intent month = shadowOf(choice).getNextStartedActivity();
        assertEquals(SaAttendanceSelectionMonthlyView.class.getName(), month.getComponent().getClassName());
        assertEquals("ST9", month.getStringExtra("StudentID"));
        // Only the class fetch was sent, because a typed code skips the student fetch.
        assertEquals(1, standIn.requests().size());
    }
}
