/*
 * Checks the password update on SaChangePasswordView. The enter helper types the new password and
 * its confirmation, then presses update. Matching entries send a request with the user name and
 * password, and the reply's result decides between the success and failure alerts. Mismatched
 * entries stop with an alert and send no request.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin changing the password from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's menu opens a school screen by class name. */
    private SaChangePasswordView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "ORG1");
        // UniqueCode and ExecutiveID both carry ADMIN1, the USERNAME the first test expects in the
        // request.
        intent.putExtra("UniqueCode", "ADMIN1");
        intent.putExtra("ExecutiveID", "ADMIN1");
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationName", "Demo School");
        intent.putExtra("role_id", "2");
        return AppDriver.open(SaChangePasswordView.class, intent);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Both fields are filled before update is pressed, because the screen compares them on that
     * press.
     */
    private void enter(SaChangePasswordView screen, String password, String confirmation) {
        AppDriver.type(screen, R.id.new_password_field, password);
        AppDriver.type(screen, R.id.confirm_password_field, confirmation);
        AppDriver.click(screen, R.id.update_btn_field);
    }

    @Test
    public void theNewPasswordIsSentForTheLoggedInUser() throws Exception {
        standIn.answer("ChangePassword", "{\"ChangePasswordResult\":\"success\"}");
        SaChangePasswordView screen = open();
        enter(screen, "secret9", "secret9");

        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"USERNAME\":\"ADMIN1\"") && request.contains("\"PASSWORD\":\"secret9\""));
        assertEquals("Password updated successfully", alert());
    }

    @Test
    public void mismatchedPasswordsAreNotSent() throws Exception {
        SaChangePasswordView screen = open();
        enter(screen, "secret9", "secret8");
        assertEquals("New Password and Confirmed are not matched", alert());
        // Zero requests shows that the mismatch check runs before any call is made.
        assertEquals(0, standIn.requests().size());
    }

    @Test
    public void aRefusalIsShownAsAFailure() throws Exception {
        // A result other than success, here fail, must produce the failure alert.
        standIn.answer("ChangePassword", "{\"ChangePasswordResult\":\"fail\"}");
        enter(open(), "secret9", "secret9");
        assertEquals("Password Change Failed", alert());
    }
}
