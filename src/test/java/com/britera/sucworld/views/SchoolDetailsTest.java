/*
 * Opens the school-admin details screen with a GetSchoolDetailsByscode2 answer queued, then drives
 * its buttons. The open helper also checks that the first request carries the intent's
 * OrganizationCode as SCHOOLCode, so both tests start after that lookup. One test follows to the
 * update screen, checks the fields filled from the answer, and checks that a blank name is
 * refused. The other test checks the extras passed to the agreements screen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A school admin's school details: shown for editing, an empty name refused, and the agreements opened with the school's name. */
@RunWith(RobolectricTestRunner.class)
public class SchoolDetailsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As the home screen's school-admin menu opens it. */
    private Activity open() throws Exception {
        // This single record supplies the name, email and address that the tests later look for on
        // screen or in extras.
        standIn.answerStatus("GetSchoolDetailsByscode2", "success",
                "[{\"OrganizationName\":\"Green Valley\",\"PrincipalEmail\":\"gv@school.in\",\"PrincipalAddress\":\"Main Road\",\"AuthorisedPersonContactNo\":\"9876543210\"}]");
        Activity details = AppDriver.open(SaSchoolDetailsView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "ORG1"));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SCHOOLCode\":\"ORG1\""));
        return details;
    }

    @Test
    public void theDetailsAreShownAndAnEmptyNameIsRefused() throws Exception {
        AppDriver.click(open(), R.id.organization_details_btn_field);
        Activity update = AppDriver.follow();
        assertTrue(AppDriver.texts(update).containsAll(java.util.Arrays.asList("Green Valley", "gv@school.in", "Main Road")));

        // The same button is clicked both before and after typing, and the second click submits
        // the blank name.
        AppDriver.click(update, R.id.edit_or_update_info_btn_field);
        // Only a single space is typed, so the name check must treat whitespace as empty.
        AppDriver.type(update, R.id.organization_name_edit_field, " ");
        AppDriver.click(update, R.id.edit_or_update_info_btn_field);
        assertEquals("Organization name cannot be empty", ((EditText) update.findViewById(R.id.organization_name_edit_field)).getError().toString());
        // Requests are counted after the refusal, and two are expected in total.
        assertEquals(2, standIn.requests().size());
    }

    @Test
    public void theAgreementsGetTheSchoolsName() throws Exception {
        AppDriver.click(open(), R.id.agreements_btn_field);
        // The agreements screen is not followed. Its intent is taken from the application's queue
        // of started activities and checked for its class and extras.
        Intent agreements = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaSchoolAgreementsView.class.getName(), agreements.getComponent().getClassName());
        // These extras come from the GetSchoolDetailsByscode2 answer, not from the intent that
        // opened the details screen.
        assertEquals("Green Valley", agreements.getStringExtra("OrganizationName"));
        assertEquals("Main Road", agreements.getStringExtra("OrganizationAddress"));
    }
}
