/*
 * Runs forgot-password from ForgotPasswordView: submitting school code 123456 sends an MOTP
 * request and opens the OTP dialog tagged "Login Sms OTP". Its continue button is pressed three
 * times: empty, with a wrong code, and with the code from the arranged answer. These must give a
 * field error, an alert, and finally the dialog closing and LoginChangePasswordView starting with
 * the code and school code as extras.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.ForgotPasswordView;
import com.britera.sucworld.views.LoginChangePasswordView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A forgotten password, from the login screen's "forgot password": the code texted to the school must be typed back before the new password screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginOtpDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void onlyTheTextedCodeOpensTheNewPasswordScreen() throws Exception {
        // The OTP in this answer, 7305, is the code the last submit types and the one passed on as
        // OTPSMS.
        standIn.answerStatus("SendMOTP", "success", "[{\"OTP\":\"7305\"}]");
        Activity screen = AppDriver.open(ForgotPasswordView.class, new Intent());
        AppDriver.type(screen, R.id.student_unique_code_field, "123456");
        AppDriver.click(screen, R.id.submit_btn_field);
        // The first request carries the school code with an empty mobile number and type
        // Organisation.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"MOTP\":[{\"SCHOOLCode\":\"123456\",\"MobileNo\":\"\",\"Type\":\"Organisation\""));
        Dialog dialog = ((android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentByTag("Login Sms OTP")).getDialog();
        EditText otp = dialog.findViewById(ViewIds.one_time_password_field);

        dialog.findViewById(ViewIds.continue_btn_field).performClick();
        // An empty code is refused on the field itself, with no alert and no settle needed.
        assertEquals("One time password error", String.valueOf(otp.getError()));
        otp.setText("1111");
        dialog.findViewById(ViewIds.continue_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Enter valid OTP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        otp.setText("7305");
        dialog.findViewById(ViewIds.continue_btn_field).performClick();
        AppDriver.settle();

        assertFalse(dialog.isShowing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginChangePasswordView.class.getName(), next.getComponent().getClassName());
        // The started intent carries the accepted code as OTPSMS and the school code as UCODE.
        assertEquals("7305", next.getStringExtra("OTPSMS"));
        assertEquals("123456", next.getStringExtra("UCODE"));
    }
}
