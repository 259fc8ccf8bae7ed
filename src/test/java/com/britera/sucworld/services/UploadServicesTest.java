/*
 * Starts the photo-upload services as the screens do, plus the bound tracking service, and checks
 * the request bodies the StandIn rule records and the item returned through the Bundle. Photo
 * uploads run synchronously through startService followed by ServiceDriver.runNextStarted.
 * receiver() stores the returned Bundle in result, so null means nothing was reported. Failure
 * status, offline and missing-album cases must produce no result, and the offline and
 * missing-album cases no request either.
 */
package com.britera.sucworld.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.models.BusLocation;
import com.britera.sucworld.models.GalleryItem;
import com.britera.sucworld.models.Submission;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.ServiceDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upload services the screens start (one picked photo each, or a tracking record): posted to the server, then marked uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UploadServicesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private Bundle result;

    private CallbackResultReceiver receiver() {
        CallbackResultReceiver receiver = new CallbackResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setCallback((code, data) -> result = data);
        return receiver;
    }

    /**
     * Writes a 40x40 JPEG to picked.jpg in the app's files dir. Each call overwrites the same file
     * and returns its path.
     */
    private String photo() throws Exception {
        File file = new File(app.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** As PsHomeWorkSubmissionTwoView starts it for a picked attachment. */
    private void startHomeWorkUpload() throws Exception {
        // Homework id 12 with the photo as its attachment. The id reaches the request as
        // HomeWorkID, and UniqueCode becomes SCODE.
        Submission details = new Submission();
        details.setId(12);
        details.setAttachment(photo());
        Intent intent = new Intent(app, UploadHomeWorkSubmissionService.class);
        intent.putExtra("UniqueCode", "ST01");
        intent.putExtra("BroadCastReceiver", receiver());
        intent.putExtra("HomeWorkDetails", details);
        app.startService(intent);
        ServiceDriver.runNextStarted();
    }

    @Test
    public void homeWorkAttachmentIsPostedAndComesBackUploadedWithTheServersId() throws Exception {
        // The answer's ID 42 comes back as the submission's position, together with the
        // image-uploaded flag set.
        standIn.answerStatus("HomeworkAttachements", "success", "[{\"ID\":42}]");
        startHomeWorkUpload();

        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("/HomeworkAttachements") && request.contains("CreateHomeworkAttachements")
                && request.contains("\"HomeWorkID\":12") && request.contains("\"SCODE\":\"ST01\""));
        Submission uploaded = (Submission) result.getSerializable("HomeWorkDetails");
        assertTrue(uploaded.isImageUploaded());
        assertEquals(42, uploaded.getPosition());
    }

    @Test
    public void homeWorkUploadReportsNothingOnAFailureStatusOrOffline() throws Exception {
        // A "fail" status still sends one request but reports nothing back.
        standIn.answerStatus("HomeworkAttachements", "fail", "Try again");
        startHomeWorkUpload();
        assertEquals(1, standIn.requests().size());
        assertNull(result);

        // Offline, no request is made at all, so the count stays at 1 and result stays null.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startHomeWorkUpload();
        assertEquals(1, standIn.requests().size());
        assertNull(result);
    }

    /** As SaAlbumPhotosView starts it for each photo not yet uploaded. */
    private void startGalleryUpload(boolean withAlbum) throws Exception {
        // The album has GAID 5 and name "Sports Day". It is attached only when withAlbum is true.
        GalleryItem album = new Gson().fromJson("{\"GAID\":5,\"GAName\":\"Sports Day\"}", GalleryItem.class);
        GalleryItem item = new GalleryItem();
        item.setImagePhotoUri(photo());
        Intent intent = new Intent(app, UploadGalleryPhotosService.class);
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("BroadCastReceiver", receiver());
        intent.putExtra("GalleryModel", item);
        if (withAlbum) {
            intent.putExtra("SelectedAlbum", album);
        }
        app.startService(intent);
        ServiceDriver.runNextStarted();
    }

    @Test
    public void galleryPhotoIsPostedToItsAlbumAndComesBackUploaded() throws Exception {
        // The album's id and name go out as GAID and BCT, the organization as OCODE. The item
        // comes back under UploadedGalleryModel marked uploaded.
        standIn.answerStatus("InsertTopicsG", "success", "");
        startGalleryUpload(true);

        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("/InsertTopicsG") && request.contains("\"GAID\":5")
                && request.contains("\"BCT\":\"Sports Day\"") && request.contains("\"OCODE\":\"ORG1\""));
        assertTrue(((GalleryItem) result.getSerializable("UploadedGalleryModel")).getImageUploaded());
    }

    @Test
    public void galleryPhotoWithoutAnAlbumIsNotSent() throws Exception {
        // Without SelectedAlbum, the service sends nothing and reports nothing.
        startGalleryUpload(false);
        assertTrue(standIn.requests().isEmpty());
        assertNull(result);
    }

    /** As BdStudentTrackView uses it once bound: a trip's driver record, then the scanned student's. */
    @Test
    public void boundTrackingServicePostsTheDriverRecordBeforeTheStudents() throws Exception {
        // The service is created and bound through its LocalBinder. It is settled before and after
        // the upload so that its setup work and the network post both finish.
        SendUniqueCodeService service = Robolectric.buildService(SendUniqueCodeService.class).create().get();
        SendUniqueCodeService bound = ((SendUniqueCodeService.LocalBinder) service.onBind(new Intent(app, SendUniqueCodeService.class))).getService();
        BusLocation driver = new BusLocation();
        driver.setBusNumber("AP09 1234");
        driver.setStatus("5");
        driver.setTripStatus(1);
        BusLocation student = new BusLocation();
        student.setId("ST01");
        student.setBusNumber("AP09 1234");
        AppDriver.settle();
        bound.uploadTrackingData(driver, student);
        AppDriver.settle();

        String request = standIn.requests().get(0);
        // Both records go in one /LinkItm request, with the driver's Trip 1 appearing before the
        // student's CARDID ST01 in the body.
        assertTrue(request, request.contains("/LinkItm") && request.indexOf("\"Trip\":1") < request.indexOf("\"CARDID\":\"ST01\""));
    }
}
