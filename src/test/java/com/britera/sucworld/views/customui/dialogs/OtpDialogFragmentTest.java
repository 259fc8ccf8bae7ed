/*
 * Drives the school admin's change-password screen against a stubbed server. The test caches a
 * logged-in admin, queues an OTP reply for SendMOTP, then opens the screen, types matching
 * passwords and presses update. It then works the dialog the screen opens. An empty entry is
 * flagged on the field, and a wrong code is refused with an alert and sends nothing. The code the
 * stub returned closes the dialog and sends ChangePasswordOTP with that code and the new password.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.SaChangePasswordView;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin's password change waits for the one time password sent to the school, as SaChangePasswordView asks for it. */
@RunWith(RobolectricTestRunner.class)
public class OtpDialogFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void onlyTheOneTimePasswordSentLetsThePasswordChange() throws Exception {
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"ADMIN1\",\"RoleID\":\"3\"}", LoginUser.class), 1);
        // The stub answers SendMOTP with status success and the code 4821; the later entry 1111
        // differs from it, and 4821 is the one that passes.
        standIn.answerStatus("SendMOTP", "success", "[{\"OTP\":\"4821\"}]");
        SaChangePasswordView screen = AppDriver.open(SaChangePasswordView.class, new Intent().putExtra("OrganizationID", "ORG1")
                .putExtra("UniqueCode", "ADMIN1").putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        AppDriver.type(screen, R.id.new_password_field, "secret9");
        AppDriver.type(screen, R.id.confirm_password_field, "secret9");
        AppDriver.click(screen, R.id.update_btn_field);
        // Request 0 is the OTP request, and its body carries the admin's unique code as
        // SCHOOLCode; the message argument prints the whole body if the check fails.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SCHOOLCode\":\"ADMIN1\""));
        // The dialog is looked up by the tag the screen shows it under, through the framework
        // getFragmentManager and not the support one.
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Authentication Dialog")).getDialog();
        EditText otp = dialog.findViewById(R.id.one_time_password_field);

        // Submitting with the field still empty sets an error on the field itself, not an alert.
        dialog.findViewById(R.id.submit_btn_field).performClick();
        assertEquals("One time password error", String.valueOf(otp.getError()));
        otp.setText("1111");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Enter valid OTP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Still one request: the wrong code 1111 was refused without a second call being made.
        assertEquals(1, standIn.requests().size());

        otp.setText("4821");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // Request 1 exists only after the matching code, and it is the password change carrying
        // the code and the typed password.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("ChangePasswordOTP") && sent.contains("{\"OTP\":\"4821\",\"Password\":\"secret9\""));
    }
}
