/*
 * Drives the parent's remarks and reviews screens under Robolectric. Each test registers a
 * GetTopicPosted reply on the standIn rule, opens a screen with the parent login intent, and
 * builds the list rows. It then checks the recorded request and the text on screen. Both screens
 * share one reply and differ only in the middle number of the request path.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent reading the remarks and reviews the teachers wrote about their child. */
@RunWith(RobolectricTestRunner.class)
public class ParentRemarksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The result value is a JSON array encoded as a string, hence the double escaping; its single
     * DESCRIPTION is the text both listing tests look for.
     */
    private static final String ANSWER = "{\"GetTopicPostedResult\":\"[{\\\"SNO\\\":2,\\\"DESCRIPTION\\\":\\\"Good handwriting\\\",\\\"SENDER\\\":\\\"Class teacher\\\"}]\"}";

    private Activity openAndList(Class<? extends Activity> screenClass) {
        Activity screen = AppDriver.open(screenClass, ParentLogin.intent());
        // populateItems makes the ListView shadow create the adapter's rows, so their text becomes
        // visible to AppDriver.texts.
        shadowOf((ListView) screen.findViewById(R.id.list_view)).populateItems();
        return screen;
    }

    @Test
    public void theChildsRemarksAreListed() throws Exception {
        standIn.answer("GetTopicPosted", ANSWER);
        Activity screen = openAndList(PsRemarksView.class);
        // The request string doubles as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetTopicPosted/S1;1800;Student"));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Good handwriting"));
    }

    @Test
    public void theChildsReviewsAreListed() throws Exception {
        standIn.answer("GetTopicPosted", ANSWER);
        Activity screen = openAndList(PsReviewsView.class);
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetTopicPosted/S1;1801;Student"));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Good handwriting"));
    }

    @Test
    public void noRemarksShowTheEmptyNote() throws Exception {
        standIn.answer("GetTopicPosted", "{\"GetTopicPostedResult\":\"\"}");
        Activity screen = openAndList(PsRemarksView.class);
        // An empty result string must make the no-remarks note visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_remarks_found_field).getVisibility());
    }
}
