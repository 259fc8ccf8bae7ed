/*
 * Checks the report of a visit to an existing school, reached from the executive menu. open sets a
 * GPS fix and registers the GetSnamebycode answer. It opens the menu, follows to the visit screen,
 * types the organization code and lets the name lookup finish, then fills the visit details. The
 * lookup is always the first request. The success test adds a photo and a signature and reads the
 * second request. The other test checks the order in which the missing photo and signature are
 * reported.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A sales executive reports a visit to an existing school, with his location, a photo and a signature. */
@RunWith(RobolectricTestRunner.class)
public class SalesExistingSchoolVisitTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Reads the newest AlertDialog, so each call sees the message from the latest submit.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the visit screen from the registrations menu, at a known GPS fix, with the school looked up. */
    private SalesExeExistingRegistrationView open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(16.3);
        fix.setLongitude(80.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The name answer must be registered before the code is typed, because typing the code
        // triggers the lookup.
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Sun School\"}]");
        SalesExeView menu = AppDriver.open(SalesExeView.class, new Intent().putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01"));
        // The menu's existing-reports button starts the visit screen, which follow returns; the
        // cast fails if another screen opened.
        AppDriver.click(menu, R.id.existing_status_reports_btn_field);
        SalesExeExistingRegistrationView screen = (SalesExeExistingRegistrationView) AppDriver.follow();
        AppDriver.wait(Duration.ofMillis(1100));
        AppDriver.type(screen, R.id.organization_code_field, "ORG123");
        // settle lets the lookup for ORG123 complete. Its result is why theVisitIsReported finds
        // Sun School among the screen texts.
        AppDriver.settle();
        AppDriver.type(screen, R.id.details_field, "Demo given");
        AppDriver.type(screen, R.id.served_to_name_field, "Principal");
        AppDriver.type(screen, R.id.contact_no_field, "9876543210");
        return screen;
    }

    @Test
    public void theVisitIsReported() throws Exception {
        standIn.answerStatus("OanizationRegSenapathi", "success", "1");
        SalesExeExistingRegistrationView screen = open();
        assertTrue(AppDriver.texts(screen).contains("Sun School"));
        // The crop dialog hands the cropped camera photo back; the signature comes from the pad.
        screen.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // Tapping the signature image opens a pad dialog, and pressing that dialog's save button
        // records the signature.
        AppDriver.click(screen, R.id.signature_image_field);
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_save_btn).performClick();
        AppDriver.click(screen, R.id.submit_btn_field);
        // Index 1 is the submission, because index 0 is the organization name lookup made in open.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"Visit\":\"Existing\"") && sent.contains("\"ExecutiveCode\":\"EX01\"")
                && sent.contains("\"Lat\":16.3") && sent.contains("\"Reason\":\"Demo given\""));
        assertEquals("Report submitted successfully", message());
    }

    @Test
    public void photoAndSignatureAreRequired() throws Exception {
        SalesExeExistingRegistrationView screen = open();
        // The first submit, made without a photo, asks for the photo. Only after a photo is given
        // does the signature message appear, so the photo check runs first.
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please upload your photo", message());
        screen.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please upload your signature", message());
        // A single request means only the lookup went out and neither rejected submit reached the
        // service.
        assertEquals(1, standIn.requests().size());
    }
}
