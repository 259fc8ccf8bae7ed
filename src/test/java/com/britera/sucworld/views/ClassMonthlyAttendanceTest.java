/*
 * Follows the monthly attendance flow, in which SaManualAttendanceView opens
 * SaMonthlyAttendanceView. Its submit checks the month's holidays and then lists the class's
 * students; tapping a student opens their month with the absent days and holidays counted. When
 * the holiday reply is empty, the flow stops with an alert asking for holidays to be set. open
 * passes a null OrganizationDetails extra, so the screens run without the school profile.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A class's students and one student's month of attendance, as SaAttendanceView opens SaManualAttendanceView and it opens SaMonthlyAttendanceView. */
@RunWith(RobolectricTestRunner.class)
public class ClassMonthlyAttendanceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Only calls AppDriver.settle before each test.
     */
    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaMonthlyAttendanceView open() throws Exception {
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        // As SaAttendanceView opens the hub before the school's profile has arrived.
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        // The cast to Serializable picks the Serializable overload of putExtra for the null value,
        // which would otherwise be ambiguous.
        intent.putExtra("OrganizationDetails", (java.io.Serializable) null);
        intent.putExtra("role_id", "3");
        intent.putExtra("UniqueCode", "U1");
        SaManualAttendanceView hub = AppDriver.open(SaManualAttendanceView.class, intent);
        AppDriver.click(hub, com.britera.sucworld.ViewIds.monthlyAttendanceBtnField);
        return (SaMonthlyAttendanceView) AppDriver.follow();
    }

    @Test
    public void aStudentsAbsencesInTheMonthAreCounted() throws Exception {
        // One holiday record and two absent days, 3 and 4, give the expected totals of 1 holiday
        // and 2 absent days on the month screen.
        standIn.answer("GetHolidayByMonth", "{\"GetHolidayByMonthResult\":\"[{\\\"ID\\\":1,\\\"HDay\\\":5}]\"}");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"SNO\":1,\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"}]");
        standIn.answer("GetMonthlyAbsenteesBySCODE", "{\"GetMonthlyAbsenteesBySCODEResult\":\"[{\\\"Id\\\":1,\\\"AbsentDay\\\":3},{\\\"Id\\\":2,\\\"AbsentDay\\\":4}]\"}");
        standIn.answerStatus("GetAttendenceRollno", "success", "");
        AppDriver.click(open(), R.id.submit_btn_field);
        // The request at index 1 must carry the school code under the key OrganisationCode.
        assertTrue(standIn.requests().get(1).contains("\"OrganisationCode\":\"ORG1\""));

        Activity students = AppDriver.follow();
        // The student list request at index 2 is for class 7, the only class in the mapping reply.
        assertTrue(standIn.requests().get(2).contains("\"ClassId\":7"));
        RecyclerView list = students.findViewById(R.id.attendance_list_view);
        // Tapping the first row's text selects student ST1, whose code the month request at index
        // 3 must carry.
        list.getChildAt(0).findViewById(R.id.text_view).performClick();
        Activity month = AppDriver.follow();
        String request = standIn.requests().get(3);
        assertTrue(request, request.contains("\"StudentCode\":\"ST1\""));
        assertEquals("Asha", ((TextView) month.findViewById(R.id.student_name_field)).getText().toString());
        assertEquals("2", ((TextView) month.findViewById(R.id.total_absent_days_field)).getText().toString());
        assertEquals("1", ((TextView) month.findViewById(R.id.total_holidays_field)).getText().toString());
    }

    @Test
    public void aMonthWithoutHolidaysSetIsStopped() throws Exception {
        standIn.answer("GetHolidayByMonth", "{\"GetHolidayByMonthResult\":\"[]\"}");
        AppDriver.click(open(), R.id.submit_btn_field);
        assertEquals("Please Set Holidays for the month first by using Set Holiday's",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
