/*
 * Checks the admin's ID card scan flow. The scan screen starts a scanner for a result. The scanned
 * text is cut down to a student code and looked up with GetOcodeByStuCode. Only when the returned
 * organisation matches the admin's own (ORG1) does it fetch the student's login details and open
 * HomeScreenView with them.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin scanning a student's ID card from the menu to open that student's home screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanIdCardTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Opens the scan screen as the menu does and hands it the scanner's answer for a card. */
    private Activity scan(String cardSchool) throws Exception {
        // The organisation returned for the card decides which branch the screen takes. Passing
        // ORG1 matches the extras below, and anything else does not.
        standIn.answerStatus("GetOcodeByStuCode", "success", "[{\"OrganisationCode\":\"" + cardSchool + "\"}]");
        Activity screen = AppDriver.open(SaScanCardView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "ORG1"));
        // The screen launches the scanner for a result as soon as it opens. Its intent is needed
        // to route the fake scan result back to the same request.
        Intent scanner = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SUC9912345678"));
        AppDriver.settle();
        // The scanned "SUC9912345678" arrives as StudentCode "9912345678", so the leading "SUC" is
        // expected to be stripped before the lookup.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"StudentCode\":\"9912345678\""));
        return screen;
    }

    @Test
    public void aStudentOfTheSchoolIsOpenedOnTheHomeScreen() throws Exception {
        standIn.answerStatus("GetStudentLoginDetails", "success", "[{\"UCODE\":\"S1\",\"StudentName\":\"Anu\"}]");
        scan("ORG1");
        // For a matching school, the second request looks the student up by the same stripped
        // code, sent as IDCARDNO.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"IDCARDNO\":\"9912345678\""));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreenView.class.getName(), home.getComponent().getClassName());
        assertEquals("Anu", ((LoginUser) home.getSerializableExtra("LoginInfo")).getStudentName());
    }

    @Test
    public void anotherSchoolsCardIsRefused() throws Exception {
        scan("ORG2");
        // For another school's card, the flow stops after the organisation lookup, with no login
        // details requested.
        assertEquals(1, standIn.requests().size());
        assertEquals("This student does not belong to your school", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
