/*
 * Covers SaAddNewAnnouncementDialog, opened from the add button of SaAnnouncementsListView and
 * kept in the framework fragment manager under "Release Results". The first test checks the title,
 * then the signature, feeding signature bytes through the dialog's onResult, and expects one post
 * carrying organization, sender, description and title. The second registers a camera for
 * ACTION_IMAGE_CAPTURE, feeds a gallery pick to onActivityResult and cancels the crop dialog. It
 * then opens the camera and expects its output URI to differ from the picked one.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaAnnouncementsListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A school announcement released from SaAnnouncementsListView's add button. */
@RunWith(RobolectricTestRunner.class)
public class NewAnnouncementDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void anAnnouncementNeedsATitleAndASignatureAndIsPosted() throws Exception {
        // An empty GetTopicPosted2 result, and below it a success result for the post.
        standIn.answer("GetTopicPosted2", "{\"GetTopicPosted2Result\":\"\"}");
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        Activity screen = AppDriver.open(SaAnnouncementsListView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        // Taken after the screen's opening requests; index before is the post.
        int before = standIn.requests().size();
        AppDriver.click(screen, R.id.add_release_announcements_btn_field);
        SaAddNewAnnouncementDialog fragment = (SaAddNewAnnouncementDialog) screen.getFragmentManager().findFragmentByTag("Release Results");
        Dialog dialog = fragment.getDialog();
        EditText title = dialog.findViewById(R.id.title_edit_field);

        dialog.findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Title cannot be empty", String.valueOf(title.getError()));
        title.setText("Sports day");
        ((EditText) dialog.findViewById(R.id.submitted_by_edit_field)).setText("Principal");
        ((EditText) dialog.findViewById(R.id.description_edit_field)).setText("On Friday");
        // Title, sender and description are now filled but no signature has been given, so the
        // submit stops at the signature check.
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Signature error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused submits sent nothing.
        assertEquals(before, standIn.requests().size());

        // The signature pad hands back the drawn signature's bytes.
        fragment.onResult(new byte[]{1, 2, 3});
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // The title goes out as AID and the submitted-by text as SENDER, beside BCT School.
        assertTrue(sent, sent.contains("\"OCODE\":\"ORG1\",\"TID\":\"1401\"") && sent.contains("\"BCT\":\"School\",\"SENDER\":\"Principal\"")
                && sent.contains("\"DESCRIPTION\":\"On Friday\"") && sent.contains("\"AID\":\"Sports day\""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // Two requests in all: the post, and one more made after the alert is confirmed.
        assertEquals(before + 2, standIn.requests().size());
    }

    @Test
    public void aPhotoTakenAfterAGalleryPickGoesToANewFile() throws Exception {
        standIn.answer("GetTopicPosted2", "{\"GetTopicPosted2Result\":\"\"}");
        // External storage reports mounted for the camera flow that follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter carries CATEGORY_DEFAULT because implicit activity intents resolve only to
        // filters with that category; without it no camera would match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        Activity screen = AppDriver.open(SaAnnouncementsListView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, R.id.add_release_announcements_btn_field);
        SaAddNewAnnouncementDialog fragment = (SaAddNewAnnouncementDialog) screen.getFragmentManager().findFragmentByTag("Release Results");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery answers with the picked picture; its crop is cancelled.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        AppDriver.settle();
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));

        AppDriver.click(fragment.getDialog().findViewById(R.id.attach_proof_image_field));
        // The attach field opens a source chooser, whose camera button starts the capture for a
        // result.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.open_camera_btn_field));
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT must not reuse the picked gallery URI, so the photo lands in a file of its
        // own.
        assertNotEquals(picked, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}
