/*
 * Shows the album dialog on a bare activity with a listener that records what it hands back, then
 * checks the request, the success alert and that value. open settles before and after showing the
 * dialog and commits the fragment transaction at once, so the dialog exists when it returns.
 * Because the host sends nothing itself, request 0 is always the dialog's own request.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Creating a gallery album, as SaGalleryView opens the dialog (mode 1, no album selected). */
@RunWith(RobolectricTestRunner.class)
public class CreateNewAlbumDialogFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * A plain Activity, so the dialog is shown through the framework fragment manager rather than
     * the support one.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set only by onResult; it stays null when the dialog hands nothing back.
     */
    private Object result;

    private Dialog open() {
        AppDriver.settle();
        // Organization ORG1, no album and mode 1, the arguments the class comment describes for
        // creating a new album.
        CreateNewAlbumDialogFragment dialog = CreateNewAlbumDialogFragment.newInstance("ORG1", null, 1);
        dialog.setListener(new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object value) { result = value; }
        });
        dialog.show(host.getFragmentManager(), "Show Dialog");
        // Runs the show transaction now so getDialog below returns the shown dialog, not null.
        host.getFragmentManager().executePendingTransactions();
        AppDriver.settle();
        return dialog.getDialog();
    }

    @Test
    public void theAlbumIsCreatedAndTheGalleryToldToUpdate() throws Exception {
        standIn.answerStatus("GalleryAlbumTopic", "success", "");
        Dialog dialog = open();
        ((EditText) dialog.findViewById(R.id.album_name_field)).setText("Annual Day");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();

        String request = standIn.requests().get(0);
        // The request text is printed if either the album name or the organization code is
        // missing.
        assertTrue(request, request.contains("Annual Day") && request.contains("ORG1"));
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Album created successfully", shadowOf(message).getMessage().toString());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The value "update" reaches the listener only after OK on the success alert is pressed.
        assertEquals("update", result);
    }

    @Test
    public void anAlbumAnsweredAfterTheScreenTurnedIsCreated() throws Exception {
        standIn.answerStatus("GalleryAlbumTopic", "success", "");
        Dialog dialog = open();
        ((EditText) dialog.findViewById(R.id.album_name_field)).setText("Annual Day");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        // The screen turns before the answer comes.
        host.recreate();
        AppDriver.settle();

        // Only the request is checked; the test passes as long as settling after the rebuild
        // throws nothing.
        assertTrue(standIn.requests().get(0).contains("Annual Day"));
    }

    @Test
    public void anEmptyNameIsRefusedOnTheField() throws Exception {
        Dialog dialog = open();
        EditText name = dialog.findViewById(R.id.album_name_field);
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();

        assertEquals("Album name cannot be empty", String.valueOf(name.getError()));
        // No request is sent for an empty name, and the listener is never called, so result stays
        // null.
        assertTrue(standIn.requests().isEmpty());
        assertNull(result);
    }
}
