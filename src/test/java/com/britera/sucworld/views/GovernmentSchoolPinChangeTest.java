/*
 * Tests the PIN and password change screen. It compares the old entry with the Password it was
 * opened with and checks that the new value and its confirmation match. Only then does it post
 * DEOPassword, with UserName taken from UniqueCode. It is opened two ways: with director menu
 * extras from open, and through the home menu after a technical support sign-in.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A district officer changing the sign-in PIN from the government schools menu; technical support changing its password. */
@RunWith(RobolectricTestRunner.class)
public class GovernmentSchoolPinChangeTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As TSchoolsHomeView opens a director's menu tile, with the PIN the officer signed in with. */
    private TsChangePasswordView open() {
        Intent intent = new Intent();
        // role_id and DistrictCode are int extras here, while UniqueCode and Password are strings.
        intent.putExtra("role_id", 1);
        intent.putExtra("UniqueCode", "9876543210");
        intent.putExtra("DistrictName", "Khammam");
        intent.putExtra("DistrictCode", 4);
        // The Password extra, 2468, is the value the old PIN entry is checked against.
        intent.putExtra("Password", "2468");
        return AppDriver.open(TsChangePasswordView.class, intent);
    }

    /**
     * Each call fills all three fields and presses update again on the same screen, so one screen
     * can be tried several times.
     */
    private static void enter(TsChangePasswordView screen, String old, String pin, String confirmation) {
        AppDriver.type(screen, ViewIds.oldPasswordField, old);
        AppDriver.type(screen, ViewIds.newPasswordField, pin);
        AppDriver.type(screen, ViewIds.confirmPasswordField, confirmation);
        AppDriver.click(screen, ViewIds.updateBtnField);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theNewPinIsSentAndTheLoginScreenFollows() throws Exception {
        standIn.answerStatus("DEOPassword", "success", "Updated");
        TsChangePasswordView screen = open();
        // The old PIN 2468 matches the extra, and the two new entries agree, so the post goes out.
        enter(screen, "2468", "1357", "1357");

        String request = standIn.requests().get(0);
        // UserName carries the UniqueCode extra, 9876543210.
        assertTrue(request, request.startsWith("POST /DEOPassword ")
                && request.contains("\"Password\":\"1357\"") && request.contains("\"UserName\":\"9876543210\""));
        assertEquals("Password updated successfully", alert());
        // Pressing OK on the success alert is what leads back to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(TSchoolLoginScreenView.class, AppDriver.follow().getClass());
    }

    @Test
    public void aWrongOldPinOrUnequalNewPinsAreNotSent() throws Exception {
        TsChangePasswordView screen = open();
        // 1111 does not match 2468. The second try matches the old PIN but pairs 1357 with 1358;
        // both are refused without a request.
        enter(screen, "1111", "1357", "1357");
        assertEquals("The old password is not correct", alert());
        enter(screen, "2468", "1357", "1358");
        assertEquals("The new and confirmed passwords do not match", alert());
        assertTrue(standIn.requests().isEmpty());
    }

    /** Technical support's Change Password tile, as HomeScreenView opens it: checked against the password signed in with. */
    @Test
    public void technicalSupportChangesItsPasswordFromTheHomeMenu() throws Exception {
        standIn.answerStatus("DEOPassword", "success", "Updated");
        // The signed-in record supplies UniqueCode TS01, RoleID 6 and Password 2468, which the
        // change form checks against.
        TsChangePasswordView screen = (TsChangePasswordView) HomeMenu.open(
                HomeMenu.signIn("{\"UniqueCode\":\"TS01\",\"RoleID\":\"6\",\"Password\":\"2468\"}"), TsChangePasswordView.class);
        // Counts the requests made while reaching the screen, so the checks below look only at
        // what the change form sends.
        int before = standIn.requests().size();
        enter(screen, "1111", "1357", "1357");
        assertEquals("The old password is not correct", alert());
        // The count is unchanged, so the refused attempt sent nothing.
        assertEquals(before, standIn.requests().size());
        enter(screen, "2468", "1357", "1357");
        assertEquals("Password updated successfully", alert());
        // The first request after the baseline is the change post, with UserName TS01.
        String request = standIn.requests().get(before);
        assertTrue(request, request.startsWith("POST /DEOPassword ") && request.contains("\"Password\":\"1357\"") && request.contains("\"UserName\":\"TS01\""));
    }
}
