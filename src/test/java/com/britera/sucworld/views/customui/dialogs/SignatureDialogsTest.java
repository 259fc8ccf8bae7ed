/*
 * Checks the signature dialog end to end on a bare activity. A small PNG written to a temporary
 * folder serves as the seal, the dialog is shown with it, a colour is picked, and saving must hand
 * back bytes that decode as a bitmap and close the dialog. The callback stores those bytes in the
 * result field, which the test casts to byte[].
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** SignatureDialog: a signature drawn over the school's seal, as SaDataConfidentialityAgreementAcceptedView asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SignatureDialogsTest {

    /**
     * TemporaryFolder creates the seal file for each test and deletes it afterwards.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private Object result;

    @Test
    public void theSealIsShownUnderThePadAndTheSignatureIsHandedBack() throws Exception {
        File seal = folder.newFile("seal.png");
        try (FileOutputStream out = new FileOutputStream(seal)) {
            // A blank 20 by 10 ARGB bitmap compressed as PNG is enough for the dialog to load it
            // as a background.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With true as the first argument the test expects the colour choices to be visible.
        SignatureDialog dialog = SignatureDialog.newInstance(true, seal.getPath());
        dialog.setCallback(new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object value) { result = value; }
        });
        dialog.show(host.getFragmentManager().beginTransaction(), "Signature Panel");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        // The seal file must end up as the pad's BitmapDrawable background.
        assertTrue(shown.findViewById(R.id.signature_content_view).getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.signature_color_layout_field).getVisibility());
        shown.findViewById(R.id.signature_color_green_btn).performClick();

        shown.findViewById(R.id.signature_save_btn).performClick();
        byte[] signature = (byte[]) result;
        // decodeByteArray returns null for bytes that are not an image, so a non-null bitmap shows
        // the saved signature is real image data.
        assertTrue(BitmapFactory.decodeByteArray(signature, 0, signature.length) != null);
        assertFalse(shown.isShowing());
    }
}
