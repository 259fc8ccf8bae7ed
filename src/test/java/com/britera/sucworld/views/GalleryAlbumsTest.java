/*
 * Opens the gallery screen with an organization code and a role and checks the album list request
 * it sends. It then taps the first album and checks that the photos screen is started with the
 * code and the chosen album's model.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.GalleryItem;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A school's photo albums, listed and one opened, from the home menu's "Gallery". */
@RunWith(RobolectricTestRunner.class)
public class GalleryAlbumsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAlbumsAreListedAndOneOpensItsPhotos() throws Exception {
        // The album's GAID of 9 is what the photos screen later receives inside GalleryModel.
        standIn.answerStatus("GalleryAlbumTopic", "success", "[{\"GAID\":9,\"GAName\":\"Sports Day\",\"Count\":3,\"URL\":\"\"}]");
        Activity screen = AppDriver.open(SaGalleryView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        String request = standIn.requests().get(0);
        // The list request goes out as soon as the screen opens. It carries Mode 2, the
        // organization code from the extra and TID 700.
        assertTrue(request, request.contains("\"MODE\":2") && request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"TID\":700"));
        RecyclerView albums = screen.findViewById(R.id.gallery_view);
        // Uses the row-tap helper from ExpenditureItemsTest to tap the first row of the album
        // list.
        ExpenditureItemsTest.tap(albums, 0);
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).toString().contains("Sports Day"));

        // The started activity is read from the application's shadow rather than from the screen.
        Intent photos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaAlbumPhotosView.class.getName(), photos.getComponent().getClassName());
        assertEquals("ORG1", photos.getStringExtra("OrganizationCode"));
        // The GalleryModel extra is read back as a GalleryItem, and its GAID of 9 identifies the
        // tapped album.
        assertEquals(Integer.valueOf(9), ((GalleryItem) photos.getSerializableExtra("GalleryModel")).getGaId());
    }
}
