/*
 * Checks the payment update screen for executive EX01. openFilled answers the GetSnamebycode
 * lookup, types code ORG123 and optionally picks what the payment is for. It then chooses Cash or
 * Online, fills the transaction, amount and contact fields, and saves both signature pads. The
 * lookup is the first request, so the payment is read at index 1. The tests check that a cash
 * payment needs a proof photo, that an online payment does not, and that a missing payment-for
 * choice stops the submit.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.CommonUtils;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A sales executive records a school's cash payment with the proof photo and both signatures. */
@RunWith(RobolectricTestRunner.class)
public class SalesPaymentsUpdateTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Most tests want payment-for picked, so this overload defaults it on.
     */
    private SalesExePaymentsUpdateView openFilled(String mode) throws Exception {
        return openFilled(mode, true);
    }

    private SalesExePaymentsUpdateView openFilled(String mode, boolean pickPaymentFor) throws Exception {
        // The answer is registered before ORG123 is typed, because typing starts the lookup, and
        // settle waits for it; the school name then appears as ONAME.
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Sun School\"}]");
        SalesExePaymentsUpdateView screen = AppDriver.open(SalesExePaymentsUpdateView.class,
                new Intent().putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01"));
        AppDriver.type(screen, R.id.organization_code_field, "ORG123");
        AppDriver.settle();
        // Payment-for is chosen from a dialog list, taking row 0. Skipping this leaves it unset
        // for aPaymentNeedsWhatItIsFor.
        if (pickPaymentFor) {
            AppDriver.click(screen, R.id.payment_for_spinner_field);
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view)).performItemClick(0);
        }
        Spinner modes = screen.findViewById(R.id.payment_mode_spinner_field);
        // Position 3 is the mode sent as Online, and position 1 is sent as Cash. The listener is
        // called directly because setSelection alone does not fire it.
        int position = "Online".equals(mode) ? 3 : 1;
        modes.setSelection(position);
        modes.getOnItemSelectedListener().onItemSelected(modes, null, position, position);
        AppDriver.type(screen, R.id.payment_mode_transaction_id, "TX55");
        AppDriver.type(screen, R.id.transaction_payment_amount_field, "5000");
        AppDriver.type(screen, R.id.contact_person_name_field, "Principal");
        AppDriver.type(screen, R.id.contact_no_field, "9876543210");
        // The school's and the executive's signature images open the same kind of pad dialog, each
        // saved with its own save button.
        for (int signature : new int[]{R.id.signature_image_field, R.id.executive_signature_image_field}) {
            AppDriver.click(screen, signature);
            ShadowDialog.getLatestDialog().findViewById(R.id.signature_save_btn).performClick();
        }
        return screen;
    }

    @Test
    public void aCashPaymentIsSubmittedWithItsProof() throws Exception {
        standIn.answerStatus("PAYMENTDETAILS", "success", "PAY42");
        SalesExePaymentsUpdateView screen = openFilled("Cash");
        AppDriver.click(screen, R.id.submit_btn_field);
        // A cash payment without a photo is refused first. The photo is then supplied and the same
        // submit is retried.
        assertEquals("Please enter payment proof", message());
        // The crop dialog hands the cropped proof photo back.
        screen.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.submit_btn_field);
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"OCODE\":\"ORG123\"") && sent.contains("\"ONAME\":\"Sun School\"")
                && sent.contains("\"PAYMENTMODE\":\"Cash\"") && sent.contains("\"AMOUNT\":\"5000\"") && sent.contains("\"EXECUTIVEID\":\"EX01\"")
                && !sent.contains("\"TAKEPHOTO\":\"\"")
                && sent.contains("\"DATETIME\":\"" + CommonUtils.formatDateYmdWithDashes(Calendar.getInstance())));
        assertEquals("Payment submitted successfully and your payment id is PAY42", message());
    }

    @Test
    public void anOnlinePaymentNeedsNoProof() throws Exception {
        standIn.answerStatus("PAYMENTDETAILS", "success", "PAY43");
        SalesExePaymentsUpdateView screen = openFilled("Online");
        // An online payment is sent on the first submit, without any photo.
        AppDriver.click(screen, R.id.submit_btn_field);
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"PAYMENTMODE\":\"Online\""));
        assertEquals("Payment submitted successfully and your payment id is PAY43", message());
    }

    @Test
    public void aPaymentNeedsWhatItIsFor() throws Exception {
        SalesExePaymentsUpdateView screen = openFilled("Online", false);
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please select Payment For", message());
        // Only the name lookup was sent, so the missing payment-for choice stopped the submit
        // before any request.
        assertEquals(1, standIn.requests().size());
    }
}
