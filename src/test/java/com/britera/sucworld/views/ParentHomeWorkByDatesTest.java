/*
 * submitDates answers the class lookup with ClassId 5, opens the date screen with ParentLogin's
 * extras and taps submit. The first recorded request is that lookup, carrying StudentCode S1. The
 * second is the dated topic query, whose AID 5 is the looked-up class. The list screen that
 * follows must send the same query again and show the answered description once its ListView is
 * populated. When GetTopicPosted20Result is given as an empty string, the latest alert must show
 * the no-home-works string instead.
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

/** A parent looking up the class's home work set between two dates. */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeWorkByDatesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Answers must be registered before the screen sends its requests; each test registers its own
     * topic answer before calling this.
     */
    private Activity submitDates() throws Exception {
        standIn.answerStatus("GetOcodeByStuCode", "success", "[{\"ClassId\":5}]");
        Activity screen = AppDriver.open(PsHomeWorkSelectDatesView.class, ParentLogin.intent());
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    @Test
    public void theClassesHomeWorkBetweenTheDatesOpens() throws Exception {
        standIn.answer("GetTopicPosted20", "{\"GetTopicPosted20Result\":\"[{\\\"SNO\\\":9,\\\"DESCRIPTION\\\":\\\"Read chapter 2\\\"}]\"}");
        Activity screen = submitDates();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"StudentCode\":\"S1\""));
        // Escaped quotes are removed so that this can be compared, unchanged, with the list
        // screen's request below.
        String request = standIn.requests().get(1).replace("\\", "");
        assertTrue(request, request.contains("\"AID\":5") && request.contains("\"TID\":800") && request.contains("\"FROMDATE\":"));
        Activity list = AppDriver.follow();
        assertEquals(PsHomeWorkSelected.class, list.getClass());
        assertEquals("S1", list.getIntent().getStringExtra("UniqueCode"));
        // the list asks for the same class and dates
        assertEquals(request, standIn.requests().get(2).replace("\\", ""));
        // populateItems makes the shadowed ListView create its rows; without it the row texts
        // would not be among the screen's texts.
        shadowOf((ListView) list.findViewById(R.id.home_works_list_field)).populateItems();
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("Read chapter 2"));
    }

    @Test
    public void noHomeWorkBetweenTheDatesSaysSo() throws Exception {
        standIn.answer("GetTopicPosted20", "{\"GetTopicPosted20Result\":\"\"}");
        Activity screen = submitDates();
        assertEquals(screen.getString(R.string.no_homeworks_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
