/*
 * Tests the registration status screen and its class-wise list. open primes GetClassCountbyOCODE,
 * opens the status screen with an organization code, checks that the code was sent, and taps the
 * status button. With classes in the answer the tap starts the list screen; with none, an alert is
 * shown instead.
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
import org.robolectric.shadows.ShadowAlertDialog;

/** How many of each class's students are registered, as the status screen opens the class-wise list. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationStatusTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open(String counts) throws Exception {
        // JSONObject.quote turns the array text into a JSON string value, matching the server's
        // string-wrapped result.
        standIn.answer("GetClassCountbyOCODE", "{\"GetClassCountbyOCODEResult\":" + org.json.JSONObject.quote(counts) + "}");
        Activity status = AppDriver.open(SaStudentRegistrationStatusView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"OrganizationCode\":\"ORG1\""));
        AppDriver.click(status, R.id.student_registration_status_btn_field);
        return status;
    }

    @Test
    public void eachClassesRegistrationsAreListed() throws Exception {
        open("[{\"ClassId\":\"8\",\"ClassName\":\"VIII A\",\"TotalCount\":\"40\",\"PresentCount\":\"32\"}]");
        Activity list = AppDriver.follow();
        ListView rows = list.findViewById(R.id.student_registrations_status_list_field);
        // ListView rows are only built once populated, so without this the texts would miss the
        // class row.
        shadowOf(rows).populateItems();
        // The class name, the total of 40 and the present count of 32 must all show.
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).containsAll(java.util.Arrays.asList("VIII A", "40", "32")));
    }

    @Test
    public void noClassesIsSaid() throws Exception {
        // An empty array leads to the alert, and no list screen is followed.
        open("[]");
        assertEquals("No students available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
