/*
 * Runs LocationUpdatesService as HomeScreenView starts it, a foreground service in
 * executive-tracking mode, and feeds it GPS positions. Each position must be broadcast locally to
 * the screen and posted to the server. The /Interval request comes first, then /ExecutiveTracking
 * with the cached executive code. The @Before step prepares the permission, the login cache and
 * the local receiver that the service's output depends on. startTracking() and gpsFix() then drive
 * the service.
 */
package com.britera.sucworld.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.ServiceDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.ServiceActions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Executive tracking as HomeScreenView starts it: each GPS fix is broadcast to the screen and posted to the server. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesServiceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every intent received on the screen's location broadcast action, in arrival order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /**
     * Runs before the service starts. The service needs the location permission, the cached
     * UniqueCode EX01 that ends up as EXECUTIVECode, and a registered receiver for the broadcast
     * action so its broadcasts are captured.
     */
    @Before
    public void screenListens() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ObjectCache.saveObject("cache_login_information", app, new Gson().fromJson("{\"UniqueCode\":\"EX01\"}", LoginUser.class), 1);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.britera.sucworld.send_location_details_using_broadcast_receiver"));
    }

    /**
     * The isExecutiveTracking extra and the start-foreground action select tracking mode.
     * ServiceDriver.run returns the running instance so later steps can inspect or stop it.
     */
    private Service startTracking() {
        Intent intent = new Intent(app, LocationUpdatesService.class);
        intent.putExtra("isExecutiveTracking", true);
        intent.setAction(ServiceActions.instance.getStartForegroundAction());
        return ServiceDriver.run(intent);
    }

    /**
     * Delivers the position through the shadow LocationManager. AppDriver.settle then lets the
     * broadcast and the network posts finish before assertions.
     */
    private void gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppDriver.settle();
    }

    @Test
    public void eachFixIsBroadcastAndPostedWithTheExecutivesCode() throws Exception {
        // The Interval answer is set up before the service starts. A foreground notification must
        // be showing.
        standIn.answer("Interval", "{\"IntervalResult\":\"1\"}");
        Service service = startTracking();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        gpsFix(17.385, 78.4867);
        // One position gives one broadcast with the Latitude extra, then two requests in order:
        // /Interval, then /ExecutiveTracking carrying Lat 17.385 and EXECUTIVECode EX01.
        assertEquals(1, broadcasts.size());
        assertEquals(17.385, broadcasts.get(0).getDoubleExtra("Latitude", 0), 1e-9);
        List<String> requests = standIn.requests();
        assertTrue(requests.get(0), requests.get(0).contains("/Interval"));
        assertTrue(requests.get(1), requests.get(1).contains("/ExecutiveTracking") && requests.get(1).contains("\"Lat\":17.385")
                && requests.get(1).contains("\"EXECUTIVECode\":\"EX01\""));
    }

    @Test
    public void aFixIsTrackedWhenTheIntervalRequestFailsAndTheStopActionStopsTheService() throws Exception {
        // No Interval answer is set up, yet the position is still broadcast and posted as the
        // second of exactly two requests.
        Service service = startTracking();
        gpsFix(17.385, 78.4867);
        assertEquals(1, broadcasts.size());
        List<String> requests = standIn.requests();
        assertEquals(2, requests.size());
        assertTrue(requests.get(1), requests.get(1).contains("/ExecutiveTracking"));

        // The stop action is passed straight to onStartCommand with startId 2, and the service
        // must stop itself.
        Intent stop = new Intent(app, LocationUpdatesService.class);
        stop.setAction(ServiceActions.instance.getStopForegroundAction());
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
