/*
 * Fills the greeting form's title and message for organization ORG1. One test supplies a photo and
 * expects an InsertTopicsM post and a success alert. The other leaves the photo out and expects a
 * refusal with nothing sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin posting a greeting with a photo for the school, as SaAnnouncementsView and SaSmsView open the form. */
@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaGreetingsView openFilled() {
        // The OrganizationCode extra is what the post sends as OCODE.
        SaGreetingsView screen = AppDriver.open(SaGreetingsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.type(screen, R.id.message_title_field, "Happy Diwali");
        AppDriver.type(screen, R.id.message_greeting_field, "Wishing all our families a happy Diwali");
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aGreetingWithItsPhotoIsPosted() throws Exception {
        // The reply is set as a whole body whose InsertTopicsMResult is success, rather than
        // through answerStatus.
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        SaGreetingsView screen = openFilled();
        // Passing a 20×20 ARGB bitmap straight to onBitmapLoaded gives the form its photo without
        // going through a picker.
        screen.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(0);
        // The title goes out as AID. For SIGNATURE only the opening quote is matched, so the
        // encoded photo's content is not compared.
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"AID\":\"Happy Diwali\"") && request.contains("\"TID\":700") && request.contains("\"SIGNATURE\":\""));
        // The expected alerts come from string resources, so they follow the app's current text.
        assertEquals(screen.getString(R.string.greeting_posted_successfully), alert());
    }

    @Test
    public void aGreetingWithoutAPhotoIsNotSent() throws Exception {
        SaGreetingsView screen = openFilled();
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.photo_cannot_be_empty), alert());
        // A size of zero shows the missing photo stopped the post.
        assertEquals(0, standIn.requests().size());
    }
}
