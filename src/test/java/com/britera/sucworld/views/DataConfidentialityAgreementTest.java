/*
 * Drives the data confidentiality agreement screens end to end against answers queued on the
 * StandIn rule, then checks the JSON requests it recorded and the alerts shown. openSigning opens
 * the signing screen with the extras it needs and fills the authorised person and designation
 * fields, so each signing test starts with both filled. The tests cover opening the agreement and
 * moving to its details page, sending an agreement that has a seal image and a signature, refusing
 * one without a seal, and a full camera capture and crop. That last test checks that the image
 * sent is the seal photo with the signature drawn over it.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A school signing its data confidentiality agreement, from SaSchoolAgreementsView. */
@RunWith(RobolectricTestRunner.class)
public class DataConfidentialityAgreementTest {

    /**
     * Each test queues its answers on this rule and reads back the requests it recorded, so every
     * test starts with its own answers and request list.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The name and designation typed here are the values later checked in the request, such as
     * SignatarePerson "Ravi".
     */
    private SaDataConfidentialityAgreementAcceptedView openSigning() {
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("Flag", 1).putExtra("FileType", 2)
                .putExtra("FileName", "Data Confidentiality Agreement");
        SaDataConfidentialityAgreementAcceptedView screen = AppDriver.open(SaDataConfidentialityAgreementAcceptedView.class, intent);
        AppDriver.type(screen, R.id.authorized_person_name_field, "Ravi");
        AppDriver.type(screen, R.id.designation_field, "Principal");
        return screen;
    }

    /**
     * Reads the message of the most recent alert dialog; it fails with a null pointer if the
     * screen has shown no alert yet.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theAgreementOpensForTheSchoolAndLeadsToItsPages() throws Exception {
        // An empty JSON list is the signed-PDF answer, which leaves the school with no signature
        // on record.
        standIn.answerStatus("SignedPDF", "success", "[]");
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationName", "Model School").putExtra("OrganizationAddress", "Main Road");
        Activity screen = AppDriver.open(SaDataConfidentialityAgreementView.class, intent);
        String request = standIn.requests().get(0);
        // The first request must ask for FileType 2 in MODE 2 for the school's code, which is the
        // same FileType the signing screen is opened with.
        assertTrue(request, request.contains("\"MODE\":2") && request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"FileType\":2"));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).toString().contains("Model School"));
        // Given the empty answer above, the signature image stays hidden.
        assertFalse(screen.findViewById(R.id.suc_signature_image_field).isShown());
        AppDriver.click(screen, R.id.next_btn_field);
        // The next-page click is checked through the application's record of started activities,
        // not by opening the new screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaDataConfidentialityAgreementDetailsView.class.getName(), next.getComponent().getClassName());
        assertEquals("ORG1", next.getStringExtra("OrganizationCode"));
    }

    @Test
    public void theSealedAndSignedAgreementIsSent() throws Exception {
        standIn.answerStatus("SignedPDF", "success", "signed");
        SaDataConfidentialityAgreementAcceptedView screen = openSigning();
        // A blank 20 by 20 bitmap is given to the screen as the seal, so the seal check passes
        // without any camera or gallery step.
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        screen.onBitmapLoaded(image);
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, signature);
        // The PNG bytes of that bitmap stand for what the signature pad returns.
        screen.onResult(signature.toByteArray());
        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(0);
        // MODE 1 marks the signing call; the request must carry the typed person and a
        // StampedImage field.
        assertTrue(request, request.contains("\"MODE\":1") && request.contains("\"SignatarePerson\":\"Ravi\"") && request.contains("\"StampedImage\""));
        assertEquals(screen.getString(R.string.agreement_signed_successfully), alert());
    }

    @Test
    public void anAgreementWithoutTheSealIsNotSent() throws Exception {
        // No seal is given here, so the submit is refused before any request is built, and the
        // request list stays empty.
        SaDataConfidentialityAgreementAcceptedView screen = openSigning();
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.upload_organization_seal), alert());
        assertEquals(0, standIn.requests().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSealPhotoTheCameraTookIsStampedAndSent() throws Exception {
        standIn.answerStatus("SignedPDF", "success", "signed");
        Application app = RuntimeEnvironment.getApplication();
        // The test grants the camera and storage permissions and mounts external storage, so the
        // capture flow runs without any permission prompt or unmounted storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers an activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category, which
        // an implicit intent needs in order to match, so the camera intent resolves to a handler.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        SaDataConfidentialityAgreementAcceptedView screen = openSigning();

        // The seal click opens a source-choice dialog, and its camera button starts the capture
        // intent.
        AppDriver.click(screen, R.id.seal_image_field);
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.open_camera_btn_field));
        // The capture intent's EXTRA_OUTPUT holds the Uri the screen expects the photo at.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera writes a red photo where it was asked to, and returns.
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The red JPEG is written to that Uri through the content resolver, as a camera app would
        // write it.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The result data is null because the photo is already at the output Uri, so the screen
        // has to read the image from there.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        AppDriver.settle();
        // After the result, the screen shows a crop dialog fragment tagged "Crop Image"; settle
        // lets its transaction run so the lookup finds it.
        CropImageDialog crop = (CropImageDialog) screen.getFragmentManager().findFragmentByTag("Crop Image");
        // The full red photo is handed back as the crop result, so the seal stays solid red.
        crop.onGetCroppedImageComplete(null, photo, null);
        AppDriver.settle();

        // The signature is drawn over the seal photo, and that stamped image is what is sent.
        AppDriver.click(screen, R.id.signature_image_field);
        // The signature dialog is saved without any stroke drawn.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.signature_save_btn));
        AppDriver.click(screen, R.id.submit_btn_field);
        // Escaped line breaks and escaped slashes are removed from the JSON body, so only Base64
        // characters remain before the field's closing quote.
        String request = standIn.requests().get(0).replace("\\n", "").replace("\\/", "/");
        // Skips the 16 characters of the key with its quotes and colon: 1 quote, 12 letters,
        // quote, colon and quote.
        String image = request.substring(request.indexOf("\"StampedImage\":\"") + 16);
        byte[] sent = Base64.decode(image.substring(0, image.indexOf('"')), Base64.DEFAULT);
        Bitmap stamped = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // The centre pixel is sampled because the seal photo fills the whole image.
        int middle = stamped.getPixel(stamped.getWidth() / 2, stamped.getHeight() / 2);
        // A mostly red centre shows that the seal photo is under the signature; the bounds allow
        // for JPEG compression shifting the channels.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 60);
    }
}
