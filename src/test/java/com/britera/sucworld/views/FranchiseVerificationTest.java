/*
 * Drives the pre-franchise mobile verification screen through submit and checks three outcomes: a
 * valid franchiser opens the product screen, an expired or failed check shows an alert, and an
 * empty number sends nothing. Each test sets the Franchise reply on StandIn before submitting. The
 * assertions then read the recorded requests, the newest alert or the next started screen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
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

/** A pre-franchise user's mobile number is checked with the franchise service before the product screen opens. */
@RunWith(RobolectricTestRunner.class)
public class FranchiseVerificationTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own StandIn.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    private PreFranchiseMobileVerificationView submit(String mobileNo) {
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "PF1");
        // The UniqueCode extra is set because the screen is started with it here.
        PreFranchiseMobileVerificationView screen = AppDriver.open(PreFranchiseMobileVerificationView.class, intent);
        AppDriver.type(screen, R.id.mobile_no_field, mobileNo);
        AppDriver.click(screen, R.id.submit_btn_field);
        // settle lets the verification reply come back before the caller inspects the result.
        AppDriver.settle();
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aValidFranchiserOpensTheProductScreen() throws Exception {
        // One year ahead is 365 × 24 × 3600 × 1000 = 31,536,000,000 ms added to now, which puts
        // ValidityDate in the future.
        long nextYear = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;
        standIn.answerStatus("Franchise", "success", "[{\"ValidityDate\":\"/Date(" + nextYear + ")/\"}]");
        submit("9876543210");
        // The match is an exact substring, so the key order and the lack of spaces in the sent
        // JSON both matter.
        assertTrue(standIn.requests().get(0).contains("\"Mode\":8,\"FranchiserMobileNo\":\"9876543210\""));
        assertEquals(AboutProductView.class, AppDriver.follow().getClass());
    }

    @Test
    public void anExpiredOrUnknownFranchiserIsRefused() throws Exception {
        // Date(1000) is one second after the epoch, which is long past, so the franchise counts as
        // expired.
        standIn.answerStatus("Franchise", "success", "[{\"ValidityDate\":\"/Date(1000)/\"}]");
        submit("9876543210");
        assertEquals("Permission denied contact franchise manager", alert());

        // A second screen is opened against the same StandIn. A failure status gives the retry
        // message rather than the denial.
        standIn.answerStatus("Franchise", "failure", "");
        submit("9876543210");
        assertEquals("Please try after some time", alert());
    }

    @Test
    public void anEmptyNumberIsNotSent() throws Exception {
        PreFranchiseMobileVerificationView screen = submit("");
        assertEquals("Mobile no cannot be empty", String.valueOf(((EditText) screen.findViewById(R.id.mobile_no_field)).getError()));
        // No request is recorded, so the empty-field check stops the submit before anything is
        // sent.
        assertTrue(standIn.requests().isEmpty());
    }
}
