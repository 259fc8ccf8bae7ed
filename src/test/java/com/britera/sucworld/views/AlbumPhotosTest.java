/*
 * Checks the album photos screen, opened with an organization code and a GalleryItem built from
 * JSON. It requests the album's photos, shows the album name and one recycler item per photo, and
 * a tap opens the full-size pager at the tapped position.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.GalleryItem;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An album's photos, listed and one opened full size, as SaGalleryView opens the album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPhotosTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void albumPhotosAreListedAndATappedOneOpens() throws Exception {
        // Picasso allows one global instance per process, so a second set throws, and that
        // exception is ignored.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this JVM
        }
        standIn.answerStatus("GalleryAlbumTopic", "success",
                "[{\"ID\":\"1\",\"URL\":\"http://localhost/a.png\"},{\"ID\":\"2\",\"URL\":\"http://localhost/b.png\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        // Gson builds the album model from the JSON field names GAID and GAName.
        intent.putExtra("GalleryModel", new Gson().fromJson("{\"GAID\":9,\"GAName\":\"Sports Day\"}", GalleryItem.class));
        SaAlbumPhotosView album = AppDriver.open(SaAlbumPhotosView.class, intent);
        String request = standIn.requests().get(0);
        // Mode 3 with the album id and the organization code is the photo query.
        assertTrue(request, request.contains("\"MODE\":3,\"GAID\":9,\"OCODE\":\"ORG1\""));
        assertEquals("Sports Day", ((TextView) album.findViewById(R.id.album_name_field)).getText().toString());
        RecyclerView photos = album.findViewById(R.id.recycler_view);
        assertEquals(2, photos.getAdapter().getItemCount());

        // A RecyclerView creates no child views until it is measured and laid out; without this
        // step getChildAt would return null.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 2000);
        photos.getChildAt(1).findViewById(R.id.album_photo_field).performClick();
        Activity details = AppDriver.follow();
        assertTrue(details instanceof SaAlbumPhotosDetailsView);
        // Tapping the second child opens the pager on index 1, the same position.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.photo_display_view_pager_field)).getCurrentItem());
    }
}
