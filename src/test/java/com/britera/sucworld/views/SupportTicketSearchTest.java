/*
 * Exercises a school admin's ticket-number search. openSearch opens the admin status screen with
 * only an organization id and follows its by-number button. answerTickets queues a GetTicketSearch
 * answer that wraps a ticket array. One test checks that a found ticket leads to the admin details
 * screen with its fields. The other checks that an empty number is refused without a request, and
 * that an empty result brings up a no-tickets dialog.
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

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin looking up a support ticket by its number. */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketSearchTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** From the support-ticket menu, as the home screen opens it, to the ticket-number search. */
    private Activity openSearch() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "ORG1");
        Activity menu = AppDriver.open(SaSupportTicketStatusView.class, intent);
        AppDriver.click(menu, R.id.by_ticket_no_btn_field);
        return AppDriver.follow();
    }

    /**
     * JSONObject.quote escapes the array into a JSON string literal. That gives the same
     * string-inside-object shape the other ticket tests escape by hand.
     */
    private void answerTickets(String tickets) throws Exception {
        standIn.answer("GetTicketSearch", "{\"GetTicketSearchResult\":" + JSONObject.quote(tickets) + "}");
    }

    @Test
    public void theFoundTicketIsShown() throws Exception {
        answerTickets("[{\"TICKETNO\":\"T42\",\"LOGINNAME\":\"Asha\",\"OCONTCTNUMBER\":\"9876543210\","
                + "\"DESCRIPTION\":\"Fees screen blank\",\"STATUS\":\"Open\",\"DATETIME\":\"/Date(1600000000000)/\"}]");
        Activity search = openSearch();
        // The spaces are typed on purpose: the request must name GetTicketSearch/T42, so the
        // screen has to trim the number before sending.
        AppDriver.type(search, R.id.ticket_no_field, " T42 ");
        AppDriver.click(search, R.id.submit_btn_field);
        AppDriver.settle();

        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetTicketSearch/T42"));
        Activity info = AppDriver.follow();
        assertTrue(info instanceof SaSupportTicketInfoView);
        assertTrue(AppDriver.texts(info).containsAll(java.util.Arrays.asList("T42", "Asha", "Open", "Fees screen blank")));
    }

    @Test
    public void anEmptyNumberSendsNothingAndNoMatchIsSaid() throws Exception {
        Activity search = openSearch();
        AppDriver.click(search, R.id.submit_btn_field);
        assertEquals("Ticket no cannot be empty", ((EditText) search.findViewById(R.id.ticket_no_field)).getError().toString());
        // With no request recorded, the empty-number check has stopped the submit before any call
        // was made.
        assertTrue(standIn.requests().isEmpty());

        // The answer is queued after the first submit and the same search screen is reused, so
        // this empty result applies only to the T99 search.
        answerTickets("[]");
        AppDriver.type(search, R.id.ticket_no_field, "T99");
        AppDriver.click(search, R.id.submit_btn_field);
        AppDriver.settle();
        assertEquals("No tickets found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
