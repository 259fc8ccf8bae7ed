/*
 * Tests the admin payment gateway screen. Typing an organization code looks up its school name.
 * Submitting then requests the school's gateway keys, which open in a
 * PaymentGateWayKeyDetailsDialog. Submitting before any name is found shows an alert and sends
 * nothing.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.customui.dialogs.PaymentGateWayKeyDetailsDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's payment gateway keys looked up by its code, as the Administration menu opens AdminPaymentGateWayView. */
@RunWith(RobolectricTestRunner.class)
public class PaymentGatewayTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private AdminPaymentGateWayView open() {
        return AppDriver.open(AdminPaymentGateWayView.class, new Intent().putExtra("AdminID", "U1").putExtra("UniqueCode", "AD01"));
    }

    @Test
    public void theLookedUpSchoolsKeysOpenInTheDetailsDialog() throws Exception {
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answer("GetRazorpayKeys", "{\"status\":\"success\",\"value\":[{\"secretKeyDetails\":[{\"key\":\"rzp_1\"}]}]}");
        AdminPaymentGateWayView screen = open();
        // Typing the code triggers the name lookup, which becomes request 0.
        AppDriver.type(screen, R.id.organizationCodeField, "ORG777");
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).contains("Green Valley School"));
        AppDriver.click(screen, R.id.submitBtnField);
        Fragment details = null;
        // The dialog is added asynchronously, so the loop polls up to 300 times with 10 ms sleeps,
        // about three seconds. Each pass idles the main looper so posted work runs before the
        // fragment manager is checked.
        for (int i = 0; i < 300 && details == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            details = screen.getSupportFragmentManager().findFragmentByTag(PaymentGateWayKeyDetailsDialog.class.getName());
        }
        assertNotNull(details);
        // Request 1 is the key lookup, made after the name lookup, and it must carry the typed
        // code.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("GetRazorpayKeys") && sent.contains("\"OCODE\":\"ORG777\""));
    }

    @Test
    public void noSchoolNameMeansNoKeys() throws Exception {
        AdminPaymentGateWayView screen = open();
        AppDriver.click(screen, R.id.submitBtnField);
        assertEquals(screen.getString(R.string.organization_name_cannot_be_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No replies are registered in this test, and a count of zero confirms the empty-name
        // check runs before any call.
        assertEquals(0, standIn.requests().size());
    }
}
