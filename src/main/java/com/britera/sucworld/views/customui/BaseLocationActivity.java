/*
 * Keeps a fused-location client tied to the activity lifecycle and hands each known location to
 * subclasses through onLocationAvailable. onCreate builds the client, the location request and the
 * settings request in that order, because the settings request wraps the location request. onStart
 * connects and onStop disconnects. Once connected, onConnected tries the last known location and
 * falls back to live updates. startLocationUpdates registers for updates only after the device
 * settings check succeeds and permission is held. The requestingLocationUpdates flag is shared by
 * onResume, onConnected and the callbacks for settings and for update removal.
 */
package com.britera.sucworld.views.customui;

import android.Manifest;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.text.DateFormat;
import java.util.Date;

public abstract class BaseLocationActivity extends BasePermissionActivity
        implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    /**
     * Created in onCreate and connected between onStart and onStop; every location call below
     * works through it.
     */
    protected com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    protected com.google.android.gms.location.LocationRequest locationRequest;
    protected com.google.android.gms.location.LocationSettingsRequest locationSettingsRequest;
    /**
     * Latest fix, taken from getLastLocation or onLocationChanged; it stays null until one
     * arrives.
     */
    protected Location currentLocation;
    /**
     * When true, onConnected and onResume start updates. It starts false, and the
     * settings-unavailable branch and the removal callback reset it. Because it is protected,
     * subclasses can set it.
     */
    protected Boolean requestingLocationUpdates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the Boolean is never null when onResume or onConnected
        // unboxes it; a null here would throw on unboxing.
        requestingLocationUpdates = false;
        buildGoogleApiClient();
        // Runs before buildLocationSettingsRequest, which adds locationRequest to its builder;
        // swapping the two would pass a null request into the settings request.
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i("MainActivity", "Building GoogleApiClient");
        com.google.android.gms.common.api.GoogleApiClient.Builder apiBuilder = new com.google.android.gms.common.api.GoogleApiClient.Builder(this);
        apiBuilder.addConnectionCallbacks(this);
        apiBuilder.addOnConnectionFailedListener(this);
        apiBuilder.addApi(com.google.android.gms.location.LocationServices.API);
        googleApiClient = apiBuilder.build();
    }

    protected void buildLocationSettingsRequest() {
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Updates are asked for every 1000 ms and accepted no faster than every 500 ms.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting is asynchronous; onConnected or onConnectionFailed reports the outcome later.
        googleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The removal call is skipped while the client is not connected.
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts updates here only if a connection already exists; otherwise onConnected starts
        // them once the client connects.
        if (googleApiClient.isConnected() && requestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Returns without any location work on API 23 or later when neither fine nor coarse
        // location is granted; either permission alone is enough to continue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Fetches the cached location only while none is held, so a reconnect does not replace an
        // existing fix here.
        if (currentLocation == null) {
            currentLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            String mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            // With no cached fix, updates are requested so that onLocationChanged can supply one.
            if (currentLocation == null)
                startLocationUpdates();
            else {
                deliverCurrentLocation();
            }
        }
        // Independently of the lookup above, a pending update request is resumed when the flag is
        // set.
        if (requestingLocationUpdates) {
            Log.i("MainActivity", "in onConnected(), starting location updates");
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("MainActivity", "Connection suspended");
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // Only logged: no resolution is attempted, so location work does not start after a failed
        // connection.
        Log.i("MainActivity", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix replaces the stored one and is passed straight on to the subclass.
        currentLocation = location;
        String mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        deliverCurrentLocation();
    }

    /**
     * Deliver current location
     */
    private void deliverCurrentLocation() {
        // The null guard means onLocationAvailable only ever receives a real Location.
        if (this.currentLocation != null) {
            onLocationAvailable(this.currentLocation);
        }
    }

    /**
     * Location available *
     */
    public abstract void onLocationAvailable(Location location);

    /**
     * Checks the device location settings against locationSettingsRequest asynchronously and acts
     * in the result callback, so nothing is registered yet when this method returns.
     */
    protected void startLocationUpdates() {
        com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest)
                .setResultCallback(new ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
                    @Override
                    public void onResult(com.google.android.gms.location.LocationSettingsResult locationSettingsResult) {
                        final Status status = locationSettingsResult.getStatus();
                        // Three status codes are handled; any other code leaves updates
                        // unrequested and the flag untouched.
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                Log.i("MainActivity", "All location settings are satisfied.");
                                //noinspection MissingPermission
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                                        ContextCompat.checkSelfPermission(BaseLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(BaseLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, BaseLocationActivity.this);
                                    // Pushes any fix already stored right away instead of waiting
                                    // for the first update.
                                    deliverCurrentLocation();
                                }
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i("MainActivity", "Location settings are not satisfied. Attempting to upgrade location settings ");
                                try {
                                    // Shows the system dialog that lets the user change the
                                    // settings; its result comes back through onActivityResult
                                    // with request code 1.
                                    status.startResolutionForResult(BaseLocationActivity.this, 1);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.i("MainActivity", "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e("MainActivity", errorMessage);
                                Toast.makeText(BaseLocationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                // The settings cannot be changed from the app, so the flag is
                                // cleared and onResume and onConnected do not start updates again.
                                requestingLocationUpdates = false;
                        }
                    }
                });
    }

    protected void stopLocationUpdates() {
        // Unregisters this activity as the listener. The flag is cleared only when the removal
        // result arrives, not when this method returns.
        com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                requestingLocationUpdates = false;
            }
        });
    }
}
