/*
 * Drives the registration-code screen under Robolectric. Each test primes server answers on the
 * StandIn rule, opens the screen through submit, then reads back the recorded requests, the next
 * activity and any alert. A valid code leads to two calls in order: the login check from the code
 * screen, then the school lookup from the selection screen that the code screen starts. A code of
 * the wrong length must stop before any call is made.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales executive checking a student registration code with the server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCodeTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Types the code and taps submit in one step, so each test's requests start from that tap. The
     * same value fills all four extras, as the menu would send them.
     */
    private ExeStudentOrganizationCodeView submit(String code) {
        // As HomeScreenView's sales executive menu opens it by class name.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        ExeStudentOrganizationCodeView screen = AppDriver.open(ExeStudentOrganizationCodeView.class, intent);
        AppDriver.type(screen, R.id.student_registration_code_field, code);
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    @Test
    public void theCodeIsCheckedWithTheServerThenTheSchoolsCardOpens() throws Exception {
        standIn.answer("LoginAuthenticating", "{\"LoginAuthenticatingResult\":\"[]\"}");
        // The result is a JSON string that itself holds a JSON array, which is why the escaping is
        // doubled.
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{\\\"OCODE\\\":\\\"305456\\\",\\\"SchoolNameOnIdCard\\\":\\\"GREEN VALLEY\\\"}]\"}");
        submit("305456");
        // Index 0 is the login check. Passing the request as the message shows it whenever the
        // prefix differs.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).startsWith("GET /LoginAuthenticating/305456 "));
        Activity card = AppDriver.follow();
        assertEquals(ExeOrgSelectionLayoutView.class, card.getClass());
        // Index 1 comes from the opened card screen, so the follow must happen before this check.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).startsWith("GET /GetSchoolResources/305456 "));
        assertTrue(AppDriver.texts(card).toString(), AppDriver.texts(card).contains("GREEN VALLEY"));
    }

    @Test
    public void aCodeOfAnotherLengthIsNotSent() throws Exception {
        // Four digits against the required six.
        submit("3054");
        assertEquals("Please enter valid 6 digit code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No answers are primed here, and an empty request list proves the length check runs
        // before any call.
        assertTrue(standIn.requests().isEmpty());
    }
}
