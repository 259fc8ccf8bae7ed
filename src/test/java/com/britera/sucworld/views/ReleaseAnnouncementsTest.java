/*
 * Tests the release announcements list. Opening calls GetTopicPosted3 and fills a ListView from
 * the answer, or shows an alert when the answer is empty. onResult, which the add dialog calls
 * after posting, reloads the list, and the reload must replace the rows instead of appending to
 * them. open passes the three extras the Administration menu sends.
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The company's posted release announcements, as the Administration menu opens SucReleaseAnnouncementsView. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseAnnouncementsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open() {
        return AppDriver.open(SucReleaseAnnouncementsView.class,
                new Intent().putExtra("AdminID", "U1").putExtra("OrganizationID", "U1").putExtra("ExecutiveID", "AD01"));
    }

    @Test
    public void postedAnnouncementsAreListed() throws Exception {
        // The answer is a JSON string holding an array, and PDATE uses the server's /Date(...)/
        // form.
        standIn.answer("GetTopicPosted3", "{\"GetTopicPosted3Result\":\"[{\\\"AID\\\":3,\\\"DESCRIPTION\\\":\\\"Version 5 released\\\","
                + "\\\"SENDER\\\":\\\"SysAdmin\\\",\\\"PDATE\\\":\\\"/Date(1700000000000)/\\\"}]\"}");
        Activity screen = open();
        // The request path must carry that fixed argument; the test only checks that it is
        // present.
        assertTrue(standIn.requests().toString(), standIn.requests().get(0).contains("GetTopicPosted3/1401;SysAdmin"));
        ListView list = screen.findViewById(R.id.announcements_list);
        // One announcement in, one adapter item out.
        assertEquals(1, list.getAdapter().getCount());
        // Populating builds the row views, so the description text can be found.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(screen).contains("Version 5 released"));
    }

    @Test
    public void anAddedAnnouncementReloadsTheListWithoutRepeats() throws Exception {
        standIn.answer("GetTopicPosted3", "{\"GetTopicPosted3Result\":\"[{\\\"AID\\\":3,\\\"DESCRIPTION\\\":\\\"Version 5 released\\\","
                + "\\\"SENDER\\\":\\\"SysAdmin\\\",\\\"PDATE\\\":\\\"/Date(1700000000000)/\\\"}]\"}");
        SucReleaseAnnouncementsView screen = (SucReleaseAnnouncementsView) open();
        // as the add dialog reports a posted announcement
        screen.onResult(null);
        AppDriver.settle();
        // Still 1 after the second load of the same answer; 2 would mean the old rows were kept.
        assertEquals(1, ((ListView) screen.findViewById(R.id.announcements_list)).getAdapter().getCount());
    }

    @Test
    public void noAnnouncementsIsReported() throws Exception {
        standIn.answer("GetTopicPosted3", "{\"GetTopicPosted3Result\":\"[]\"}");
        open();
        // An empty array gives this alert and no rows.
        assertEquals("No Announcements Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
