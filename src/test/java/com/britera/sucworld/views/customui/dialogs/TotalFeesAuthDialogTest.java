/*
 * Drives SaFeesView's total fees report button through two dialogs. The Fees Authentication
 * dialog's verify button sends a code request for ORG1 named Fees Report of type Organisation, and
 * that request's answer carries OTP 5150. Entering the same code in the Authentication dialog
 * starts SaTotalFeesReportsView for ORG1 and leaves the first dialog closed.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaFeesView;
import com.britera.sucworld.views.SaTotalFeesReportsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The total fees report, which SaFeesView opens only after the school confirms the one time password texted to it. */
@RunWith(RobolectricTestRunner.class)
public class TotalFeesAuthDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theReportOpensOnceTheSchoolsCodeIsConfirmed() throws Exception {
        standIn.answer("GetStandardModule", "{\"GetStandardModuleResult\":\"[]\"}");
        standIn.answerStatus("SendMOTP", "success", "[{\"OTP\":\"5150\"}]");
        Activity screen = AppDriver.open(SaFeesView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        AppDriver.click(screen, R.id.total_fees_report_btn_view);
        Dialog auth = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Fees Authentication")).getDialog();
        auth.findViewById(R.id.verify_me_btn_field).performClick();
        AppDriver.settle();
        // The code request is the last one sent once verify has been tapped.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("\"SCHOOLCode\":\"ORG1\",\"Name\":\"Fees Report\",\"Type\":\"Organisation\""));

        Dialog otp = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Authentication")).getDialog();
        ((EditText) otp.findViewById(R.id.one_time_password_field)).setText("5150");
        // The code submitted here, 5150, is the OTP from the SendMOTP answer.
        otp.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // The report's start is read from the application's shadow rather than from the screen's.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaTotalFeesReportsView.class.getName(), report.getComponent().getClassName());
        assertEquals("ORG1", report.getStringExtra("OrganizationCode"));
        assertTrue(!auth.isShowing());
    }
}
