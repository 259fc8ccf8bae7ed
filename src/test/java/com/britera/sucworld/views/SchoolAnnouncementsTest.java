/*
 * Checks the announcements list reached from the admin's Announcements hub. The list is fetched
 * through a GetTopicPosted2 path request for ORG1 and shows each description above the "Add
 * announcement" button. A long press and confirmation delete a row by its SNO. An empty answer
 * produces a "No announcements found" message.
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
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's announcements, listed and one deleted, from the school admin's Announcements tile. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAnnouncementsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Opens the hub with the role 3 extras and presses its announcements button. It returns the
     * list screen that press started, after any answers have been primed.
     */
    private Activity openList() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "SA1");
        intent.putExtra("UniqueCode", "SA1");
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        Activity hub = AppDriver.open(SaAnnouncementsView.class, intent);
        AppDriver.click(hub, R.id.announcements_btn_field);
        return AppDriver.follow();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void announcementsAreListedAndOneIsDeleted() throws Exception {
        standIn.answer("GetTopicPosted2", "{\"GetTopicPosted2Result\":\"[{\\\"SNO\\\":11,\\\"DESCRIPTION\\\":\\\"Exams start Monday\\\",\\\"PDATE\\\":\\\"/Date(1600000000000)/\\\"},"
                + "{\\\"SNO\\\":12,\\\"DESCRIPTION\\\":\\\"Annual day\\\",\\\"PDATE\\\":\\\"/Date(1600000000000)/\\\"}]\"}");
        standIn.answerStatus("MASTERTOPICSHISTORYDELETE", "success", "deleted");
        Activity list = openList();
        assertTrue(list instanceof SaAnnouncementsListView);
        // The organisation code travels in the request path, not in a JSON body.
        assertTrue(standIn.requests().get(0).contains("GetTopicPosted2/ORG1;1401;School"));
        ListView rows = list.findViewById(R.id.announcements_list);
        assertEquals(2, rows.getAdapter().getCount());
        // The list has its room above the "Add announcement" button: both rows are seen
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.contains("Exams start Monday") && texts.contains("Annual day") && texts.contains("Add announcement"));

        // A long press on position 1 picks the second row, so the delete must carry that row's
        // SNO, 12, not the first row's 11.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The positive button confirms the delete. The second request must name only SNO 12 under
        // MASTERTOPICSHISTORYDELETE.
        assertTrue(standIn.requests().get(1).contains("{\"MASTERTOPICSHISTORYDELETE\":[{\"SNO\":12}]}"));
        assertEquals("Announcement deleted successfully", alert());
    }

    @Test
    public void noAnnouncementsIsTold() throws Exception {
        // An empty list inside the result string is the case that triggers the "No announcements
        // found" message.
        standIn.answer("GetTopicPosted2", "{\"GetTopicPosted2Result\":\"[]\"}");
        openList();
        assertEquals("No announcements found", alert());
    }
}
