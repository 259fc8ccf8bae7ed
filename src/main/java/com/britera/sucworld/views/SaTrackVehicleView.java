/*
 * Shows one vehicle on a Google map and keeps its marker current by polling a location service.
 * onCreate reads the vehicle number, starting coordinates and track status from the intent, asks
 * for location permissions, requests the map asynchronously and fetches the location at once;
 * unless the status is 4 it also schedules a fetch every 10 seconds on a single-thread executor.
 * Each successful response updates the shared latitude, longitude and status fields, which
 * updateMarker turns into one marker whose title, snippet and icon depend on the status, and a
 * status of 4 stops polling. Drawing waits for onMapReady, which reads the same fields.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SaTrackVehicleView extends BasePermissionActivity implements OnMapReadyCallback, LoadListener {

    // Private declarations
    private GoogleMap map;
    /**
     * Only one vehicle marker is kept; each redraw removes the old one before adding the new one.
     */
    private Marker marker;
    private BitmapDescriptor markerIcon;
    /**
     * Created only when polling starts, so it stays null for a vehicle that arrives already at
     * status 4.
     */
    private ScheduledExecutorService trackingExecutor;
    private VehicleInfo vehicle;
    /**
     * Status 1 draws an active vehicle and status 4 a stopped one that needs no polling; any other
     * value draws the no-students marker.
     */
    private int trackStatus = -1;
    /**
     * Gets the starting point in onCreate and every polled position after it.
     */
    private List<LatLng> routePoints;
    /**
     * Where the camera goes when no fetch has yet set lastLocation.
     */
    private LatLng initialLocation = null;
    private LatLng lastLocation = null;
    private LatLng currentLocation;
    private String markerTitle;
    private String markerSnippet;
    private String vehicleNumber;
    private double latitude;
    private double longitude;
    private ApiEndpoints config;

    /**
     * Method represents onCreate() lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.sa_track_vehicle_view);

        DebugLog.logInfo("Activity", SaTrackVehicleView.class.getSimpleName());

        // Without Play services the screen only shows a dialog whose OK closes it, and no map or
        // polling is set up.
        if (!AppUtils.checkPlayServices(this)) {
            showDialog(getString(R.string.please_update_google_play_services));
            return;
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            vehicleNumber = bundle.getString("VehicleNumber");
            latitude = bundle.getDouble("Latitude");
            longitude = bundle.getDouble("Longitude");
            // getInt returns 0 when the key is missing, which updateMarker treats as neither
            // active nor stopped.
            trackStatus = bundle.getInt("VehicleTrackStatus");
            initialLocation = new LatLng(latitude, longitude);
            currentLocation = new LatLng(latitude, longitude);
        }

        // Permissions
        String[] RUNTIME_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // Asks through the base activity with request code 150; initMap later asks for fine
        // location on its own with code 99.
        requestPermissionsIfNeeded(RUNTIME_PERMISSIONS, R.string.runtime_permissions_txt, 150);

        // initMap creates routePoints and config, so it must run before the add below and before
        // fetchVehicleLocation reads config.
        initMap();

        routePoints.add(currentLocation);

        //start location updates
        if(trackStatus != 4) {   //stop vehicle
            // The first scheduled run comes only after 10 seconds, so the direct fetch below
            // covers the start.
            startLocationUpdates();
        }

        fetchVehicleLocation();
    }

    /**
     * Method represents onDestroy() lifecycle
     */
    @Override
    protected void onDestroy() {
        // Stops the executor so no further fetches are queued after the screen is gone.
        stopLocationUpdates();

        super.onDestroy();
    }

    /**
     * Both branches ask for the same permission with code 99; onRequestPermissionsResult handles
     * that code.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
        }
    }

    /**
     * Method represents Callback when user responds from dialog
     */
    @Override
    public void onResult(Object result) {

    }

    /**
     * Method represents Callback when the requested permissions are granted
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
    }

    /**
     * Method represents Callback for the result from requesting permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 99: {
                // Turns on the my-location layer only when fine location was granted; a denial
                // shows a toast and leaves the map as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called once the fragment's map is ready; until then map is null and updateMarker draws
        // nothing.
        map = googleMap;

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);

        map.getUiSettings().setZoomControlsEnabled(true);

        // On Android 6 and later, with neither location permission granted, setup stops here with
        // no marker or camera move; later updateMarker calls still draw, since map is now set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);

        // Built from the latitude and longitude fields, so a fetch that finished before the map
        // was ready is shown here.
        currentLocation = new LatLng(latitude, longitude);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
        map.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(currentLocation).draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this, "green_vehicle_tracker", 100, 100)));
        marker = map.addMarker(markerOptions);

        // Keeps the camera target just set and adds zoom 17 with a 45 degree tilt.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(map.getCameraPosition().target).zoom(17).tilt(45).build()));

        // This first marker always uses the active icon, so a stopped vehicle is redrawn with the
        // stopped marker at once.
        if(trackStatus == 4) {
            updateMarker(latitude, longitude);
        }
    }

    /**
     * Method represents methods to initialize Map
     */
    private void initMap() {
        config = ApiEndpoints.getInstance(this);

        requestLocationPermission();

        vehicle = new VehicleInfo();

        routePoints = new ArrayList<>();

        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // requireNonNull throws at once if the layout has no map fragment; getMapAsync calls
        // onMapReady later.
        Objects.requireNonNull(mapFrag).getMapAsync(this);
    }

    /**
     * Method represents to display the dialog
     */
    private void showDialog(String message) {
        if (!this.isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Polls the vehicle location every 10 seconds
     */
    private void startLocationUpdates() {
        // One thread is enough since each run only builds a request and hands it to the shared
        // Volley queue.
        trackingExecutor = Executors.newScheduledThreadPool(1);
        // Runs every 10 seconds after an initial 10-second delay until the executor is shut down.
        trackingExecutor.scheduleAtFixedRate(this::fetchVehicleLocation, 10, 10, TimeUnit.SECONDS);
    }

    private void stopLocationUpdates() {
        if (trackingExecutor != null) {
            // shutdownNow() also interrupts a run in progress, and the fixed-rate task never runs
            // again.
            trackingExecutor.shutdownNow();
        }
    }

    private void fetchVehicleLocation() {
        // The vehicle number is appended straight to the base URL, and the request is a GET with
        // no body.
        String url = config.vehicleLocationUrl + vehicleNumber;

        DebugLog.logInfo("get vehicle location details URL ", url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();

                        DebugLog.logInfo("get vehicle location details Response ", response.toString());

                        try {
                            String responseString = response.getString("ShowVehicleLocationResult");
                            // Note: use Gson library to parse the JSON data.
                            Gson gson = new Gson();
                            // The result is a JSON array string, and only its first vehicle is
                            // used; an empty array changes nothing.
                            VehicleInfo[] vehiclesList = gson.fromJson(responseString, VehicleInfo[].class);
                            if (vehiclesList != null && vehiclesList.length > 0) {
                                vehicle = vehiclesList[0];

                                // The status is saved before drawing, because updateMarker picks
                                // the title and icon from this field.
                                trackStatus = vehicle.getStatus();

                                String lat = vehicle.getLatitude(); //latitude of vehicle
                                String lng = vehicle.getLongitude(); //longitude of vehicle
                                latitude = CommonUtils.parseDoubleOrZero(lat);
                                longitude = CommonUtils.parseDoubleOrZero(lng);

                                currentLocation = new LatLng(latitude, longitude);
                                // Setting lastLocation makes updateMarker center the camera on the
                                // new position rather than the starting point.
                                lastLocation = currentLocation;
                                routePoints.add(currentLocation);

                                //update vehicle marker
                                updateMarker(latitude, longitude);

                                // Once the service reports a stopped vehicle, polling ends; the
                                // marker just drawn stays as the final view.
                                if(trackStatus == 4) {
                                    stopLocationUpdates();
                                }
                            }
                        } catch (Exception ex) {
                            // A malformed response is only logged, and the map keeps its previous
                            // marker.
                            DebugLog.logInfo("get vehicle location details error", ex.getMessage() + "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("get vehicle location details error", String.valueOf(error));
                    }
                });

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Draws the marker at the given point; title, snippet and icon come from trackStatus, the
     * vehicle fields and the geocoder.
     */
    private void updateMarker(double latitude, double longitude) {

        LatLng latLng = new LatLng(latitude, longitude);

        // onMapReady draws the marker from the latest fields once the map arrives.
        if (map == null) {
            return;
        }
        
        if (marker != null) {
            marker.remove();
        }

        if (trackStatus == 1) { // Vehicle active
            // The address is looked up for currentLocation rather than the parameters; both paths
            // that call this with status 1 set currentLocation to the same point just before.
            markerTitle = getAddressString();

            // markerSnippet is a field, so an empty timestamp leaves the previous snippet in
            // place.
            if (!TextUtils.isEmpty(vehicle.getTimeStamp())) {
                markerSnippet = CommonUtils.formatTimestampDmyDateTime12h(vehicle.getTimeStamp());
            }

            markerIcon = BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this, "green_vehicle_tracker", 100, 100));

        } else if (trackStatus == 4) { // Vehicle stopped
            if (!TextUtils.isEmpty(vehicle.getTimeStamp())) {
                markerSnippet = CommonUtils.formatTimestampDmyDateTime12h(vehicle.getTimeStamp());
            }
            markerTitle = "Vehicle Stopped at";
            markerIcon = BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this, "red_vehicle_tracker", 100, 100));

        } else {
            markerTitle = "No Students found in the bus";
            markerIcon = BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this, "ic_school_bus", 100, 100));
        }

        // Replaces a null snippet with an empty one before it is put on the marker.
        if (TextUtils.isEmpty(markerSnippet)) {
            markerSnippet = "";
        }

        // Add the vehicle marker
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(markerTitle);
        options.snippet(markerSnippet);
        options.draggable(true);
        options.icon(markerIcon);
        marker = map.addMarker(options);

        // Animates toward the new point at zoom 17; the moveCamera below then jumps to
        // lastLocation at once.
        CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(latLng, 17);
        map.animateCamera(zoom);

        // Before any successful fetch lastLocation is null, so the camera falls back to the
        // position from the intent.
        if (lastLocation == null) {
            lastLocation = initialLocation;
        }
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(lastLocation).zoom(17).build()));

        // Returning true consumes the tap, so the map's default camera move is skipped and only
        // the info window appears.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return true;
            }
        });

    }

    /**
     * Builds a one-line address for currentLocation, or returns an empty string when offline or
     * when no address is found.
     */
    private String getAddressString() {
        // check internet connectivity
        boolean connected = NetworkUtils.isNetworkAvailable(this);
        if (!connected) {
            return "";
        }

        Geocoder geocoder;
        List<Address> addresses = new ArrayList<>();
        // The geocoder uses the device locale for the names it returns.
        geocoder = new Geocoder(this, Locale.getDefault());

        String address = "";
        String city = "";
        String state = "";
        String country = "";
        String postalCode = "";

        try {
            //, 1 to get a single address
            addresses = geocoder.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses == null) {
            return "";
        }
        if (addresses.isEmpty()) {
            return "";
        }
        
        address = addresses.get(0).getAddressLine(0);
        city = addresses.get(0).getLocality();
        state = addresses.get(0).getAdminArea();
        country = addresses.get(0).getCountryName();
        postalCode = addresses.get(0).getPostalCode();

        // Joins the address line, city, state, country and postal code with commas.
        return address + ", " + city + ", " + state + ", " + country + ", " + postalCode;
    }
}
