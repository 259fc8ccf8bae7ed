/*
 * Checks VoiceAnnouncementDialog, which opens from SaVoiceAnnouncementsListView's add button under
 * the tag Add Voice Announcements. Recording needs a title: without one, the title field shows an
 * error and submit stays disabled. A clip path handed to onResult enables submit, which sends the
 * title, the sender and the clip. The success alert's positive button then closes the dialog and
 * asks for the list again through GetTopicPosted11. The second test recreates the activity while
 * the dialog is open and checks that this reload still happens.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaVoiceAnnouncementsListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A recorded voice announcement released from SaVoiceAnnouncementsListView's add button. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAnnouncementDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    @Test
    public void aTitleIsNeededToRecordAndTheRecordingIsReleased() throws Exception {
        standIn.answer("GetTopicPosted11", "{\"GetTopicPosted11Result\":\"\"}");
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        Activity screen = AppDriver.open(SaVoiceAnnouncementsListView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        // Counted after the list's own load, so the release is the first request after this count.
        int before = standIn.requests().size();
        AppDriver.click(screen, R.id.add_release_voice_announcements_btn_field);
        VoiceAnnouncementDialog fragment = (VoiceAnnouncementDialog) screen.getFragmentManager().findFragmentByTag("Add Voice Announcements");
        Dialog dialog = fragment.getDialog();
        EditText title = dialog.findViewById(R.id.title_edit_field);

        // Pressing record before a title is typed is refused, and submit stays disabled.
        dialog.findViewById(R.id.record_voice_btn_field).performClick();
        assertEquals("Title cannot be empty", String.valueOf(title.getError()));
        assertFalse(dialog.findViewById(R.id.submit_btn_field).isEnabled());

        title.setText("Holiday notice");
        ((EditText) dialog.findViewById(R.id.submitted_by_edit_field)).setText("Principal");
        // The recorder hands back the path of the recorded clip.
        File clip = folder.newFile("clip.3gp");
        // Three bytes are written so that the clip file has content when it is released.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        // Handing a path to onResult is what enables submit, as the next assertion checks.
        fragment.onResult(clip.getPath());
        assertTrue(dialog.findViewById(R.id.submit_btn_field).isEnabled());
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // The release is the first request after the count: OCODE ORG1 with TID 2200, the typed
        // sender, the title as AID and a SIGNATURE value.
        String sent = standIn.requests().get(before);
        assertTrue(sent, sent.contains("\"OCODE\":\"ORG1\",\"TID\":2200") && sent.contains("\"SENDER\":\"Principal\"")
                && sent.contains("\"AID\":\"Holiday notice\",\"SIGNATURE\":\"AQID"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // Exactly two requests follow the count: the release and one sent after the alert is
        // dismissed.
        assertEquals(before + 2, standIn.requests().size());
    }

    /** The screen is turned with the form open; the recording released then reloads the list. */
    @Test
    public void aRecordingReleasedAfterTheScreenTurnedReloadsTheList() throws Exception {
        standIn.answer("GetTopicPosted11", "{\"GetTopicPosted11Result\":\"\"}");
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        ActivityController<SaVoiceAnnouncementsListView> controller = Robolectric.buildActivity(SaVoiceAnnouncementsListView.class,
                new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3")).setup();
        AppDriver.settle();
        AppDriver.click(controller.get(), R.id.add_release_voice_announcements_btn_field);
        // recreate rebuilds the activity while the dialog is showing, so the fragment is looked up
        // again on the new activity's fragment manager.
        controller.recreate();
        AppDriver.settle();
        VoiceAnnouncementDialog fragment = (VoiceAnnouncementDialog) controller.get().getFragmentManager().findFragmentByTag("Add Voice Announcements");
        Dialog dialog = fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.title_edit_field)).setText("Holiday notice");
        ((EditText) dialog.findViewById(R.id.submitted_by_edit_field)).setText("Principal");
        File clip = folder.newFile("clip.3gp");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        fragment.onResult(clip.getPath());
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // Counted after the release, so the next request is the one caused by the alert's button.
        int before = standIn.requests().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // That request asks for GetTopicPosted11 for ORG1, which shows that the recreated dialog
        // still reloads the new screen's list.
        assertTrue(standIn.requests().get(before).contains("GetTopicPosted11/ORG1"));
    }
}
