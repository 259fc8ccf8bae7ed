/*
 * Shows each preview dialog on an AppCompatActivity. Some go through a framework fragment
 * transaction and others through the support fragment manager, depending on the dialog's base
 * class. The test idles the main looper, takes the latest dialog, then checks its views and that
 * its close control dismisses it. Notices carry a PNG encoded as Base64 in SIGNATURE, which the
 * dialogs turn into a BitmapDrawable. The photos dialog reports through LoadListener into the
 * result field. The image viewer's file test polls, since Glide loads off the main thread.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NoticeDetails;
import com.britera.sucworld.models.StudentInfo2;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Dialogs that show what they are given and close: the home screen's notices, an image, photos to send, new students per school, a head master. */
@RunWith(RobolectricTestRunner.class)
public class PreviewDialogsTest {

    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Written by the photos dialog's onResult callback and read by that test's assertion.
     */
    private Object result;

    /** A notice as the home screen's greeting requests hand it back, with a small image. */
    private static NoticeDetails notice() {
        // A 4 by 4 PNG; PNG is lossless, so the quality argument 100 has no effect on it.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line so it can sit inside the JSON string literal.
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Title, DESCRIPTION and SIGNATURE are the JSON keys Gson maps into NoticeDetails.
        return new Gson().fromJson("{\"Title\":\"Sports day\",\"DESCRIPTION\":\"On Friday\",\"SIGNATURE\":\"" + image + "\"}",
                NoticeDetails.class);
    }

    /**
     * Idling first lets the fragment's show transaction run, so the latest dialog is the one just
     * opened.
     */
    private static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** As HomeScreenView.showGreetingDialog shows the first greeting. */
    @Test
    public void aGreetingsImageIsShownAndItsButtonClosesIt() {
        GreetingMessageDialog.newInstance(notice()).show(host.getFragmentManager().beginTransaction(), "Show Greeting");
        Dialog dialog = shown();
        // The drawable is a BitmapDrawable only if the Base64 image was decoded and set.
        assertTrue(((ImageView) dialog.findViewById(R.id.greeting_image_field)).getDrawable() instanceof BitmapDrawable);
        dialog.findViewById(R.id.greeting_cancel_layout_field).performClick();
        assertFalse(dialog.isShowing());
    }

    /** As HomeScreenView.showAddDialog shows the first notice posted for parents. */
    @Test
    public void aNoticesTitleTextAndImageAreShownAndCloseClosesIt() {
        AdvertisementDialog.newInstance(notice()).show(host.getFragmentManager().beginTransaction(), "Show Advertisement");
        Dialog dialog = shown();
        assertEquals("Sports day", ((TextView) dialog.findViewById(R.id.advertisement_title_field)).getText().toString());
        assertEquals("On Friday", ((TextView) dialog.findViewById(R.id.advertisement_description_field)).getText().toString());
        assertTrue(((ImageView) dialog.findViewById(R.id.advertisement_image_field)).getDrawable() instanceof BitmapDrawable);
        dialog.findViewById(R.id.advertisement_close_btn_field).performClick();
        assertFalse(dialog.isShowing());
    }

