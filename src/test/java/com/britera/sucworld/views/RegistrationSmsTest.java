/*
 * Covers the technical-support list of new registrations awaiting their SMS step. Opening the
 * screen loads the list from GetAccountComlete, and the complete button on a row posts that row's
 * code to CycTechnicalSMS. Both answers are primed before opening, since the list call happens at
 * open and the post happens on the click. The test checks the posted fields and the success alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Technical support completing the SMS step of newly registered schools. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationSmsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aListedRegistrationIsCompleted() throws Exception {
        standIn.answer("GetAccountComlete", "{\"GetAccountComleteResult\":\"[{\\\"OrganizationCode\\\":\\\"SUC1234\\\"}]\"}");
        standIn.answer("CycTechnicalSMS", "{\"CycTechnicalSMSResult\":\"success\"}");
        // As HomeScreenView's technical support menu opens it by class name.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "TS01");
        intent.putExtra("UniqueCode", "TS01");
        intent.putExtra("OrganizationID", "TS01");
        intent.putExtra("OrganizationCode", "TS01");
        TsNewRegistrationSmsView screen = AppDriver.open(TsNewRegistrationSmsView.class, intent);
        // The row's organization code on screen proves the list loaded before any row is clicked.
        assertTrue(AppDriver.texts(screen).contains("SUC1234"));

        ListView list = screen.findViewById(R.id.custom_list_view);
        // Clicks the button inside the first row, not the row itself.
        list.getChildAt(0).findViewById(R.id.complete_btn_field).performClick();
        AppDriver.settle();
        // Index 1, because index 0 is the list load at open.
        String request = standIn.requests().get(1);
        // OCode comes from the clicked row, EmpID from TS01 in the extras, and Status is the fixed
        // value Completed.
        assertTrue(request, request.startsWith("POST /CycTechnicalSMS ") && request.contains("\"OCode\":\"SUC1234\"")
                && request.contains("\"EmpID\":\"TS01\"") && request.contains("\"Status\":\"Completed\""));
        assertEquals("Process Completed Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
