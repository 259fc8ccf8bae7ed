/*
 * Covers a sales executive's support-ticket flow. ticketsMenu opens the executive's ticket menu,
 * and ticketForm follows its raise button to the form and fills in the contact number. Raising a
 * ticket posts the form to TICKET and shows the returned ticket id. The status button leads to the
 * customer-care status screen, whose search asks GetTicketSearch for the typed id. An empty
 * description stops the form before any request is sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sales executive raising a support ticket. */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketRaiseTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** HomeScreenView's sales executive menu tile. */
    private ExeSupportTicketsView ticketsMenu() {
        // All four extras carry EX01, so a check on EX01 below cannot tell which extra a value
        // came from.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        return AppDriver.open(ExeSupportTicketsView.class, intent);
    }

    /** From the menu tile to the ticket form. */
    private ExeRaiseTicketView ticketForm() {
        ExeSupportTicketsView menu = ticketsMenu();
        AppDriver.click(menu, R.id.raise_ticket_btn_field);
        Activity form = AppDriver.follow();
        // The menu is expected to pass ExecutiveID on to the form unchanged.
        assertEquals("EX01", form.getIntent().getStringExtra("ExecutiveID"));
        AppDriver.type(form, R.id.contact_number_field, "9876543210");
        return (ExeRaiseTicketView) form;
    }

    @Test
    public void aSignedTicketIsRaised() throws Exception {
        // answerStatus gives a success status with T-881 as payload, and that id reappears at the
        // end of the success dialog text.
        standIn.answerStatus("TICKET", "success", "T-881");
        ExeRaiseTicketView form = ticketForm();
        AppDriver.type(form, R.id.description_comments_field, "ID cards not delivered");
        // the signature as the signature pad hands it back
        form.onResult(com.britera.sucworld.utils.CommonUtils.bitmapToJpegBytes(
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        // The submit is checked through the first recorded request only, so nothing may be sent
        // between opening the form and this click.
        AppDriver.click(form, R.id.submit_btn_field);

        String request = standIn.requests().get(0);
        // The request line must start with the POST method and the /TICKET path. The login name,
        // the description and a lower-case open status are matched inside its JSON body.
        assertTrue(request, request.startsWith("POST /TICKET ") && request.contains("\"LOGINNAME\":\"EX01\"")
                && request.contains("\"DESCRIPTION\":\"ID cards not delivered\"") && request.contains("\"STATUS\":\"open\""));
        assertEquals("Ticket submitted successfully and your Ticket id is T-881",
                org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Ticket status: the raised ticket's id, looked up on the status screen that customer care uses too. */
    @Test
    public void aRaisedTicketsStatusIsLookedUpByItsId() throws Exception {
        // The answer holds only TICKETNO and STATUS, yet the details screen is still expected to
        // open and show both.
        standIn.answer("GetTicketSearch", "{\"GetTicketSearchResult\":\"[{\\\"TICKETNO\\\":\\\"T-881\\\",\\\"STATUS\\\":\\\"Open\\\"}]\"}");
        AppDriver.click(ticketsMenu(), R.id.ticket_status_btn_field);
        Activity status = AppDriver.follow();
        assertTrue(status instanceof CcSupportTicketStatusView);
        AppDriver.click(status, R.id.by_ticket_no_btn_field);
        Activity search = AppDriver.follow();
        AppDriver.type(search, R.id.ticket_no_field, "T-881");
        AppDriver.click(search, R.id.submit_btn_field);
        // This path has no settle() before the check, unlike the customer-care lookup, so the
        // request must already be recorded when the click returns.
        assertTrue(standIn.requests().toString(), standIn.requests().get(0).contains("GetTicketSearch/T-881"));
        assertTrue(AppDriver.texts(AppDriver.follow()).containsAll(java.util.Arrays.asList("T-881", "Open")));
    }

    @Test
    public void theTicketFormNeedsADescription() throws Exception {
        ExeRaiseTicketView form = ticketForm();
        AppDriver.click(form, R.id.submit_btn_field);
        assertEquals("Description Cannot be empty", ((EditText) form.findViewById(R.id.description_comments_field)).getError().toString());
        // An empty request list shows that the description check runs before anything is sent.
        assertTrue(standIn.requests().isEmpty());
    }
}
