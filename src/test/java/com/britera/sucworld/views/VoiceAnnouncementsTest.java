/*
 * Tests open SaSmsView for school ORG1 and follow its voice announcements button; the list screen
 * loads through GetTopicPosted11. A long press, a confirm and an acknowledgment of the result
 * delete one announcement through DeleteVoice, and an empty array is reported by alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's voice announcements, from the SMS menu: listed, and one deleted by a long press. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAnnouncementsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open(String announcements) throws Exception {
        // The array is quoted into a JSON string because the result value is a string holding
        // JSON.
        standIn.answer("GetTopicPosted11", "{\"GetTopicPosted11Result\":" + JSONObject.quote(announcements) + "}");
        Activity menu = AppDriver.open(SaSmsView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        AppDriver.click(menu, ViewIds.voiceAnnouncementsBtnField);
        return AppDriver.follow();
    }

    @Test
    public void theAnnouncementsAreListedAndOneIsDeleted() throws Exception {
        standIn.answer("DeleteVoice", "{\"DeleteVoiceResult\":\"success\"}");
        Activity list = open("[{\"SNO\":4,\"SENDER\":\"Principal\",\"DESCRIPTION\":\"Holiday tomorrow\",\"TODATE\":\"1600000000000\"}]");
        // The list request is a path: the school code followed by fixed segments.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetTopicPosted11/ORG1;2200;School"));
        ListView rows = list.findViewById(R.id.announcements_list);
        // populateItems makes the ListView build its rows so their texts can be read.
        shadowOf(rows).populateItems();
        assertTrue(AppDriver.texts(list).contains("Holiday tomorrow"));

        // The long press goes straight to the listener for position 0, with no row view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"SNO\":4"));
        // This second positive button is on the alert shown after deletion; once it is pressed,
        // the row is gone from the adapter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void noAnnouncementsIsSaid() throws Exception {
        open("[]");
        assertEquals("No announcements found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
