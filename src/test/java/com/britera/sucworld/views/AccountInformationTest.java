/*
 * Checks the accountant's account-information screen, which open starts and submits in one step;
 * it then either moves on to a details screen or shows an alert. The success test queues the
 * payment and rejected-card answers, follows the started details activity and checks its fields.
 * The failure test checks that the service's message is shown and that no activity starts.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's billed, paid, waved-off and outstanding amounts for a year, from the accountant's menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountInformationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaAccountInformationView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "AC1");
        SaAccountInformationView screen = AppDriver.open(SaAccountInformationView.class, intent);
        // Because open submits, each test's first recorded request is the payment lookup, made
        // before the test body looks at the screen.
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void outstandingAmountIsChallanLessPaidLessWaveOff() throws Exception {
        // Outstanding is derived on the details screen: 5000 challan minus 3000 paid minus the 500
        // rejected-card amount gives 1500. The trailing .0 shows that a floating-point value is
        // formatted.
        standIn.answerStatus("GetSchoolPaymentDC", "success", "[{\"DeliveryChallanAmount\":\"5000\",\"PaymentAmount\":\"3000\"}]");
        standIn.answerStatus("RejectedCards", "success", "[{\"Amount\":500,\"Quantity\":5}]");
        open();
        assertTrue(standIn.requests().get(0).contains("\"OCode\":\"ORG1\""));
        Activity details = AppDriver.follow();
        assertTrue(details instanceof SaAccountInformationDetailsView);
        // The second request, made by the details screen, asks for rejected cards with Mode 4 for
        // the same organization code.
        assertTrue(standIn.requests().get(1).contains("\"RejectedCards\":[{\"Mode\":4,\"OCODE\":\"ORG1\""));
        assertEquals("5000", text(details, R.id.delivery_challan_amount_field));
        assertEquals("500", text(details, R.id.wave_off_field));
        assertEquals("1500.0", text(details, R.id.outstanding_amount_field));
        assertEquals(View.VISIBLE, details.findViewById(R.id.pay_now_btn_field).getVisibility());
    }

    @Test
    public void aFailureIsToldAndNothingOpens() throws Exception {
        standIn.answerStatus("GetSchoolPaymentDC", "fail", "No records found");
        SaAccountInformationView screen = open();
        assertEquals("No records found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null next intent shows that the failure path stops on the alert and does not open the
        // details screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
