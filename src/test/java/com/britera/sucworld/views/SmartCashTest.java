/*
 * Robolectric tests of two administration screens, smart cash and smart attendance. On both, the
 * typed organization code must first be looked up through GetSnamebycode before the action button
 * works. openAndLookUp opens either screen and types the code. The tests check the credit request,
 * the fields it needs, what a failed lookup disables, and activation followed by a short code
 * disabling the button.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Smart cash credited to an organization and smart attendance switched on for one, each after the typed code is
 * looked up, as the Administration menu opens SucSmartCashView and SucSmartAttendanceView.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCashTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Serves a successful lookup, opens the given screen as admin U1 with unique code EX01, types
     * the code and settles so that the lookup answer is applied before the screen is returned. It
     * works for both screens because they share the code field's id.
     */
    private <T extends android.app.Activity> T openAndLookUp(Class<T> type, String code) throws Exception {
        // The lookup names the school, and the tests expect that name to be shown once the code
        // has been typed.
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        Intent intent = new Intent();
        intent.putExtra("AdminID", "U1");
        intent.putExtra("UniqueCode", "EX01");
        T screen = AppDriver.open(type, intent);
        AppDriver.type(screen, R.id.organization_code_field, code);
        AppDriver.settle();
        return screen;
    }

    /**
     * Returns the text of the latest alert dialog.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void smartCashIsAddedForTheLookedUpOrganization() throws Exception {
        SucSmartCashView screen = openAndLookUp(SucSmartCashView.class, "ORG123");
        // Typing the code sends it as SCHOOLCode in request 0.
        assertTrue(standIn.requests().get(0).contains("\"SCHOOLCode\":\"ORG123\""));
        assertTrue(AppDriver.texts(screen).contains("Green Valley School"));
        // A successful lookup enables the submit button.
        assertTrue(screen.findViewById(R.id.submit_btn_field).isEnabled());

        // The ScratchCard reply holds its status as an escaped JSON string, so the raw body is
        // given through answer.
        standIn.answer("ScratchCard", "{\"ScratchCardResult\":\"{\\\"status\\\":\\\"success\\\",\\\"value\\\":\\\"1\\\"}\"}");
        AppDriver.type(screen, R.id.smart_cash_field, "500");
        AppDriver.type(screen, R.id.comments_field, "Festival offer");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        String sent = standIn.requests().get(1);
        // CreatedBy is the UniqueCode extra EX01, not the AdminID U1.
        assertTrue(sent, sent.contains("\"OrganisationCode\":\"ORG123\"") && sent.contains("\"ScratchAmount\":\"500\"")
                && sent.contains("\"CreatedBy\":\"EX01\"") && sent.contains("\"ScratchComment\":\"Festival offer\""));
        assertEquals("Smart Cash added Successfully", alert());
    }

    @Test
    public void aCodeWhoseLookupFailsCannotBeCreditedUnderTheOldSchoolsName() throws Exception {
        SucSmartCashView screen = openAndLookUp(SucSmartCashView.class, "ORG123");
        // Registered after the first lookup, so only the next code typed gets the failure.
        standIn.answerStatus("GetSnamebycode", "failure", "");
        AppDriver.type(screen, R.id.organization_code_field, "ORG124");
        AppDriver.settle();
        // After the failed lookup the earlier name must be gone and submit disabled, so the credit
        // cannot go out under the old school's name.
        assertFalse(AppDriver.texts(screen).contains("Green Valley School"));
        assertFalse(screen.findViewById(R.id.submit_btn_field).isEnabled());
    }

    @Test
    public void emptyAmountOrCommentsAreRefused() throws Exception {
        SucSmartCashView screen = openAndLookUp(SucSmartCashView.class, "ORG123");
        AppDriver.click(screen, R.id.submit_btn_field);
        // The amount is checked before the comments, so the first submit only flags the amount
        // field.
        assertEquals("Smart Cash Cannot be Empty?", ((EditText) screen.findViewById(R.id.smart_cash_field)).getError().toString());
        AppDriver.type(screen, R.id.smart_cash_field, "500");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.comments_cannot_be_empty), ((EditText) screen.findViewById(R.id.comments_field)).getError().toString());
        // Only the lookup was sent; neither refused submit produced a request.
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void smartAttendanceIsActivatedAndAShortCodeDisablesIt() throws Exception {
        SucSmartAttendanceView screen = openAndLookUp(SucSmartAttendanceView.class, "ORG123");
        standIn.answerStatus("SmartAttendenceActivity", "success", "1");
        // The activate button posts the looked-up code as request 1.
        AppDriver.click(screen, R.id.activate_btn_field);
        AppDriver.settle();
        assertTrue(standIn.requests().get(1).contains("\"OrganisationCode\":\"ORG123\""));
        assertEquals("Smart Attendance Activated Successfully", alert());

        // Typing "ORG", which is shorter than the looked-up code, disables activation without an
        // answer being served.
        AppDriver.type(screen, R.id.organization_code_field, "ORG");
        assertFalse(screen.findViewById(R.id.activate_btn_field).isEnabled());
    }
}
