/*
 * Robolectric tests of the smart attendance report. The helper submit() serves class and student
 * answers, opens the smart attendance menu, follows its reports button and submits the date screen
 * with its defaults. That submit asks SmartAttendance for the first student. One test checks the
 * request and the one-row result list; the other checks the alert given when the status is fail.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student's smart-card attendance between two dates, from the smart attendance menu that SaAttendanceView opens. */
@RunWith(RobolectricTestRunner.class)
public class SmartAttendanceReportsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Serves the class and student lookups, then opens the menu, follows its reports button to the
     * date screen and submits it with default dates. It returns the date screen after submit.
     */
    private Activity submit() throws Exception {
        // Both answers are registered first because the date screen loads classes and then
        // students for the chosen class.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":8,\"ClassName\":\"VIII A\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentName\":\"Anu\",\"StudentCode\":\"S1\"}]");
        Activity menu = AppDriver.open(SaSmartAttendanceOneView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(menu, ViewIds.reportsBtnField);
        Activity dates = AppDriver.follow();
        AppDriver.click(dates, ViewIds.submitBtnField);
        return dates;
    }

    @Test
    public void aStudentsInAndOutTimesAreListed() throws Exception {
        // A single attendance row is returned, so the details list should hold exactly one entry.
        standIn.answerStatus("SmartAttendance", "success", "[{\"AttendanceDate\":\"1600000000000\",\"InTime\":\"1600000000000\",\"OutTime\":\"1600020000000\"}]");
        submit();
        // The SmartAttendance query is the last request, so reading it from the end does not
        // depend on how many lookups came before.
        String request = standIn.requests().get(standIn.requests().size() - 1);
        // S1 is the only student returned, so the default selection sends that student's code.
        assertTrue(request, request.contains("\"UCode\":\"S1\"") && request.contains("\"CategoryId\":1"));
        Activity details = AppDriver.follow();
        assertEquals(1, ((RecyclerView) details.findViewById(ViewIds.smartAttendanceListField)).getAdapter().getItemCount());
        // The child count also confirms that the row was actually laid out, not only held by the
        // adapter.
        assertEquals(1, ((RecyclerView) details.findViewById(ViewIds.smartAttendanceListField)).getChildCount());
    }

    @Test
    public void noRecordsIsSaid() throws Exception {
        // A fail status for the report should give the "No information available" alert instead of
        // a details screen.
        standIn.answerStatus("SmartAttendance", "fail", "");
        submit();
        assertEquals("No information available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
