/*
 * Drives the customer-care ticket lookup under Robolectric, from the status screen through the
 * ticket-number search to the ticket details. searchByTicketNo opens the status screen with
 * organization and role extras, follows the by-number button to the search screen, then types the
 * number and submits. Each test first queues a GetTicketSearch answer on the standIn rule, then
 * checks the recorded request and what the app showed.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Customer care looks up a support ticket by its number, as CcSupportsTicketsView opens the status screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketLookupTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Returns the search screen, not the status screen, so a caller can read its field error or
     * follow on to the screen the submit opened.
     */
    private Activity searchByTicketNo(String ticketNo) {
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "CC1");
        intent.putExtra("RoleID", "5");
        CcSupportTicketStatusView status = AppDriver.open(CcSupportTicketStatusView.class, intent);
        AppDriver.click(status, R.id.by_ticket_no_btn_field);
        Activity search = AppDriver.follow();
        AppDriver.type(search, R.id.ticket_no_field, ticketNo);
        AppDriver.click(search, R.id.submit_btn_field);
        // Settling comes last so that work queued by the submit has finished before the caller
        // asserts on requests, dialogs or the next screen.
        AppDriver.settle();
        return search;
    }

    @Test
    public void foundTicketOpensItsDetails() throws Exception {
        // GetTicketSearchResult holds a JSON string rather than an array, which is why the quotes
        // are escaped twice. That string decodes to a one-element array whose TICKETNO is T100.
        standIn.answer("GetTicketSearch", "{\"GetTicketSearchResult\":\"[{\\\"TICKETNO\\\":\\\"T100\\\","
                + "\\\"STATUS\\\":\\\"Open\\\",\\\"DESCRIPTION\\\":\\\"App crashes\\\",\\\"LOGINNAME\\\":\\\"Ravi\\\"}]\"}");
        searchByTicketNo("T100");
        // The ticket number travels as the last path segment, so the recorded request must contain
        // GetTicketSearch/T100.
        assertTrue(standIn.requests().toString().contains("GetTicketSearch/T100"));
        Activity info = AppDriver.follow();
        assertTrue(info instanceof CcSupportTicketInfoView);
        assertTrue(AppDriver.texts(info).containsAll(java.util.Arrays.asList("T100", "Open", "App crashes", "Ravi")));
    }

    @Test
    public void unknownTicketIsReportedAndEmptyNumberIsRefused() throws Exception {
        standIn.answer("GetTicketSearch", "{\"GetTicketSearchResult\":\"[]\"}");
        searchByTicketNo("T999");
        assertEquals("No tickets found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A second search in the same test with an empty number is expected to be refused on the
        // field itself, with the text of the ticket_no_cannot_be_empty resource.
        Activity search = searchByTicketNo("");
        assertEquals(search.getString(R.string.ticket_no_cannot_be_empty),
                ((android.widget.EditText) search.findViewById(R.id.ticket_no_field)).getError().toString());
    }
}
