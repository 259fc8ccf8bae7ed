/*
 * Covers the government schools sign-in screen, where the entry decides the path. The DISE code
 * 36100100101 goes to GetOHUser: a head master record with a password leads to the PIN screen, and
 * empty head master fields lead to a GetWMS school details lookup. A mobile number goes to
 * TSDEOCHECK, then to the OTP screen and on to setting a PIN. A five-digit code is refused before
 * any request. Replies are set on StandIn before each step, and request indexes follow the order
 * in which the calls go out.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Government school staff signing in: head masters with the DISE code and PIN, district officers with a mobile number. */
@RunWith(RobolectricTestRunner.class)
public class GovernmentSchoolLoginTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** LoginScreenView's government schools button starts the screen without extras. */
    private Activity pinScreenFor(String diseCode) throws Exception {
        // The record's Password 4321 is the PIN the next screen accepts; aWrongPinIsRefused types
        // 1111 against it.
        standIn.answerStatus("GetOHUser", "success",
                "[{\"HeadMasterName\":\"K Rao\",\"MobileNumber\":\"9876543210\",\"EmployeeID\":\"E77\",\"Password\":\"4321\"}]");
        TSchoolLoginScreenView login = AppDriver.open(TSchoolLoginScreenView.class);
        AppDriver.type(login, ViewIds.diseCodeField, diseCode);
        AppDriver.click(login, ViewIds.submitBtnField);
        // follow returns the screen that the submit started, which is the PIN screen here.
        return AppDriver.follow();
    }

    @Test
    public void theHeadMasterReachesTheSchoolWorksWithTheRightPin() throws Exception {
        // The usage reply is set before sign-in, so the works screen can show 60% once it opens.
        standIn.answerStatus("GetUsagePercentage", "success", "[{\"Percentage\":60}]");
        Activity pin = pinScreenFor("36100100101");
        // The first request is the GetOHUser post carrying the typed DISE code.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).startsWith("POST /GetOHUser ")
                && standIn.requests().get(0).contains("\"DiseCode\":\"36100100101\""));
        assertEquals(TSchoolLoginPinView.class, pin.getClass());

        // Typing the PIN is enough to move on; no button is pressed.
        AppDriver.type(pin, ViewIds.textPinEntryField, "4321");
        Activity works = AppDriver.follow();
        assertEquals(TSchoolWorksMonitoringSystemView.class, works.getClass());
        // The DISE code travels on to the works screen as its UniqueCode extra.
        assertEquals("36100100101", works.getIntent().getStringExtra("UniqueCode"));
        assertTrue(AppDriver.texts(works).contains("60%"));
    }

    @Test
    public void aDistrictOfficerSetsAPinWithTheTextedOtp() throws Exception {
        // The reply has an empty Password and the OTP 5678, and the typed OTP must match it to
        // move on.
        standIn.answerStatus("TSDEOCHECK", "success", "[{\"OTP\":\"5678\",\"Password\":\"\",\"RoleId\":1,\"DistrictCode\":4}]");
        standIn.answerStatus("DEOPinSetting", "success", "Updated");
        TSchoolLoginScreenView login = AppDriver.open(TSchoolLoginScreenView.class);
        AppDriver.type(login, ViewIds.diseCodeField, "9876543210");
        AppDriver.click(login, ViewIds.submitBtnField);
        Activity otp = AppDriver.follow();
        assertEquals(TSchoolLoginOtpView.class, otp.getClass());

        AppDriver.type(otp, ViewIds.textOtpEntryField, "5678");
        Activity setPin = AppDriver.follow();
        // The set-PIN screen reuses the OTP entry field id for the new PIN.
        AppDriver.type(setPin, ViewIds.textOtpEntryField, "2468");
        // Confirming the dialog sends the new PIN. settle waits for that reply.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // Index 1 holds the PIN post, because TSDEOCHECK went out first at index 0.
        String request = standIn.requests().get(1);
        assertTrue(request, request.startsWith("POST /DEOPinSetting ") && request.contains("\"Password\":\"2468\"")
                && request.contains("\"MobileNo\":\"9876543210\"") && request.contains("\"OTP\":\"5678\""));
        assertEquals("Pin updated successfully", alert());
    }

    @Test
    public void aSchoolWithoutAHeadMasterIsShownForConfirmation() throws Exception {
        // The head master fields are all empty, which leads to the school details lookup below.
        standIn.answerStatus("GetOHUser", "success", "[{\"HeadMasterName\":\"\",\"MobileNumber\":\"\",\"EmployeeID\":\"\",\"Password\":\"\"}]");
        standIn.answerStatus("GetWMS", "success", "[{\"School\":\"ZPHS Khammam\",\"Management\":\"Zilla Parishad\",\"Mandal\":\"Khammam\",\"District\":\"Khammam\"}]");
        TSchoolLoginScreenView login = AppDriver.open(TSchoolLoginScreenView.class);
        AppDriver.type(login, ViewIds.diseCodeField, "36100100101");
        AppDriver.click(login, ViewIds.submitBtnField);

        // The second request is the school lookup, sent in mode GetSchoolDetailsById.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"Mode\":\"GetSchoolDetailsById\""));
        Activity details = AppDriver.follow();
        assertEquals(TSchoolOrganizationDetailsView.class, details.getClass());
        assertTrue(AppDriver.texts(details).containsAll(java.util.Arrays.asList("ZPHS Khammam", "Zilla Parishad")));
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        Activity pin = pinScreenFor("36100100101");
        AppDriver.type(pin, ViewIds.textPinEntryField, "1111");

        assertEquals("Invalid pin", alert());
        // A null next activity shows the PIN screen started nothing after the wrong PIN.
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void aCodeOfAnotherLengthIsNotLookedUp() throws Exception {
        TSchoolLoginScreenView login = AppDriver.open(TSchoolLoginScreenView.class);
        // Five digits are rejected locally, so StandIn records no request.
        AppDriver.type(login, ViewIds.diseCodeField, "12345");
        AppDriver.click(login, ViewIds.submitBtnField);

        assertEquals("Please enter valid dise code", alert());
        assertTrue(standIn.requests().isEmpty());
    }
}
