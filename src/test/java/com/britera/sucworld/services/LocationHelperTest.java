/*
 * Drives LocationHelper the way screens do and records each reported latitude/longitude pair in
 * fixes. The shadow LocationManager supplies last-known positions, provider on/off states and
 * simulated updates. The tests cover four cases: an immediate report from a last-known position, a
 * later simulated update, a retry after returning from the location settings screen, and the
 * behaviour without permission.
 */
package com.britera.sucworld.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** LocationHelper as the screens use it: create, set a listener, initServices, and the fix arrives. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * A fully set-up Activity, because the helper opens the location settings for a result from
     * it.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowLocationManager locations = shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE));
    private final List<double[]> fixes = new ArrayList<>();

    /**
     * The listener is set before initServices, as the screens do, so a position reported during
     * initServices still reaches fixes. Idling the main looper runs anything the helper posted
     * there.
     */
    private LocationHelper start() {
        LocationHelper helper = LocationHelper.Companion.create(screen);
        helper.setLocationListener((latitude, longitude) -> fixes.add(new double[]{latitude, longitude}));
        helper.initServices();
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    /**
     * Builds a GPS-provider location stamped with the current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theLastKnownFixIsReportedAtOnceElseTheNextOne() {
        // With permission and a last-known position, the position is reported at once: the helper
        // holds latitude 17.4 and exactly one pair is recorded.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(17.4, 78.5));
        LocationHelper helper = start();
        assertEquals(17.4, helper.getLatitude(), 1e-9);
        assertEquals(1, fixes.size());

        // A second helper with no last-known position reports only once an update arrives. Only
        // the last recorded pair is checked, because the first helper may also report the update.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        start();
        locations.simulateLocation(fix(12.9, 77.6));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12.9, fixes.get(fixes.size() - 1)[0], 1e-9);
    }

    @Test
    public void turningLocationOnInTheSettingsDeliversTheFix() {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With both providers off, nothing is reported at start.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationHelper helper = start();
        assertTrue(fixes.isEmpty());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(17.4, 78.5));
        // The location settings screen always returns RESULT_CANCELED.
        helper.handleActivityResult(199, Activity.RESULT_CANCELED, null);
        assertEquals(1, fixes.size());
        assertEquals(17.4, fixes.get(0)[0], 1e-9);
    }

    @Test
    public void nothingIsReadWithoutPermissionAndTheSettingsOpenWhenLocationIsOff() {
        // No permission is granted in this test, so the last-known position is never reported.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(17.4, 78.5));
        start();
        assertTrue(fixes.isEmpty());

        // With both providers off, and still without permission, start() must open
        // ACTION_LOCATION_SOURCE_SETTINGS for result with code 199, the code handleActivityResult
        // is given in the previous test.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(199, settings.requestCode);
    }
}
