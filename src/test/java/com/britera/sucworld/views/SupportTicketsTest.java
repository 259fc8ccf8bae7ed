/*
 * Checks a school admin's ticket hub, opened with organization id, organization code and role_id
 * extras. Listing asks GetTicketSearchbySchool for the school's id and fills a ListView whose row
 * opens the ticket. The status menu's by-code button reaches the same list through one more
 * screen. The raise button starts the raise screen with the role passed on.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A school admin's support tickets: the school's tickets listed, one opened, and a new one raised with the role. */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * A single ticket, so each listing test expects exactly one adapter row. JSONObject.quote
     * wraps it as the string value that the result field needs.
     */
    private static final String TICKETS = "[{\"TICKETNO\":\"T7\",\"LOGINNAME\":\"Asha\",\"OCONTCTNUMBER\":\"98\","
            + "\"DESCRIPTION\":\"Bus app down\",\"STATUS\":\"Open\",\"DATETIME\":\"/Date(1600000000000)/\"}]";

    /** As the home screen's school-admin menu opens it. */
    private Activity openHub() {
        return AppDriver.open(SaSupportsTicketsView.class,
                new Intent().putExtra("OrganizationID", "ORG1").putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
    }

    @Test
    public void theSchoolsTicketsAreListedAndOneOpens() throws Exception {
        standIn.answer("GetTicketSearchbySchool", "{\"GetTicketSearchbySchoolResult\":" + JSONObject.quote(TICKETS) + "}");
        AppDriver.click(openHub(), R.id.ticket_status_btn_field);
        Activity list = AppDriver.follow();
        // The school's OrganizationID, ORG1, is expected as the path segment after
        // GetTicketSearchbySchool.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetTicketSearchbySchool/ORG1"));
        ListView rows = list.findViewById(R.id.custom_list_view);
        assertEquals(1, rows.getAdapter().getCount());

        // performItemClick on position 0 fires the list's item click, which is expected to open
        // the details showing T7.
        shadowOf(rows).performItemClick(0);
        Activity info = AppDriver.follow();
        assertTrue(AppDriver.texts(info).containsAll(java.util.Arrays.asList("T7", "Bus app down")));
    }

    @Test
    public void theTicketsByTheSchoolsCodeAreListedFromTheStatusMenu() throws Exception {
        standIn.answer("GetTicketSearchbySchool", "{\"GetTicketSearchbySchoolResult\":" + JSONObject.quote(TICKETS) + "}");
        Activity menu = AppDriver.open(SaSupportTicketStatusView.class, new Intent().putExtra("OrganizationID", "ORG1"));
        AppDriver.click(menu, R.id.by_organization_code_btn_field);
        // There are two follows because the by-code button opens an intermediate screen, which in
        // turn starts the list screen.
        AppDriver.follow();
        Activity list = AppDriver.follow();
        // The list's request is the second one recorded, so the intermediate screen is expected to
        // send one request of its own first.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("GetTicketSearchbySchool/ORG1"));
        assertEquals(1, ((ListView) list.findViewById(R.id.custom_list_view)).getAdapter().getCount());
    }

    @Test
    public void aNewTicketCarriesTheRole() {
        AppDriver.click(openHub(), R.id.raise_ticket_btn_field);
        // The next started intent is read without being followed, so the raise screen is never
        // created. Only its class is checked, along with the RoleID extra, which must carry the
        // hub's role_id value 3.
        Intent raise = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaRaiseSupportTicketView.class.getName(), raise.getComponent().getClassName());
        assertEquals("3", raise.getStringExtra("RoleID"));
    }
}
