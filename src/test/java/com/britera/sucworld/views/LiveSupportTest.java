/*
 * Opens two screens from the Administration menu with the same admin and executive extras. For
 * each it checks one effect: the URL the support page's WebView loads when it starts, and the text
 * passed to text-to-speech when the second button is clicked.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The company's live support chat page and its voice announcements, as the Administration menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class LiveSupportTest {

    /**
     * Both screens are started with these two extras, as the menu passes them.
     */
    private static Intent opener() {
        return new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "AD01");
    }

    @Test
    public void theLiveSupportPageOpens() {
        Activity screen = AppDriver.open(SucLiveSupportView.class, opener());
        WebView page = screen.findViewById(R.id.live_support_web_view);
        // The WebView shadow records the last URL it was asked to load; no page is actually
        // fetched.
        assertEquals("http://operator.providesupport.com", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anAnnouncementIsReadOut() {
        // English is marked as available in the text-to-speech shadow before the screen sets its
        // language.
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.ENGLISH);
        Activity screen = AppDriver.open(TempVoiceAnnouncementsView.class, opener());
        AppDriver.click(screen, R.id.button_two_field);
        // The shadow records the last text it was asked to speak instead of playing any audio.
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertEquals(true, spoken.startsWith("Hi Arun patel,good evening"));
    }
}
