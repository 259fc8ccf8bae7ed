/*
 * Opens the album screen with one album answered, swaps the GalleryAlbumTopic answer for a
 * one-photo list, taps the album row and follows the screen it starts. The album request is
 * recorded first and the photo request second. The photo request must carry mode 3, album id 5 and
 * organisation code ORG1. The photos screen must then show the album name and hold exactly one
 * photo.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent browsing the school's photo albums. */
@RunWith(RobolectricTestRunner.class)
public class ParentGalleryTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aTappedAlbumShowsItsPhotos() throws Exception {
        standIn.answerStatus("GalleryAlbumTopic", "success", "[{\"GAID\":5,\"GAName\":\"Sports Day\",\"Count\":1}]");
        Activity albums = AppDriver.open(PsGalleryView.class, ParentLogin.intent());
        assertTrue(AppDriver.texts(albums).toString(), AppDriver.texts(albums).toString().contains("Sports Day"));
        // The photo answer is registered before the tap so that the next GalleryAlbumTopic
        // request, sent by the photos screen, receives it.
        standIn.answerStatus("GalleryAlbumTopic", "success", "[{\"GAID\":5,\"ID\":1,\"URL\":\"http://127.0.0.1:1/p.png\"}]");
        // The row is the recycler's first child. Down and up are sent to its parent at one pixel
        // inside the row's top-left corner, because the coordinates are relative to that parent
        // and the same time t is used for both events.
        View row = ((RecyclerView) albums.findViewById(R.id.gallery_view)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        Activity photos = AppDriver.follow();
        assertTrue(photos instanceof PsAlbumPhotosView);
        // Backslashes are stripped so that JSON nested as an escaped string can be matched with
        // plain quotes.
        String request = standIn.requests().get(1).replace("\\", "");
        assertTrue(request, request.contains("\"MODE\":3") && request.contains("\"GAID\":5") && request.contains("\"OCODE\":\"ORG1\""));
        assertTrue(AppDriver.texts(photos).contains("Sports Day"));
        assertTrue(((RecyclerView) photos.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
    }
}
