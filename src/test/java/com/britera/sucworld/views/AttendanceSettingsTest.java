/*
 * Opens the attendance settings screen for school ORG1, whose opening GetPeriods request fills the
 * periods field. It then checks sending a new number, the checks on blank and zero input, and a
 * failure reply shown as an alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Setting a school's number of attendance periods, as SaManualAttendanceView opens the settings. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceSettingsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaAttendanceSettingsView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaAttendanceSettingsView.class, intent);
    }

    /**
     * Message of the most recently shown alert dialog.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsTheSchoolsPeriodsAndSubmitsANewNumber() throws Exception {
        // NoOfPeriods arrives as the string 2 and is shown as it is.
        standIn.answerStatus("AttendanceStandardization", "success", "[{\"NoOfPeriods\":\"2\"}]");
        SaAttendanceSettingsView screen = open();
        assertEquals("2", ((EditText) screen.findViewById(ViewIds.noOfAttendanceTimesField)).getText().toString());
        assertTrue(standIn.requests().get(0).contains("\"Mode\":\"GetPeriods\",\"OrganisationCode\":\"ORG1\""));

        AppDriver.type(screen, ViewIds.noOfAttendanceTimesField, "3");
        AppDriver.click(screen, ViewIds.submitBtnField);

        // The second request is the SetPeriod call, and the number goes as a string, "3", like the
        // one received.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"Mode\":\"SetPeriod\"") && request.contains("\"NoOfPeriods\":\"3\""));
        assertEquals("Attendance settings submitted successfully", alert());
        // The screen is finishing only after OK on the success alert is pressed and the looper
        // settles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyOrZeroNumberIsNotSent() throws Exception {
        // An empty period list still opens the screen for input.
        standIn.answerStatus("AttendanceStandardization", "success", "[]");
        SaAttendanceSettingsView screen = open();

        // Whitespace counts as empty and gets a field error, while zero gets an alert instead.
        AppDriver.type(screen, ViewIds.noOfAttendanceTimesField, " ");
        AppDriver.click(screen, ViewIds.submitBtnField);
        assertEquals("Please enter the value",
                ((EditText) screen.findViewById(ViewIds.noOfAttendanceTimesField)).getError().toString());

        AppDriver.type(screen, ViewIds.noOfAttendanceTimesField, "0");
        AppDriver.click(screen, ViewIds.submitBtnField);
        assertEquals("Value cannot be zero", alert());
        // Only the opening GetPeriods request was made, so neither bad value reached the server.
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void aFailureStatusShowsTheServersText() throws Exception {
        // On fail, the payload text is shown as the alert message.
        standIn.answerStatus("AttendanceStandardization", "fail", "School not found");
        open();
        assertEquals("School not found", alert());
    }
}
