/*
 * Opens text announcements from the parent's selection menu and checks both the listed text and
 * the message shown when nothing is posted. The fetch runs as the list screen opens, so it is
 * always the first request recorded.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A parent reading the school's text announcements. */
@RunWith(RobolectricTestRunner.class)
public class ParentAnnouncementsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Opens the selection menu, taps the text announcements button, and returns the list activity
     * that tap started.
     */
    private Activity openTextAnnouncements() {
        Activity menu = AppDriver.open(PsAnnouncementsSelectionView.class, ParentLogin.intent());
        AppDriver.click(menu, R.id.text_announcements_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void theSchoolsTextAnnouncementsAreListed() throws Exception {
        standIn.answer("GetTopicPosted2", "{\"GetTopicPosted2Result\":\"[{\\\"SNO\\\":1,\\\"AID\\\":\\\"Holiday\\\",\\\"PDATE\\\":\\\"/Date(1600000000000)/\\\",\\\"DESCRIPTION\\\":\\\"School closed on Monday\\\"}]\"}");
        Activity list = openTextAnnouncements();
        // The request path must carry these exact semicolon-joined values after the service name.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetTopicPosted2/ORG1;1401;School"));
        // populateItems makes the ListView create its rows, so the description text becomes
        // visible to texts.
        shadowOf((ListView) list.findViewById(R.id.announcements_list)).populateItems();
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("School closed on Monday"));
    }

    @Test
    public void noAnnouncementsSaySo() throws Exception {
        // An empty-string result must produce the no-announcements dialog rather than an empty
        // list.
        standIn.answer("GetTopicPosted2", "{\"GetTopicPosted2Result\":\"\"}");
        Activity list = openTextAnnouncements();
        assertEquals(list.getString(R.string.no_announcements_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
