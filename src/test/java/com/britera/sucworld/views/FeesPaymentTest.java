/*
 * Tests taking a student's fee payment on the receipt form. openFilled registers the fee-type
 * answer, opens the form with class, student and amount extras, and fills the first fee row and
 * the payer, contact and receiver fields. sign taps a signature pad and hands the screen PNG bytes
 * through onResult, as a returned signature would. With both pads signed the submit sends a
 * FeesPayment request and shows its receipt number; without the parent's signature the form shows
 * an error and sends nothing.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student's fee payment received with both signatures, as SaFeesCollectionView's "collect fees" opens the receipt form. */
@RunWith(RobolectricTestRunner.class)
public class FeesPaymentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaFeesCompleteDisplayView openFilled() throws Exception {
        // The result is a string holding a JSON array, hence the double escaping; its one module,
        // Tuition with ID 5, gives the form its fee row and appears as FEESMODULENAME in the
        // payment.
        standIn.answer("GetStandardModule", "{\"GetStandardModuleResult\":\"[{\\\"ID\\\":5,\\\"ModuleName\\\":\\\"Tuition\\\"}]\"}");
        // The amounts 5000 and 2000 come in as int extras, while the collected amount is typed in
        // the fee row.
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationName", "Model School")
                .putExtra("SelectedClass", new Gson().fromJson("{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VI A\"}", ClassDetails.class))
                .putExtra("SelectedStudent", new Gson().fromJson("{\"StudentCode\":\"S1\",\"StudentName\":\"Anu\"}", StudentInfo2.class))
                .putExtra("TotalAmount", 5000).putExtra("AmountPaid", 2000).putExtra("ConcessionFees", 0).putExtra("role_id", "3");
        SaFeesCompleteDisplayView screen = AppDriver.open(SaFeesCompleteDisplayView.class, intent);
        // The fee rows are generated from the module answer; the first row's amount field is set
        // to 1500, which is sent as AMOUNT "1500".
        LinearLayout rows = screen.findViewById(R.id.fees_amount_types_layout_field);
        ((EditText) rows.getChildAt(0).findViewById(R.id.select_fees_field)).setText("1500");
        AppDriver.type(screen, R.id.collected_from_name_field, "Father");
        AppDriver.type(screen, R.id.parent_contact_no_field, "9876543210");
        AppDriver.type(screen, R.id.received_by_name_view, "Clerk");
        return screen;
    }

    /**
     * onResult receives only the bytes, so the click just before it is what tells the two pads
     * apart.
     */
    private static void sign(SaFeesCompleteDisplayView screen, int pad) {
        AppDriver.click(screen, pad);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 blank bitmap is enough to give onResult valid PNG bytes; PNG ignores the
        // quality of 100.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        screen.onResult(png.toByteArray());
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aPaymentIsReceivedAndItsReceiptNumberShown() throws Exception {
        standIn.answerStatus("FeesPayment", "success", "R-101");
        SaFeesCompleteDisplayView screen = openFilled();
        sign(screen, R.id.parent_signature_image_layout_field);
        sign(screen, R.id.collected_by_signature_image_layout_field);
        AppDriver.click(screen, R.id.submit_btn_field);
        // Index 0 is the fee-type load, so the payment is the second request; it must carry the
        // student code, amount, module name, payer and a receiver signature.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"SCODE\":\"S1\"") && request.contains("\"AMOUNT\":\"1500\"") && request.contains("\"FEESMODULENAME\":\"Tuition\"")
                && request.contains("\"COLLECTEDFROM\":\"Father\"") && request.contains("\"RECEIVERSIGNATURE\""));
        // The receipt number comes from the value "R-101" of the FeesPayment answer.
        assertEquals("Fees Received Successfully and Receipt Number is R-101", alert());
    }

    @Test
    public void aPaymentWithoutTheParentsSignatureIsNotSent() throws Exception {
        SaFeesCompleteDisplayView screen = openFilled();
        AppDriver.click(screen, R.id.submit_btn_field);
        // Neither pad is signed, and the message names the missing signature.
        assertEquals("Signature cannot be empty", alert());
        // Only the fee-type load was requested, and the SMS section stays hidden.
        assertEquals(1, standIn.requests().size());
        assertFalse(screen.findViewById(R.id.sms_layout_field).isShown());
    }
}
