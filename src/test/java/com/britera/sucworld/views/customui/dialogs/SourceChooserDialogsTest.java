/*
 * Exercises four dialogs that ask where an input comes from, and checks that the choice reaches
 * the caller. They are a gallery video chooser, the choice between photographing and drawing a
 * signature, a barcode scanner, and a photo picker with cropping. Two tests open real screens
 * through AppDriver and tap the control that raises the dialog. The other two build the dialog on
 * a bare activity and capture its output through a LoadListener that writes into a one-element
 * array.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StringPair;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.views.AdminInsertVideosView;
import com.britera.sucworld.views.SaOrgIDLayoutInfoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Where a photo, a video, a signature or a scanned code comes from: the choice goes back to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class SourceChooserDialogsTest {

    /** TakeVideoOrPickVideoDialogFragment, as AdminInsertVideosView adds a video. */
    @Test
    public void aVideoFromTheGalleryOpensTheVideoPicker() {
        // Read-storage permission is granted before the screen opens, so the gallery tap runs with
        // it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AdminInsertVideosView screen = AppDriver.open(AdminInsertVideosView.class, new Intent());
        AppDriver.click(screen, R.id.addVideosField);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pick_video_gallery_btn_field).performClick();

        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** SignatureSourceDialog, as SaOrgIDLayoutView opens the ID card details, whose signature can be photographed or drawn. */
    @Test
    public void drawingTheSignatureOpensTheSignaturePad() {
        SaOrgIDLayoutInfoView screen = AppDriver.open(SaOrgIDLayoutInfoView.class, new Intent().putExtra("OrganizationID", "ORG1"));
        AppDriver.click(screen, R.id.signature_image_field);
        // The options are plain adapter items whose toString gives the labels, and they must
        // appear in this order.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            labels.add(options.getAdapter().getItem(i).toString());
        }
        assertEquals(List.of("Take a photo of the signature", "Draw signature"), labels);

        // Index 1 is "Draw signature"; the looper is idled so the transaction that shows the pad
        // has run before the pad is looked up by its tag.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("Show Signature Panel"));
    }

    /** ScanBarcodeDialogFragment, as SaAadhaarSubmitView scans an Aadhaar card's QR code. */
    @Test
    public void aScannedCodeIsHandedBackWithItsFormatAndTheScannerCloses() {
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A one-element array lets the anonymous listener store a value while the local itself
        // stays effectively final.
        Object[] scanned = new Object[1];
        ScanBarcodeDialogFragment scanner = ScanBarcodeDialogFragment.newInstance();
        scanner.setListener(new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object value) { scanned[0] = value; }
        });
        scanner.show(host.getFragmentManager().beginTransaction(), "Scan Aadhaar");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // What the camera's decoder reports once it reads a code.
        scanner.handleResult(new Result("<PrintLetterBarcodeData uid=\"1234\"/>", null, null, BarcodeFormat.QR_CODE));
        // The result arrives as a StringPair: first the barcode format's enum name, second the raw
        // decoded text.
        StringPair code = (StringPair) scanned[0];
        assertEquals("QR_CODE", code.getFirst());
        assertEquals("<PrintLetterBarcodeData uid=\"1234\"/>", code.getSecond());
        assertFalse(dialog.isShowing());
    }

    /** PhotoCropDialog, as CreateInstantMomentsDialog takes a moment's photo: picked, cropped, handed back. */
    @Test
    public void aPhotoPickedFromTheGalleryIsCroppedAndHandedBack() {
        android.support.v7.app.AppCompatActivity host = org.robolectric.Robolectric
                .buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        Object[] photo = new Object[1];
        PhotoCropDialog dialog = PhotoCropDialog.FACTORY.newInstance();
        dialog.setListener(new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object value) { photo[0] = value; }
        });
        // This dialog is shown through the support fragment manager, unlike the other dialogs
        // here, which use the platform one.
        dialog.show(host.getSupportFragmentManager(), "Photo");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.pick_image_gallery_btn_field).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The gallery answers with the picked image; the crop dialog opens on it and hands back its crop.
        dialog.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///sdcard/p.jpg")));
        shadowOf(Looper.getMainLooper()).idle();
        // The crop dialog is found in the platform fragment manager under "Image Crop", although
        // the photo dialog itself was shown through the support manager.
        CropImageDialog crop = (CropImageDialog) host.getFragmentManager().findFragmentByTag("Image Crop");
        android.graphics.Bitmap cropped = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        // Only the bitmap argument is given; that same instance must come back through the
        // listener, and the photo dialog must have closed.
        crop.onGetCroppedImageComplete(null, cropped, null);
        assertEquals(cropped, photo[0]);
        assertFalse(shown.isShowing());
    }
}
