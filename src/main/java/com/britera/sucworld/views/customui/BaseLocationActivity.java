package com.britera.sucworld.views.customui;

import android.Manifest;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.a;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.l_2;
import com.google.android.gms.location.LocationRequest;

import java.text.DateFormat;
import java.util.Date;

/**
 * Subclasses get fixes only through onLocationAvailable, and never a null one. On API 23 and up,
 * nothing is looked up or requested without fine or coarse location permission.
 */
public abstract class BaseLocationActivity extends BasePermissionActivity
        implements com.google.android.gms.common.api.f_2.b, com.google.android.gms.common.api.f_2.c_2,
        com.google.android.gms.location.d_2 {

    protected com.google.android.gms.common.api.f_2 googleApiClient;
    protected com.google.android.gms.location.LocationRequest locationRequest;
    protected com.google.android.gms.location.f_2 locationSettingsRequest;
    protected Location currentLocation;
    /**
     * Boxed and set to false in onCreate, so reading it before onCreate throws on unboxing.
     */
    protected Boolean requestingLocationUpdates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestingLocationUpdates = false;
        buildGoogleApiClient();
        // Must run before buildLocationSettingsRequest, which reads locationRequest; swapping them
        // builds the settings request from null.
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i("MainActivity", "Building GoogleApiClient");
        com.google.android.gms.common.api.f_2.a apiBuilder = new com.google.android.gms.common.api.f_2.a(this);
        apiBuilder.b(this);
        apiBuilder.c(this);
        apiBuilder.a(com.google.android.gms.location.e_2.c);
        googleApiClient = apiBuilder.d();
    }

    protected void buildLocationSettingsRequest() {
        com.google.android.gms.location.f_2.a builder = new com.google.android.gms.location.f_2.a();
        builder.a(locationRequest);
        locationSettingsRequest = builder.b();
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.e(1000);
        locationRequest.c(500);
        locationRequest.f(100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.d();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stop callback clears requestingLocationUpdates, so onResume restarts updates only if
        // a subclass sets the flag to true again.
        if (googleApiClient.k()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (googleApiClient.k() && requestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.e();
    }

    @Override
    public void i(Bundle bundle) {
        // On API 23 and up with neither fine nor coarse location granted, returns before any
        // lookup or update request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                a.a(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                a.a(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A location already held is kept, so only the first call fetches one; when none is
        // available, updates are started to get one.
        if (currentLocation == null) {
            currentLocation = com.google.android.gms.location.e_2.d.b(googleApiClient);
            String mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            if (currentLocation == null)
                startLocationUpdates();
            else {
                deliverCurrentLocation();
            }
            deliverCurrentLocation();
        }
        if (requestingLocationUpdates) {
            Log.i("MainActivity", "in onConnected(), starting location updates");
            startLocationUpdates();
        }
    }

    @Override
    public void c(int i) {
        Log.i("MainActivity", "Connection suspended");
    }

    @Override
    public void p(com.google.android.gms.common.b connectionResult) {
        Log.i("MainActivity", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.b());
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        String mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        deliverCurrentLocation();
    }

    /**
     * Deliver current location
     */
    private void deliverCurrentLocation() {
        if (this.currentLocation != null) {
            onLocationAvailable(this.currentLocation);
        }
    }

    /**
     * Location available *
     */
    public abstract void onLocationAvailable(Location location);

    /**
     * Settings are checked first and updates are requested only when they are satisfied; every
     * outcome is handled later in the callback.
     */
    protected void startLocationUpdates() {
        com.google.android.gms.location.e_2.e.a(googleApiClient, locationSettingsRequest)
                .d(new l_2<com.google.android.gms.location.h_2>() {
                    @Override
                    public void a(com.google.android.gms.location.h_2 locationSettingsResult) {
                        final Status status = locationSettingsResult.a();
                        // Only the three codes below are handled; any other status leaves updates
                        // off and the flag unchanged.
                        switch (status.b()) {
                            case 0:
                                Log.i("MainActivity", "All location settings are satisfied.");
                                //noinspection MissingPermission
                                if (Build.VERSION.SDK_INT < 23 ||
                                        a.a(BaseLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                        a.a(BaseLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    // Updates are requested only below API 23 or with fine or
                                    // coarse permission; otherwise this branch does nothing.
                                    com.google.android.gms.location.e_2.d.a(googleApiClient, locationRequest, BaseLocationActivity.this);
                                    // Hands over any fix already held at once instead of waiting
                                    // for the first update.
                                    deliverCurrentLocation();
                                }
                                break;
                            case 6:
                                Log.i("MainActivity", "Location settings are not satisfied. Attempting to upgrade location settings ");
                                try {
                                    // Request code 1 marks this attempt; if the intent cannot be
                                    // sent, the failure is only logged and no updates start.
                                    status.g(BaseLocationActivity.this, 1);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.i("MainActivity", "PendingIntent unable to execute request.");
                                }
                                break;
                            case 8502:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e("MainActivity", errorMessage);
                                Toast.makeText(BaseLocationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                // Clearing the flag stops onResume and the connect handler from
                                // retrying on their own.
                                requestingLocationUpdates = false;
                        }
                    }
                });
    }

    protected void stopLocationUpdates() {
        com.google.android.gms.location.e_2.d.c(googleApiClient, this).d(new l_2<Status>() {
            @Override
            public void a(Status status) {
                // The flag is cleared only when removal completes, not when stopLocationUpdates is
                // called.
                requestingLocationUpdates = false;
            }
        });
    }
}
