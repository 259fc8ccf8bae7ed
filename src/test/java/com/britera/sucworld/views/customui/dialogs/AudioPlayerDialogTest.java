/*
 * Shows PlayRecordAudioDialog for announcement number 7 on a plain Activity and checks both
 * outcomes of playing what it fetches. The dialog's request asks for that number. The Base64
 * SIGNATURE in the answer is decoded and written to audio.mp3, in a folder named after the package
 * under external storage. The play button hands that file to the media player. ShadowMediaPlayer
 * is told beforehand what the file holds, so playing either starts and swaps which buttons are
 * enabled, or fails and shows the error's message.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** PlayRecordAudioDialog: a voice announcement fetched by its number and played, as PsAnnouncementsView opens it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAnnouncementsRecordingIsFetchedSavedAndPlayed() throws Exception {
        // Four arbitrary bytes, encoded into the answer, so the saved file can be compared with
        // them byte for byte.
        byte[] audio = {1, 2, 3, 4};
        standIn.answer("GetTopicPosted14", "{\"GetTopicPosted14Result\":\"[{\\\"SIGNATURE\\\":\\\""
                + Base64.encodeToString(audio, Base64.NO_WRAP) + "\\\"}]\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Idling the looper makes the fragment show; settling then lets the fetch and the file
        // write finish.
        PlayRecordAudioDialog.newInstance(7).show(host.getFragmentManager(), "Show Audio");
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.settle();

        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.contains("\"Voice\":[{\"SNO\":7}]"));
        // The test builds the same path the dialog writes to: a folder named after the package
        // under external storage.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), host.getPackageName()), "audio.mp3");
        assertArrayEquals(audio, Files.readAllBytes(saved.toPath()));

        // ShadowMediaPlayer will only prepare a data source it has media info for. Here the file
        // is given a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Dialog dialog = ((android.app.DialogFragment) host.getFragmentManager().findFragmentByTag("Show Audio")).getDialog();
        dialog.findViewById(R.id.play_btn_field).performClick();
        // While playing, play is disabled and stop is enabled, so a second play cannot start over
        // the first.
        assertFalse(dialog.findViewById(R.id.play_btn_field).isEnabled());
        assertTrue(dialog.findViewById(R.id.stop_playing_recording_btn_field).isEnabled());
        dialog.findViewById(R.id.cancel_btn_field).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRecordingThePlayerCannotReadIsToldAndNotPlayed() throws Exception {
        // Only the failure is checked in this test, so a short SIGNATURE is enough.
        standIn.answer("GetTopicPosted14", "{\"GetTopicPosted14Result\":\"[{\\\"SIGNATURE\\\":\\\"AQID\\\"}]\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayRecordAudioDialog.newInstance(7).show(host.getFragmentManager(), "Show Audio");
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.settle();
        File saved = new File(new File(Environment.getExternalStorageDirectory(), host.getPackageName()), "audio.mp3");
        // An exception registered for the saved file's path is thrown when the player is given
        // that file. The dialog then shows the exception's message.
        ShadowMediaPlayer.addException(DataSource.toDataSource(saved.getAbsolutePath()), new IOException("Unsupported audio"));

        Dialog dialog = ((android.app.DialogFragment) host.getFragmentManager().findFragmentByTag("Show Audio")).getDialog();
        dialog.findViewById(R.id.play_btn_field).performClick();
        assertEquals("Unsupported audio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure play stays enabled, so the user can try again.
        assertTrue(dialog.findViewById(R.id.play_btn_field).isEnabled());
    }
}
