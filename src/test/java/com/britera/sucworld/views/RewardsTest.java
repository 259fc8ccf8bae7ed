/*
 * Tests the rewards screen. Opening it with an organization code requests ScratchCard with Mode 2,
 * adds the amounts of active cards into the smart-cash field and lists every card in a
 * RecyclerView. An empty answer shows an alert instead.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The school's scratch-card rewards, as HomeScreenView opens SaRewardsView. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        // Settles once before each test, before any answer is primed or the screen is opened.
        AppDriver.settle();
    }

    private SaRewardsView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaRewardsView.class, intent);
    }

    @Test
    public void theActiveCardsAddUpToTheSmartCashEarned() throws Exception {
        // Three cards, the second of them inactive.
        standIn.answerStatus("ScratchCard", "success", "[{\"Id\":1,\"ScratchAmount\":10,\"IsActive\":1},"
                + "{\"Id\":2,\"ScratchAmount\":20,\"IsActive\":0},{\"Id\":3,\"ScratchAmount\":5,\"IsActive\":1}]");
        SaRewardsView screen = open();

        String request = standIn.requests().get(0);
        // The key is spelled OrganisationCode in the request.
        assertTrue(request, request.contains("\"OrganisationCode\":\"ORG1\"") && request.contains("\"Mode\":2"));
        // 10 + 5 = 15: only cards with IsActive 1 count, so the 20 is left out.
        assertEquals("15", ((TextView) screen.findViewById(R.id.total_smart_cash_earned_field)).getText().toString());
        // All three cards are listed, the inactive one included.
        assertEquals(3, ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void noCardsIsReported() throws Exception {
        standIn.answerStatus("ScratchCard", "success", "[]");
        open();
        // An empty array gives this alert in place of a total.
        assertEquals("No rewards found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
