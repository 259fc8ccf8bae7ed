/*
 * Checks that the voice recorder opened from a new voice announcement hands a clip back only after
 * something was recorded. The test opens SaVoiceAnnouncementsListView with an empty announcement
 * list and fills the announcement dialog's title and author. From there it opens the "Audio Clip"
 * RecordVoiceDialog. It then watches the announcement's submit button, which stays disabled until
 * a recorded clip is confirmed.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaVoiceAnnouncementsListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The voice recorder that a new voice announcement (SaVoiceAnnouncementsListView's add button) opens. */
@RunWith(RobolectricTestRunner.class)
public class RecordVoiceDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void onlyARecordedClipIsHandedBackToTheAnnouncement() throws Exception {
        // An empty GetTopicPosted11 result leaves the list with nothing to show, so the test
        // starts straight from the add button.
        standIn.answer("GetTopicPosted11", "{\"GetTopicPosted11Result\":\"\"}");
        Activity screen = AppDriver.open(SaVoiceAnnouncementsListView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        AppDriver.click(screen, R.id.add_release_voice_announcements_btn_field);
        Dialog announcement = ((VoiceAnnouncementDialog) screen.getFragmentManager().findFragmentByTag("Add Voice Announcements")).getDialog();
        ((EditText) announcement.findViewById(R.id.title_edit_field)).setText("Holiday notice");
        ((EditText) announcement.findViewById(R.id.submitted_by_edit_field)).setText("Principal");
        announcement.findViewById(R.id.record_voice_btn_field).performClick();
        AppDriver.settle();
        Dialog recorder = ((RecordVoiceDialog) screen.getFragmentManager().findFragmentByTag("Audio Clip")).getDialog();

        // Confirming before recording is refused with an alert; the recorder stays up and the
        // announcement still cannot be submitted.
        recorder.findViewById(R.id.confirm_btn_field).performClick();
        assertEquals("Please record your voice first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(recorder.isShowing());
        assertFalse(announcement.findViewById(R.id.submit_btn_field).isEnabled());

        // While recording, the record button is disabled; stop then ends the recording.
        recorder.findViewById(R.id.record_btn_field).performClick();
        assertFalse(recorder.findViewById(R.id.record_btn_field).isEnabled());
        recorder.findViewById(R.id.record_stop_btn_field).performClick();
        // Confirm with a clip closes the recorder and enables the announcement's submit, which is
        // how the test sees the clip handed back.
        recorder.findViewById(R.id.confirm_btn_field).performClick();
        AppDriver.settle();
        assertFalse(recorder.isShowing());
        assertTrue(announcement.findViewById(R.id.submit_btn_field).isEnabled());
    }
}
