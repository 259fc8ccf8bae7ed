/*
 * Drives the Tickets hub opened from the Administration menu under Robolectric, through both of
 * its buttons. One test raises a ticket: it is refused first for an empty contact number, then for
 * a missing signature, and is then sent with the signature bytes. The other follows Ticket status
 * to the shared status screen and searches tickets by school code. Answers are registered before
 * the hub opens, and follow() gives the screen each click started.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowAlertDialog;

/** A signed ticket raised from the Tickets screen, as the Administration menu opens TicketView. */
@RunWith(RobolectricTestRunner.class)
public class RaiseTicketTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aSignedTicketIsSent() throws Exception {
        // The result holds a STATUS and a VALUE, and the VALUE T42 ends up in the confirmation
        // message.
        standIn.answer("TICKET", "{\"TICKETResult\":\"[{\\\"STATUS\\\":\\\"success\\\",\\\"VALUE\\\":\\\"T42\\\"}]\"}");
        // As the Administration menu (HomeScreenView.openAdminScreen) puts the signed-in user's codes.
        Activity tickets = AppDriver.open(TicketView.class, new Intent().putExtra("AdminID", "U1").putExtra("UniqueCode", "ADM3001"));
        AppDriver.click(tickets, R.id.raise_ticket_btn_field);
        RaiseTicketView raise = (RaiseTicketView) AppDriver.follow();
        // Submitting the untouched form stops first at the contact number, shown as an error on
        // that field.
        AppDriver.click(raise, R.id.submit_btn_field);
        assertEquals("Contact Number Cannot be empty", ((EditText) raise.findViewById(R.id.contact_number_field)).getError().toString());
        AppDriver.type(raise, R.id.contact_number_field, "9000000001");
        AppDriver.type(raise, R.id.description_comments_field, "App does not open");
        AppDriver.click(raise, R.id.submit_btn_field);
        // Text fields are now filled, so the missing signature is the remaining refusal, shown as
        // an alert.
        assertEquals("Please upload Signature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // What the signature pad hands back.
        raise.onResult(new byte[]{1, 2, 3});
        // After the bytes from onResult, submit goes through and sends the ticket.
        AppDriver.click(raise, R.id.submit_btn_field);
        AppDriver.settle();
        // The ticket is the first and only request, since both refusals sent nothing.
        String sent = standIn.requests().get(0);
        // LOGINNAME comes from the UniqueCode extra. The signature bytes go as encoded text ending
        // in a newline. The (?s) flag lets the match span lines, and DATETIME must start with four
        // digits and a hyphen.
        assertTrue(sent, sent.startsWith("POST /TICKET ") && sent.contains("\"LOGINNAME\":\"ADM3001\"") && sent.contains("\"CONTACTNO\":\"9000000001\"")
                && sent.contains("\"DESCRIPTION\":\"App does not open\"") && sent.contains("\"STATUS\":\"open\"") && sent.contains("\"SIGNATURE\":\"AQID\\n\"")
                && sent.matches("(?s).*\"DATETIME\":\"\\d{4}-.*"));
        assertEquals("Ticket submitted successfully and your Ticket id is T42", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Ticket status: a ticket looked up by its school's code, on the status screen that customer care uses too. */
    @Test
    public void ticketStatusLooksUpASchoolsTickets() throws Exception {
        // One open ticket, T100, for the school search to list.
        standIn.answer("GetTicketSearchbySchool", "{\"GetTicketSearchbySchoolResult\":\"[{\\\"TICKETNO\\\":\\\"T100\\\",\\\"STATUS\\\":\\\"Open\\\"}]\"}");
        Activity tickets = AppDriver.open(TicketView.class, new Intent().putExtra("AdminID", "U1"));
        AppDriver.click(tickets, R.id.ticket_status_btn_field);
        Activity status = AppDriver.follow();
        // The Ticket status button opens the customer-care status screen rather than a screen of
        // its own.
        assertTrue(status instanceof CcSupportTicketStatusView);
        AppDriver.click(status, R.id.by_organization_code_btn_field);
        Activity search = AppDriver.follow();
        AppDriver.type(search, R.id.organization_code_field, "ORG1");
        AppDriver.click(search, R.id.submit_btn_field);
        // The organization code is sent in the request path, and this search is the first request
        // made.
        assertTrue(standIn.requests().toString(), standIn.requests().get(0).contains("GetTicketSearchbySchool/ORG1"));
        Activity list = AppDriver.follow();
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("T100"));
    }
}
