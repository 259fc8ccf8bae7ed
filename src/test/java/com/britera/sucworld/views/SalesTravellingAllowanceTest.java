/*
 * Exercises the travelling allowance screen for a sales executive who travels by bus. openByBus
 * grants fine location, plants a GPS fix, opens the screen for executive EX01 and picks the Bus
 * mode, so both tests start from the same bus form. The first test primes a success answer, fills
 * the fare and photo, and checks the fields of the single request sent and the success dialog. The
 * second test primes nothing and checks that each missing input stops the submit before any
 * request goes out.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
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

/** A sales executive claims travelling allowance for a bus trip, with his location and the ticket photo. */
@RunWith(RobolectricTestRunner.class)
public class SalesTravellingAllowanceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Gives a bus-mode screen whose location read will find latitude 16.3 and longitude 80.4. Both
     * tests call it after priming any answers, because it opens the screen itself.
     */
    private SalesExeTAReportsView openByBus() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission must be granted before the screen opens, or it cannot read the planted
        // last known GPS location that later shows up as "LAT":"16.3" in the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(16.3);
        fix.setLongitude(80.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SalesExeTAReportsView screen = AppDriver.open(SalesExeTAReportsView.class, new Intent().putExtra("ExecutiveID", "EX01"));
        // Lets 1.1 seconds of scheduled work on the screen run before the mode spinner is touched.
        AppDriver.wait(Duration.ofMillis(1100));
        String[] modes = screen.getResources().getStringArray(R.array.mode_of_travel);
        // Looks up Bus by its text in the mode_of_travel array rather than a fixed position, so
        // reordering that array does not break the test.
        int bus = java.util.Arrays.asList(modes).indexOf("Bus");
        Spinner mode = screen.findViewById(R.id.mode_of_travel_spinner);
        // Calls the spinner's listener directly with a null view and the Bus index as both
        // position and id. This drives the screen's mode switch at once, without waiting for a
        // selection to be delivered.
        mode.getOnItemSelectedListener().onItemSelected(mode, null, bus, bus);
        return screen;
    }

    @Test
    public void aBusFareIsClaimed() throws Exception {
        standIn.answer("TRAVELLINGALLOWANCE", "{\"TRAVELLINGALLOWANCEResult\":\"success\"}");
        SalesExeTAReportsView screen = openByBus();
        // In bus mode, the kilometres field used for bike or car must not be visible.
        assertFalse(screen.findViewById(R.id.bike_or_car_mode_of_travel_kms_field).isShown());
        AppDriver.type(screen, R.id.bus_mode_of_travel_fare, "45");
        // The crop dialog hands the cropped ticket photo back.
        screen.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.submit_btn_field);
        // This is the only request the submit sends, so index 0 holds it.
        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.contains("\"MODEOFTRAVEL\":\"BUS\"") && sent.contains("\"FAIR\":\"45\"")
                && sent.contains("\"LAT\":\"16.3\"") && sent.contains("\"EXECUTIVEID\":\"EX01\""));
        assertEquals("Reports submitted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theFareAndThePhotoAreRequired() throws Exception {
        // No answer is primed here, so any request that slipped through would show up in the
        // empty-list check at the end.
        SalesExeTAReportsView screen = openByBus();
        AppDriver.click(screen, R.id.submit_btn_field);
        // The first submit stops on the empty fare with an error on that field, before the photo
        // is checked.
        assertEquals("Fare cannot be empty", ((EditText) screen.findViewById(R.id.bus_mode_of_travel_fare)).getError().toString());
        AppDriver.type(screen, R.id.bus_mode_of_travel_fare, "45");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please upload image", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither blocked submit may reach the server.
        assertTrue(standIn.requests().isEmpty());
    }
}
