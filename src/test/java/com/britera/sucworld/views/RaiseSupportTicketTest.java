/*
 * Drives the school's signed support ticket screen under Robolectric. fill() opens it with the
 * organization and role extras and types the name, contact number and description. Each test then
 * gives or withholds the signature from the pad and submits. The TICKET request is only sent when
 * the contact number is accepted and a signature has been given, and its result is shown as the
 * ticket id.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A signed support ticket raised by the school, as SaSupportsTicketsView opens SaRaiseSupportTicketView. */
@RunWith(RobolectricTestRunner.class)
public class RaiseSupportTicketTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    /**
     * Only the contact number changes between tests, so each refusal can be traced to it or to the
     * missing signature.
     */
    private SaRaiseSupportTicketView fill(String contact) {
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "ORG1");
        intent.putExtra("RoleID", "3");
        SaRaiseSupportTicketView screen = AppDriver.open(SaRaiseSupportTicketView.class, intent);
        AppDriver.type(screen, R.id.issued_by_name_field, "R. Rao");
        AppDriver.type(screen, R.id.contact_number_field, contact);
        AppDriver.type(screen, R.id.description_comments_field, "Fees report does not open");
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theTicketIsRaisedAndItsNumberShown() throws Exception {
        // A success answer whose value, T-42, should appear at the end of the confirmation
        // message.
        standIn.answerStatus("TICKET", "success", "T-42");
        SaRaiseSupportTicketView screen = fill("9876543210");
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        // Encodes a 4x4 bitmap as PNG and passes the bytes to onResult, the same way the signature
        // pad delivers a signature.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, signature);
        screen.onResult(signature.toByteArray());
        AppDriver.click(screen, R.id.submit_btn_field);

        // The ticket is the first request. It carries the organization and role extras as OID and
        // ROLEID, the typed description, and STATUS "open".
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"OID\":\"ORG1\"") && request.contains("\"ROLEID\":\"3\"")
                && request.contains("\"DESCRIPTION\":\"Fees report does not open\"") && request.contains("\"STATUS\":\"open\""));
        assertEquals("Ticket submitted successfully and your Ticket id is T-42", alert());
        // The dialog's neutral button starts HomeScreenView, which the shadow records as the next
        // activity started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertEquals(HomeScreenView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongContactNumberIsRefused() throws Exception {
        // "12345" is refused as a contact number where "9876543210" is accepted, and nothing is
        // sent.
        AppDriver.click(fill("12345"), R.id.submit_btn_field);
        assertEquals("Please enter a valid Contact Number", alert());
        assertEquals(0, standIn.requests().size());
    }

    @Test
    public void anUnsignedTicketAsksForTheSignature() throws Exception {
        // With a valid number but no signature, submit stops at the signature alert.
        AppDriver.click(fill("9876543210"), R.id.submit_btn_field);
        assertEquals("Please add your signature", alert());
        assertEquals(0, standIn.requests().size());
    }
}
