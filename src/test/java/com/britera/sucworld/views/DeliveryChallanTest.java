/*
 * Walks FinDeliveryChallanView through each check that can block raising a challan, in the order
 * the screen applies them, until a signed challan is sent. Typing the organisation code makes the
 * screen fetch the school's name through GetSnamebycode. That fetch is the first request, and the
 * challan itself is the second. The test also checks the amount the screen shows from quantity and
 * price, and the success alert carrying the challan number returned by DeliveryChallen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** A signed delivery challan raised for a school, as the FinancialDept menu opens FinDeliveryChallanView. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryChallanTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aPricedSignedChallanIsRaised() throws Exception {
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answerStatus("DeliveryChallen", "success", "DC42");
        FinDeliveryChallanView screen = AppDriver.open(FinDeliveryChallanView.class, new Intent().putExtra("ExecutiveID", "FN01").putExtra("UniqueCode", "FN01"));
        // A submit with no code typed fails on the empty organisation name before any other check.
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.organization_name_cannot_be_empty), alert());
        AppDriver.type(screen, R.id.organization_code_field, "ORG777");
        // Settling lets the name lookup for ORG777 finish, so the name field holds "Green Valley
        // School".
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);
        // Quantity is checked next and shown as a field error.
        assertEquals("Quantity Cannot be empty", ((EditText) screen.findViewById(R.id.quantity_field)).getError().toString());
        AppDriver.type(screen, R.id.quantity_field, "40");
        AppDriver.type(screen, R.id.price_field, "25");
        assertFalse(screen.findViewById(R.id.cm_80_field).isShown());
        // The amount shown is quantity times price: 40 times 25 gives 1000.0, formatted as a
        // double.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).toString().contains("1000.0"));
        AppDriver.click(screen, R.id.submit_btn_field);
        // The signature is the last check, and it is reported as an alert.
        assertEquals("Please put the Signature", alert());
        // What the signature pad hands back.
        screen.onResult(new byte[]{1, 2, 3});
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // Index 1, because index 0 is the school name lookup.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"OCode\":\"ORG777\"") && sent.contains("\"Oname\":\"Green Valley School\"") && sent.contains("\"Quantity\":\"40\"")
                && sent.contains("\"ECode\":\"FN01\"") && sent.contains("\"Signature\""));
        // The challan number in the alert is the result string queued for DeliveryChallen.
        assertEquals("Challan Raised Successfully and challana number is DC42", alert());
    }
}