    /** ImageViewerDialog, as PsHomeWorkSelected previews a home work's attachment, here one without an address. */
    @Test
    public void anImageWithoutAnAddressIsToldAndOkClosesTheViewer() {
        ImageViewerDialog.FACTORY.newInstance("").show(host.getSupportFragmentManager(), "Image Preview");
        Dialog viewer = shown();
        // With an empty address the viewer raises an alert; pressing its OK button and idling lets
        // the dismissal run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert is still the one just answered, so its message is the no-attachment
        // text.
        assertEquals(host.getString(R.string.no_attachment_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(viewer.isShowing());
    }

    /** As InstantMessengerUpdatesOneView shows the photos picked before sending them. */
    @Test
    public void thePhotosPickedArePagedWithAThumbnailEachAndSubmitHandsBackTheUpload() {
        // List.of is immutable, so it is copied into an ArrayList before being handed to the
        // dialog.
        List<Uri> photos = new ArrayList<>(List.of(Uri.parse("file:///sdcard/a.jpg"), Uri.parse("file:///sdcard/b.jpg")));
        InstantMessengerImagesDialog dialog = InstantMessengerImagesDialog.Companion.newInstance("ORG1", photos, 1,
                new ClassDetails(), new StudentInfo2());
        dialog.setListener(new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object value) { result = value; }
        });
        dialog.show(host.getSupportFragmentManager(), "Show Photos");
        Dialog shown = shown();
        // One pager page per photo: two URIs give a count of 2.
        assertEquals(2, ((ViewPager) shown.findViewById(R.id.photo_display_view_pager_field)).getAdapter().getCount());
        ViewGroup thumbnails = shown.findViewById(R.id.photos_list_layout_field);
        assertEquals(2, thumbnails.getChildCount());
        // Tapping the thumbnail at index 1 moves the pager to page 1.
        thumbnails.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.photo_display_view_pager_field)).getCurrentItem());

        shown.findViewById(R.id.submit_photos_field).performClick();
        // Submit hands the string "Upload Images" to onResult and dismisses the dialog.
        assertEquals("Upload Images", result);
        assertFalse(shown.isShowing());
    }

    /** PhotosListDialog, as PcoNewPhotosView lists the schools with newly registered students. */
    @Test
    public void eachSchoolIsListedWithItsNewStudentsCount() {
        // Gson parses a one-element array, which is then wrapped in an ArrayList for newInstance.
        ArrayList<com.britera.sucworld.models.OrganisationSummary> schools = new ArrayList<>(List.of(new Gson().fromJson(
                "[{\"OrganisationCode\":\"ORG7\",\"RegisteredStudentsCount\":35}]", com.britera.sucworld.models.OrganisationSummary[].class)));
        PhotosListDialog.newInstance(schools).show(host.getFragmentManager().beginTransaction(), "Show Dialog");
        android.support.v7.widget.RecyclerView list = shown().findViewById(R.id.recycler_view);
        // The row is created and bound by hand with view type 0, so the check does not wait on
        // RecyclerView layout.
        android.support.v7.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        List<String> texts = new ArrayList<>();
        // Gathers the text shown in the bound row so both values can be looked for together.
        com.britera.sucworld.testing.AppDriver.collect(row.itemView, texts);
        assertEquals(1, list.getAdapter().getItemCount());
        // The count 35 from the JSON is shown as the text "35" next to the code ORG7.
        assertTrue(texts.toString(), texts.containsAll(List.of("ORG7", "35")));
    }

    /** TSchoolHeadMasterDetailsDialog, as TSchoolWorksMonitoringSystemView shows a school's head master. */
    @Test
    public void aHeadMastersDetailsAreShownAndTheNumberIsDialledOnTap() {
        TSchoolHeadMasterDetailsDialog.companion.newInstance("K Rao", "E77", "9876543210", "")
                .show(host.getSupportFragmentManager(), "Show Dialog");
        Dialog dialog = shown();
        assertEquals("K Rao", ((TextView) dialog.findViewById(R.id.head_master_name_field)).getText().toString());
        assertEquals("E77", ((TextView) dialog.findViewById(R.id.employee_id_field)).getText().toString());
        assertEquals("9876543210", ((TextView) dialog.findViewById(R.id.mobile_number_field)).getText().toString());
        // Tapping the mobile row starts an activity, which Robolectric records instead of
        // launching.
        dialog.findViewById(R.id.mobile_number_layout_field).performClick();
        // The recorded intent's data is a tel: URI built from the number shown.
        assertEquals("tel:9876543210", shadowOf(host).getNextStartedActivity().getDataString());
    }

    /** ImageViewerDialog, as SaRemarksListSelectionView previews a remark's photo. */
    @Test
    public void theImageAtTheAddressGivenIsShown() throws Exception {
        // A real file on disk, so the viewer is given an actual path to load.
        java.io.File photo = java.io.File.createTempFile("remark", ".png");
        photo.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageViewerDialog.FACTORY.newInstance(photo.getPath()).show(host.getSupportFragmentManager(), "Image Preview");
        ImageView image = shown().findViewById(R.id.attachment_image_field);
        // Glide decodes on its own threads and hands the picture to the main thread, fitted to the view.
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap loaded = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The source is 30 by 20, a 3:2 ratio, and the check holds for any size with that ratio:
        // 30 by 20 gives 3×20 = 2×30 = 60.
        assertEquals(3 * loaded.getHeight(), 2 * loaded.getWidth());
    }
}
