/*
 * Checks the entry report of a sales executive at a school. open grants fine location, sets a last
 * known GPS fix at 16.3, 80.4, opens the screen for EX01, types the organization and picks the
 * entry status. anEntryIsReported supplies the photo through onBitmapLoaded, then checks the
 * submitted request and the success dialog. aPhotoIsRequired submits without a photo and expects a
 * dialog asking for one, with nothing sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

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

/** A sales executive checks in (entry) at a school with his location and a photo. */
@RunWith(RobolectricTestRunner.class)
public class SalesEntryExitReportTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SalesExeEntryExitReportView open() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted and the fix installed before the screen opens, so whatever
        // location read the screen makes finds them; the fix is stamped with the current time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(16.3);
        fix.setLongitude(80.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SalesExeEntryExitReportView screen = AppDriver.open(SalesExeEntryExitReportView.class,
                new Intent().putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01"));
        // Letting 1100 ms pass before typing means any work the screen schedules within its first
        // 1.1 seconds has run before the fields are filled.
        AppDriver.wait(Duration.ofMillis(1100));
        AppDriver.type(screen, R.id.organization_name_field, "Sun School");
        Spinner status = screen.findViewById(R.id.trip_status_spinner);
        // setSelection alone does not call the listener until a layout pass, so the listener is
        // invoked directly. Position 1 is the choice that the first test sees sent as Visit Entry.
        status.setSelection(1);
        status.getOnItemSelectedListener().onItemSelected(status, null, 1, 1);
        return screen;
    }

    @Test
    public void anEntryIsReported() throws Exception {
        standIn.answerStatus("OanizationRegSenapathi", "success", "1");
        SalesExeEntryExitReportView screen = open();
        // The crop dialog hands the cropped camera photo back.
        screen.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.submit_btn_field);
        // Index 0 is the submission itself, because opening this screen sends nothing;
        // aPhotoIsRequired relies on the same fact when it finds the list empty.
        String sent = standIn.requests().get(0);
        // The expected Lat of 16.3 is the latitude of the fix set in open.
        assertTrue(sent, sent.contains("\"Visit\":\"Entry\"") && sent.contains("\"Organizationname\":\"Sun School\"")
                && sent.contains("\"Lat\":16.3") && sent.contains("\"ExecutiveCode\":\"EX01\""));
        assertEquals("Report submitted successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPhotoIsRequired() throws Exception {
        SalesExeEntryExitReportView screen = open();
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please upload your photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(standIn.requests().isEmpty());
    }
}
