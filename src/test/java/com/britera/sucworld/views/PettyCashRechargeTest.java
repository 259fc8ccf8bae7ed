/*
 * Tests the petty cash recharge screen, opened with a one-member staff list and an executive code.
 * fill types the amount and three text fields, then presses submit. The first test checks the sent
 * request, the success alert, and that accepting the alert closes the screen. The second checks
 * that a blank amount is caught before sending. It also checks that a fail status shows a fixed
 * retry message rather than the server's text.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recharging a staff member's petty cash, as SaPettyCashView opens the recharge screen. */
@RunWith(RobolectricTestRunner.class)
public class PettyCashRechargeTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        // Settles queued work first, so request 0 is the recharge this test submits.
        AppDriver.settle();
    }

    private SaRechargePettyCashView open() {
        StaffProfile staff = new StaffProfile();
        staff.setName("Ravi");
        // This Ucode is what the request must send as GivenToCode.
        staff.setUcode("ST9");
        ArrayList<StaffProfile> staffs = new ArrayList<>();
        staffs.add(staff);
        Intent intent = new Intent();
        intent.putExtra("StaffsList", staffs);
        // The ExecutiveID extra is what the request carries as UCODE.
        intent.putExtra("ExecutiveID", "ORG1");
        return AppDriver.open(SaRechargePettyCashView.class, intent);
    }

    private static void fill(SaRechargePettyCashView screen, String amount) {
        AppDriver.type(screen, R.id.amount_field, amount);
        AppDriver.type(screen, R.id.transfer_from_field, "Bank");
        AppDriver.type(screen, R.id.transfer_to_field, "Ravi");
        AppDriver.type(screen, R.id.comments_field, "Stationery");
        AppDriver.click(screen, R.id.submit_btn_field);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rechargesTheChosenStaffMember() throws Exception {
        standIn.answerStatus("PettyCashManagement", "success", "");
        SaRechargePettyCashView screen = open();
        fill(screen, "500");

        String request = standIn.requests().get(0);
        // PaymentMode is Cash although the test never picks it, so Cash is the screen's initial
        // choice.
        assertTrue(request, request.contains("/PettyCashManagement") && request.contains("\"Amount\":\"500\"")
                && request.contains("\"GivenToCode\":\"ST9\"") && request.contains("\"PaymentMode\":\"Cash\"")
                && request.contains("\"UCODE\":\"ORG1\""));
        assertEquals("Cash Recharged Successfully", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Accepting the success alert finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyAmountIsNotSentAndAFailureStatusIsReported() throws Exception {
        standIn.answerStatus("PettyCashManagement", "fail", "Not allowed");
        SaRechargePettyCashView screen = open();
        // A single space counts as empty, so the amount is trimmed before the empty check.
        fill(screen, " ");
        assertEquals("Amount Cannot be empty", ((EditText) screen.findViewById(R.id.amount_field)).getError().toString());
        // Zero requests show that validation stops the submit before any call.
        assertEquals(0, standIn.requests().size());

        fill(screen, "500");
        // The server's own text is not shown; a fail status produces this fixed message instead.
        assertEquals("Please try after some time", alert());
    }
}
