/*
 * Exercises the payment screen under Robolectric. A helper opens it with executive extras, types
 * an organisation code so the lookup answers with a school, and fills the payment fields. Each
 * test then adds or withholds the proof image and signatures and presses submit. Requests are
 * recorded in order with the lookup first, so a second request means the payment went out. The
 * last test cuts the network while the code is edited, so the new code is never looked up.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales executive recording an organisation's payment, found by its code. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationPaymentsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's sales executive menu opens it by class name; the found school's payment filled in. */
    private ExePaymentsUpdateView paymentOfAFoundSchool() throws Exception {
        // The lookup answer is queued before the code is typed, and the GET it answers has a path
        // ending in the typed code, as checked below.
        standIn.answer("GetOrgnasationByOId", "{\"GetOrgnasationByOIdResult\":\"[{\\\"SNO\\\":12,\\\"OrganizationName\\\":\\\"Green Valley School\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        ExePaymentsUpdateView screen = AppDriver.open(ExePaymentsUpdateView.class, intent);
        AppDriver.type(screen, R.id.organization_code_field, "SUC123");
        // Settling lets the lookup run and its answer show the school name before the assertions
        // read the screen.
        AppDriver.settle();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).startsWith("GET /GetOrgnasationByOId/SUC123 "));
        assertTrue(AppDriver.texts(screen).contains("Green Valley School"));
        AppDriver.type(screen, R.id.payment_mode_transaction_id, "TX778");
        AppDriver.type(screen, R.id.transaction_payment_amount_field, "5000");
        AppDriver.type(screen, R.id.contact_person_name_field, "K Rao");
        AppDriver.type(screen, R.id.contact_no_field, "9876543210");
        return screen;
    }

    @Test
    public void aFoundSchoolsPaymentIsSentWithItsProofAndSignatures() throws Exception {
        // The message in this reply is what the final dialog shows, so the two strings must match.
        standIn.answerStatus("PAYMENTDETAILS", "success", "Payment recorded");
        ExePaymentsUpdateView screen = paymentOfAFoundSchool();
        // the proof photo and both signatures as the crop dialog and the signature pads hand them back
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        screen.onBitmapLoaded(image);
        // Each signature pad is clicked before its JPEG bytes are handed back, one pass per pad,
        // with the executive's pad last.
        for (int pad : new int[]{R.id.signature_image_field, R.id.executive_signature_image_field}) {
            AppDriver.click(screen, pad);
            screen.onResult(com.britera.sucworld.utils.CommonUtils.bitmapToJpegBytes(image));
        }
        AppDriver.click(screen, R.id.submit_btn_field);

        // Index 1 is the payment submission, since index 0 was the lookup. EXECUTIVEID matches the
        // intent extra, because nothing typed supplies it.
        String request = standIn.requests().get(1);
        assertTrue(request, request.startsWith("POST /PAYMENTDETAILS ") && request.contains("\"OCODE\":\"SUC123\"")
                && request.contains("\"EXECUTIVEID\":\"EX01\"") && request.contains("\"AMOUNT\":\"5000\""));
        assertEquals("Payment recorded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPaymentWithoutItsProofIsNotSent() throws Exception {
        ExePaymentsUpdateView screen = paymentOfAFoundSchool();
        AppDriver.click(screen, R.id.submit_btn_field);
        // With no proof bitmap loaded, submit stops with this dialog and adds no request beyond
        // the lookup.
        assertEquals("Please enter payment proof", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void aCodeEditedOfflineIsNotPaidUnderTheOldSchoolsName() throws Exception {
        standIn.answerStatus("PAYMENTDETAILS", "success", "Payment recorded");
        ExePaymentsUpdateView screen = paymentOfAFoundSchool();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the edit.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, typing the new code cannot fetch a school for it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.type(screen, R.id.organization_code_field, "SUC124");
        // Connectivity returns before the images and submit, so the refusal comes from the
        // unmatched code, not from being offline.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        screen.onBitmapLoaded(image);
        for (int pad : new int[]{R.id.signature_image_field, R.id.executive_signature_image_field}) {
            AppDriver.click(screen, pad);
            screen.onResult(com.britera.sucworld.utils.CommonUtils.bitmapToJpegBytes(image));
        }
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // Only the first lookup is on record: neither a lookup for SUC124 nor the payment was
        // sent.
        assertEquals(standIn.requests().toString(), 1, standIn.requests().size());
        assertEquals("Please enter valid Organization Code", ((EditText) screen.findViewById(R.id.organization_code_field)).getError().toString());
    }
}
