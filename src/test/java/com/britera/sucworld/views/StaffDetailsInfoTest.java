/*
 * Opens the read-only staff details screen with a canned teacher-details answer and checks three
 * things: the request path, the fields shown, and the hidden edit button. An empty array in the
 * answer instead leads to an alert. open registers the answer before starting the screen, because
 * the screen asks for the details as it opens.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The signed-in staff member's own details, read only, as the school-admin menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class StaffDetailsInfoTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open(String details) throws Exception {
        // The details array is quoted into the result field as a JSON string, the same shape the
        // other teacher answers use.
        standIn.answer("GetTeacherDetails", "{\"GetTeacherDetailsResult\":" + JSONObject.quote(details) + "}");
        return AppDriver.open(SaStaffDetailsInfoView.class,
                new Intent().putExtra("UniqueCode", "ST1").putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
    }

    @Test
    public void theStaffDetailsAreShown() throws Exception {
        Activity screen = open("[{\"Name\":\"Lakshmi\",\"Email\":\"l@school.in\",\"Designation\":\"Teacher\",\"ContactNo\":\"9000000001\"}]");
        // The UniqueCode extra, ST1, is appended to the request path after GetTeacherDetails/.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetTeacherDetails/ST1"));
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("ST1", "Lakshmi", "l@school.in", "Teacher", "9000000001")));
        // The edit button must not be visible when the details screen is opened this way.
        assertFalse(screen.findViewById(com.britera.sucworld.R.id.edit_btn_field).isShown());
    }

    @Test
    public void noDetailsIsSaid() throws Exception {
        // An empty array, not a missing result, is what leads to the not-available alert.
        open("[]");
        assertEquals("Staff information not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
