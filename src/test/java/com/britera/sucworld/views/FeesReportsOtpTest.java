/*
 * Tests the one-time password gate in front of the fee reports. The verify screen sends the school
 * code in a SendMOTP request and follows to the password screen. A wrong entry shows an error and
 * starts no screen, while the answered password starts the reports screen with the organisation
 * code passed on.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The school's fee reports open only after the one-time password sent by SMS is typed. */
@RunWith(RobolectricTestRunner.class)
public class FeesReportsOtpTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void onlyTheSentPasswordOpensTheReports() throws Exception {
        // The password screen compares the typed entry with this answered value, 4821.
        standIn.answer("SendMOTP", "{\"SendMOTPResult\":\"4821\"}");
        Activity verify = AppDriver.open(SaTotalFeesAuthenticateView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "ORG1"));
        AppDriver.click(verify, R.id.verify_me_btn_field);
        // Both extras are ORG1, so the test does not show which one supplies SCHOOLCode.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SCHOOLCode\":\"ORG1\""));
        Activity otp = AppDriver.follow();

        AppDriver.type(otp, R.id.one_time_password_field, "1111");
        AppDriver.click(otp, R.id.continue_btn_field);
        assertEquals("Enter valid OTP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the wrong password no further screen has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The same field is typed again, now with the answered password, and this time the reports
        // screen starts.
        AppDriver.type(otp, R.id.one_time_password_field, "4821");
        AppDriver.click(otp, R.id.continue_btn_field);
        Intent reports = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaTotalFeesReportsView.class.getName(), reports.getComponent().getClassName());
        assertEquals("ORG1", reports.getStringExtra("OrganizationCode"));
    }
}
