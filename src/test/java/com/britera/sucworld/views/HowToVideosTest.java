/*
 * Opens VideoPlayingView in video mode 32 for a cached school-admin login, with the how-to-videos
 * request answered by the StandIn rule. The first test checks that the request carries the role
 * and mode, that the returned video is listed, and that tapping it starts the player with its
 * code. The second test checks the no-videos message.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin watching the how-to videos of a screen (here the time tables'). */
@RunWith(RobolectricTestRunner.class)
public class HowToVideosTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As SaTimeTableView.openVideo opens it, for a logged-in school admin. */
    private Activity open() {
        // Picasso takes its singleton only once per JVM; a later call throws
        // IllegalStateException, which is ignored.
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this JVM
        }
        // The screen reads the login from this cache; role 3 here is what the request's RoleId
        // must carry.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"A1\",\"RoleID\":\"3\"}", LoginUser.class), 1);
        // The VideoMode extra 32 must reach the request as VMode 32.
        return AppDriver.open(VideoPlayingView.class, new Intent().putExtra("VideoMode", 32));
    }

    @Test
    public void theScreensVideosAreListedAndOnePlays() throws Exception {
        standIn.answerStatus("HowToVideosURL", "success", "[{\"SNO\":1,\"NameOfVideo\":\"Creating a time table\",\"VideoURL\":\"xyz987\"}]");
        Activity screen = open();
        // Backslashes are dropped so that escaped quotes in the recorded request can match the
        // plain strings below.
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"RoleId\":\"3\"") && request.contains("\"VMode\":32"));
        ListView list = screen.findViewById(R.id.custom_list_view);
        // Makes the ListView create its rows, so their texts can be read.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Creating a time table"));
        // Tapping the first row must start the player with that row's VideoURL as
        // SelectedVideoCode.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DemoVideoSelectedVideoPlayingView.class.getName(), next.getComponent().getClassName());
        assertEquals("xyz987", next.getStringExtra("SelectedVideoCode"));
    }

    @Test
    public void noVideosSaySo() throws Exception {
        // With a failure status and an empty answer, the screen must show the no_videos_found
        // string in an alert.
        standIn.answerStatus("HowToVideosURL", "failure", "");
        Activity screen = open();
        assertEquals(screen.getString(R.string.no_videos_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
