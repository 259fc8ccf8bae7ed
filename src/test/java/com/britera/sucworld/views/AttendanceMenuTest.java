/*
 * Opens the attendance menu with the school details ready, then follows each of its buttons:
 * manual attendance, smart attendance (after an activation check), the automatic screen's reports,
 * and the day report. Started screens are read from Robolectric's queue of started intents, one
 * per click, so each click is checked before the next.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The school admin's Attendance tile: manual, smart (only where activated) and automatic attendance. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceMenuTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaAttendanceView open() throws Exception {
        // Every menu test needs this reply; the manual screen's OrganizationDetails extra is
        // checked to be present.
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "SA1");
        intent.putExtra("UniqueCode", "SA1");
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        return AppDriver.open(SaAttendanceView.class, intent);
    }

    @Test
    public void eachKindOfAttendanceOpensWithTheSchool() throws Exception {
        standIn.answerStatus("SmartAttendenceActivity", "success", "active");
        SaAttendanceView menu = open();
        // The menu's first request sends the school code under SUCCODESenapathi.
        assertTrue(standIn.requests().get(0).contains("{\"SUCCODESenapathi\":[{\"SCHOOLCode\":\"ORG1\"}]}"));

        AppDriver.click(menu, R.id.manual_attendance_btn_field);
        // getNextStartedActivity removes the intent it returns, so the next call sees only later
        // starts.
        Intent manual = shadowOf(menu).getNextStartedActivity();
        assertEquals(SaManualAttendanceView.class.getName(), manual.getComponent().getClassName());
        assertTrue(manual.getSerializableExtra("OrganizationDetails") != null);

        AppDriver.click(menu, R.id.smart_attendance_btn_field);
        // The smart click sends the second request, an activation check with Mode 2 and status 1,
        // and opens the first smart attendance screen on a success reply.
        assertTrue(standIn.requests().get(1).contains("{\"SmartAttendenceActivity\":[{\"Mode\":2,\"status\":1,\"OrganisationCode\":\"ORG1\"}]}"));
        assertEquals(SaSmartAttendanceOneView.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        AppDriver.click(menu, R.id.auto_attendance_btn_field);
        Activity auto = AppDriver.follow();
        AppDriver.click(auto, ViewIds.reportsBtnField);
        Intent reports = shadowOf(auto).getNextStartedActivity();
        assertEquals(SaSmartAttendanceReportsDateSelectionView.class.getName(), reports.getComponent().getClassName());
        // The automatic screen's reports button passes category 2 and the school code on.
        assertEquals(2, reports.getIntExtra("CategoryID", 0));
        assertEquals("ORG1", reports.getStringExtra("OrganizationCode"));
    }

    @Test
    public void reportsOpenTheDayReportForTheSchool() throws Exception {
        SaAttendanceView menu = open();
        AppDriver.click(menu, R.id.reports_btn_field);
        Activity dates = AppDriver.follow();
        assertTrue(dates instanceof SaAttendanceReportsDateSelectionView);
        AppDriver.click(dates, R.id.submit_btn_field);
        String request = standIn.requests().get(standIn.requests().size() - 1);
        // The space after the path makes the match end exactly at GetClassCountbyOCODE.
        assertTrue(request, request.contains("/GetClassCountbyOCODE ") && request.contains("\"OrganizationCode\":\"ORG1\""));
    }

    @Test
    public void smartAttendanceNotActivatedIsTold() throws Exception {
        standIn.answerStatus("SmartAttendenceActivity", "fail", "none");
        SaAttendanceView menu = open();
        AppDriver.click(menu, R.id.smart_attendance_btn_field);
        assertEquals("Smart attendance feature not activated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With activation failed no screen starts, and the alert is the only result.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }
}
