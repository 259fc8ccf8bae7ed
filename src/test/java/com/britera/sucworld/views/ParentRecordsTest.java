/*
 * Opens the achievements and documents screens with ParentLogin's extras. Both screens query the
 * same topic service and differ in the first request's TID: 100 for achievements and 401 for
 * documents. Each list is populated before its texts are read, then its first item is clicked and
 * the started intent is checked. Achievements open the documents details screen with the row's SNO
 * 12, and documents pass 401 as ImageType. When GetTopicPosted5Result is an empty string, the
 * achievements screen shows its no-achievements text.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** A parent reading the records the school keeps of their child: achievements and documents. */
@RunWith(RobolectricTestRunner.class)
public class ParentRecordsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChildsAchievementsAreListedAndOneOpens() throws Exception {
        // SNO 12 is the value later expected as SelectedValue, so the click must carry the row's
        // SNO into the intent.
        standIn.answer("GetTopicPosted5", "{\"GetTopicPosted5Result\":\"[{\\\"SNO\\\":12,\\\"AID\\\":\\\"Chess\\\",\\\"DESCRIPTION\\\":\\\"First prize\\\"}]\"}");
        Activity screen = AppDriver.open(PsAchievementsView.class, ParentLogin.intent());
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"SCODE\":\"S1\"") && request.contains("\"TID\":100"));
        ListView list = screen.findViewById(R.id.list_view);
        // Rows exist only after populateItems, so both text checks below and the item click depend
        // on it.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("First prize"));
        // The no-data text stays hidden over a filled list
        assertFalse(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains(screen.getString(R.string.no_achievements_found)));
        // performItemClick(0) runs the list's item click handler for the first row, which must
        // start an activity.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaDocumentsDetailsView.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("SelectedValue", 0));
    }

    @Test
    public void noAchievementsSaysSo() throws Exception {
        standIn.answer("GetTopicPosted5", "{\"GetTopicPosted5Result\":\"\"}");
        Activity screen = AppDriver.open(PsAchievementsView.class, ParentLogin.intent());
        // Here the no-achievements text must be among the screen's texts, the reverse of the
        // filled-list case.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains(screen.getString(R.string.no_achievements_found)));
    }

    @Test
    public void theChildsDocumentsAreListed() throws Exception {
        standIn.answer("GetTopicPosted5", "{\"GetTopicPosted5Result\":\"[{\\\"SNO\\\":3,\\\"AID\\\":\\\"Transfer certificate\\\"}]\"}");
        Activity screen = AppDriver.open(PsDocumentsView.class, ParentLogin.intent());
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"SCODE\":\"S1\"") && request.contains("\"TID\":401"));
        ListView list = screen.findViewById(R.id.students_list_view);
        shadowOf(list).populateItems();
        // For documents, only the absence of the no-documents text is checked, not the row's own
        // text.
        assertFalse(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains(screen.getString(R.string.no_documents_found)));
        shadowOf(list).performItemClick(0);
        // ImageType must be 401, the same number as the documents query's TID, not the row's SNO
        // 3.
        assertEquals(401, shadowOf(screen).getNextStartedActivity().getIntExtra("ImageType", 0));
    }
}
