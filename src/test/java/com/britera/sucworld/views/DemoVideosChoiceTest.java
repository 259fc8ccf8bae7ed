/*
 * Checks that a demo video opened from the new student registration screen plays in the language
 * the parent picks. The screen requests the video list for role 4, groups entries by video name,
 * and offers the languages for the clicked name in a dialog. Picking a language opens the player
 * with that entry's video code. Picasso's singleton is set first; the call throws once an earlier
 * test in the same JVM has set it.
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
import org.robolectric.shadows.ShadowDialog;

/** A new student's parent watching a demo video of the app in a chosen language. */
@RunWith(RobolectricTestRunner.class)
public class DemoVideosChoiceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theVideoInTheChosenLanguageIsPlayed() throws Exception {
        // The two entries share the name "App tour" and differ by language and video code.
        standIn.answer("GetVideoUrls", "{\"GetVideoUrlsResult\":\"[{\\\"NameOfVideo\\\":\\\"App tour\\\",\\\"Language\\\":\\\"English\\\",\\\"VideoURL\\\":\\\"tour-en\\\"},"
                + "{\\\"NameOfVideo\\\":\\\"App tour\\\",\\\"Language\\\":\\\"Telugu\\\",\\\"VideoURL\\\":\\\"tour-te\\\"}]\"}");
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(org.robolectric.RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this JVM
        }
        // StudentNewRegistrationScreenOneView's demo button starts it without extras.
        DemoVideoPlayingView videos = AppDriver.open(DemoVideoPlayingView.class);
        // The video list is asked for with Roleid 4.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"VideoURL\":[{\"Roleid\":4}]}"));
        assertTrue(AppDriver.texts(videos).toString(), AppDriver.texts(videos).contains("App tour"));

        shadowOf((ListView) videos.findViewById(R.id.custom_list_view)).performItemClick(0);
        AppDriver.settle();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.languages_list_view);
        // Both languages of "App tour" are offered, in the order they were returned.
        assertEquals(2, languages.getAdapter().getCount());
        // Position 1 is Telugu, so its code "tour-te" must reach the player.
        shadowOf(languages).performItemClick(1);
        AppDriver.settle();

        Activity player = AppDriver.follow();
        assertEquals(DemoVideoSelectedVideoPlayingView.class, player.getClass());
        assertEquals("tour-te", player.getIntent().getStringExtra("SelectedVideoCode"));
    }
}
