/*
 * Shows a school vehicle's live position on a map for one student. onCreate posts the student code
 * to the tracking service, and fetchVehicleNumber takes the vehicle number from the reply.
 * showVehicleMap then loads the map, fetches the location once and schedules a fetch every 10
 * seconds. Each location reply rewrites the shared latitude, longitude and currentLatLng fields
 * and redraws the vehicle marker, whose icon and title depend on the reported status; status 4
 * cancels the polling. Failures before the map loads show an OK dialog that closes the screen,
 * while later location errors are only logged.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetch the vehicle coordinates from tracking server using the vehicle number
 */
public class PsBusTrackingView extends BasePermissionActivity implements OnMapReadyCallback, LoadListener {

    /**
     * Set only in onMapReady; updateVehicleMarker draws on it.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * currentLatLng starts from the extras and is replaced on each location reply; initialLatLng
     * is set to the same point each time and is the last camera target in updateVehicleMarker.
     */
    private LatLng currentLatLng, initialLatLng = null;
    private String studentUniqueCode;
    /**
     * Shared by onCreate, onMapReady and the location replies, so whichever wrote last decides
     * where onMapReady puts its first marker.
     */
    private double latitude, longitude;
    private ApiEndpoints appConfig;
    private String vehicleNumber;
    /**
     * Kept so that updateVehicleMarker can remove the previous marker before adding the next one,
     * replacing it rather than stacking another.
     */
    private com.google.android.gms.maps.model.Marker vehicleMarker;
    /**
     * Receives the starting point and each polled point; nothing in this class reads it back.
     */
    private List<LatLng> routePoints;
    /**
     * Last status from the location service, -1 until the first reply; updateVehicleMarker picks
     * the icon and title from it, and 4 ends polling.
     */
    private int vehicleStatus = -1;
    /**
     * Handle to the repeating fetch, so stopLocationPolling can cancel it from a reply or from
     * onDestroy.
     */
    private ScheduledFuture<?> locationRefreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ps_track_vehicle_view);
        DebugLog.logInfo("Activity", "PsBusTrackingView");
        // Without Play services the map cannot load, so only the error dialog is shown.
        if (!AppUtils.checkPlayServices(this)) {
            showError(getString(R.string.please_update_google_play_services));
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Bundle.getDouble gives 0.0 when a coordinate extra is missing.
                studentUniqueCode = bundle.getString("StudentUniqueCode");
                latitude = bundle.getDouble("Latitude");
                longitude = bundle.getDouble("Longitude");
                currentLatLng = new LatLng(latitude, longitude);
            }
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // onPermissionsGranted is empty, so the flow goes on here whatever the user answers;
            // startLocationPolling checks the permission again later.
            requestPermissionsIfNeeded(permissions, R.string.runtime_permissions_txt, 150);
            // Must run before the next line, because routePoints is created here.
            initData();
            routePoints.add(currentLatLng);
            String message = null;
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    JSONObject requestObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    //Bus tracking based on student unique code
                    requestObject.put("Mode", 14);
                    requestObject.put("SCODE", studentUniqueCode);
                    jsonArray.put(requestObject);
                    // Wraps the one-element request array under the VehicleTrackingSystem key; the
                    // map's text form is parsed back into the JSONObject sent as the POST body.
                    Map<String, String> hashMap = new HashMap();
                    hashMap.put("VehicleTrackingSystem", jsonArray.toString());
                    fetchVehicleNumber(new JSONObject(hashMap.toString()));
                    // From here the reply drives the rest of the flow, so the shared error path
                    // below is skipped.
                    return;
                } catch (Exception e) {
                    message = e.getMessage();
                }
            } else {
                message = getString(R.string.internet_fail);
            }
            // Reached when offline or when building the body threw.
            showError(message);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Below Android M permissions are granted at install, so the check only applies from M on;
        // if both location permissions are denied, the map keeps its defaults and gets no marker
        // or camera move.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        // Rebuilt from the shared fields, which hold either the extras' coordinates or a newer
        // polled position.
        currentLatLng = new LatLng(latitude, longitude);
        //move the camera to the current position.
        com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(currentLatLng, 15);
        googleMap.moveCamera(cameraUpdate);
        com.google.android.gms.maps.CameraUpdate cameraUpdate2 = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(currentLatLng);
        googleMap.moveCamera(cameraUpdate2);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(currentLatLng);
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this, "green_vehicle_tracker", 150, 150)));
        vehicleMarker = googleMap.addMarker(markerOptions);
        // The last move keeps the current camera target but zooms to 17 with a 30 degree bearing
        // and 45 degree tilt, so this is the view the user first sees.
        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        cameraPositionBuilder.target(googleMap.getCameraPosition().target);
        cameraPositionBuilder.zoom(17.0f);
        cameraPositionBuilder.bearing(30f);
        cameraPositionBuilder.tilt(45f);
        com.google.android.gms.maps.CameraUpdate cu = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());
        googleMap.moveCamera(cu);
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * Nothing runs on a later grant; polling only starts if the permission is already held when
     * showVehicleMap runs.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    /**
     * Fetch the vehicle number based on the student unique code
     */
    private void fetchVehicleNumber(JSONObject jsonObject) {
        DebugLog.logInfo("get vehicle no URL ", appConfig.vehicleTrackingUrl);
        DebugLog.logInfo("get vehicle no request ", jsonObject.toString());
        // Dismissed in both the success and the error callback.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                appConfig.vehicleTrackingUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get vehicle no Response ", response.toString());
                        String jsonStr = response.optString("VehicleTrackingSystemResult");
                        // Only a status key of success, in any case, lets its value be read as a
                        // JSON array text whose first element gives VehicleNumber.
                        NamedValue statusMessage = CommonUtils.parseStatusResponse(PsBusTrackingView.this, jsonStr);
                        if (statusMessage.getKey().equalsIgnoreCase("success")) {
                            jsonStr = (String) statusMessage.getValue();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                JSONArray jsonArray = new JSONArray(jsonStr);
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    vehicleNumber = jsonObject1.optString("VehicleNumber");
                                }
                            }
                        }
                        // Called whether or not a number was found; showVehicleMap turns an empty
                        // number into the no-vehicle-details error.
                        showVehicleMap();
                    } catch (Exception e) {
                        DebugLog.logInfo("get vehicle no exception ", "" + e.getMessage());
                        showError(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("get vehicle no error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    showError(ErrorMessages.getErrorMessage(error, PsBusTrackingView.this));
                }) {
            // Declares the JSON content type explicitly for the tracking service.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initData() {
        appConfig = ApiEndpoints.getInstance(this);
        routePoints = new ArrayList<>();
    }

    /**
     * The activity is passed as the dialog's listener, so confirming any error reaches onOkClicked
     * and finishes the screen.
     */
    private void showError(String message) {
        DialogUtils.showOkDialog(PsBusTrackingView.this, message, PsBusTrackingView.this);
    }

    /**
     * Load the vehicle map.
     */
    private void showVehicleMap() {
        // Map loading and polling start only with a vehicle number; without one the error dialog
        // ends the screen.
        if (!TextUtils.isEmpty(vehicleNumber)) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map arrives later through onMapReady.
            mapFragment.getMapAsync(this);
            // Poll the vehicle location periodically
            startLocationPolling();
            fetchVehicleLocation();
        } else {
            showError(getString(R.string.no_vehicle_details_found));
        }
    }

    private void fetchVehicleLocation() {
        // The vehicle number is appended directly to the location URL and sent as a GET.
        String vehicleNoUrl = appConfig.vehicleLocationUrl + vehicleNumber;
        DebugLog.logInfo("get vehicle location details URL ", vehicleNoUrl);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                vehicleNoUrl, null,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    DebugLog.logInfo("get vehicle location details Response ", response.toString());
                    try {
                        String responseStr = response.getString("ShowVehicleLocationResult");
                        Gson parser = new Gson();
                        // The result is a JSON array text; only its first VehicleInfo is used.
                        VehicleInfo[] infoArr = parser.fromJson(responseStr, VehicleInfo[].class);
                        if (infoArr != null && infoArr.length > 0) {
                            VehicleInfo vehicleInfo = infoArr[0];
                            vehicleStatus = vehicleInfo.getStatus();
                            String latitudeStr = vehicleInfo.getLatitude();
                            String longitudeStr = vehicleInfo.getLongitude();
                            // The service sends coordinates as strings.
                            latitude = CommonUtils.parseDoubleOrZero(latitudeStr);
                            longitude = CommonUtils.parseDoubleOrZero(longitudeStr);
                            currentLatLng = new LatLng(latitude, longitude);
                            initialLatLng = currentLatLng;
                            routePoints.add(currentLatLng);
                            updateVehicleMarker(latitude, longitude);
                            // Status 4 is drawn with the red icon and the Vehicle Stopped at
                            // title; polling ends after that marker is placed, so the last
                            // position stays on screen.
                            if (vehicleStatus == 4)
                                stopLocationPolling();
                        }
                    } catch (Exception e) {
                        // Parse failures and network errors are only logged, so a bad poll keeps
                        // the previous marker and the next tick tries again.
                        DebugLog.logInfo("get vehicle location details error", "" + e.getMessage());
                    }
                },
                error -> DebugLog.logInfo("get vehicle location details error", "" + error));
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void startLocationPolling() {
        if (AppUtils.hasLocationPermission(this)) {
            // One scheduler thread runs fetchVehicleLocation every 10 seconds after a 10 second
            // delay; the fetch only queues a request, so the ticks keep their fixed rate whatever
            // the reply time.
            ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
            locationRefreshTask = scheduler.scheduleAtFixedRate(this::fetchVehicleLocation, 10, 10, TimeUnit.SECONDS);
        } else if (!isFinishing()) {
            DialogUtils.showPermissionsDialog(this);
        }
    }

    private void stopLocationPolling() {
        // Null when polling never started; cancel(true) also interrupts a tick that is running.
        if (locationRefreshTask != null)
            locationRefreshTask.cancel(true);
    }

    private void updateVehicleMarker(double latitude, double longitude) {
        LatLng vehicleLatLng = new LatLng(latitude, longitude);
        if (vehicleMarker != null)
            vehicleMarker.remove();
        // Status 1 uses the geocoded address as title and the time of day as snippet; status 4
        // uses the time with a fixed title; any other status, including -1, shows a smaller
        // 100x100 bus icon with no snippet.
        String title = "";
        String snippet = "";
        BitmapDescriptor markerIcon;
        int width = 150;
        int height = 150;
        if (vehicleStatus == 1) {
            title = getVehicleAddress();
            snippet = CommonUtils.formatTimeOfDay(Calendar.getInstance());
            markerIcon = BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this, "green_vehicle_tracker", width, height));
        } else if (vehicleStatus == 4) {
            title = "Vehicle Stopped at";
            snippet = CommonUtils.formatTimeOfDay(Calendar.getInstance());
            markerIcon = BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this, "red_vehicle_tracker", width, height));
        } else {
            title = "No Students found in the bus";
            markerIcon = BitmapDescriptorFactory.fromBitmap(CommonUtils.loadScaledDrawable(this, "ic_school_bus", 100, 100));
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(vehicleLatLng);
        markerOptions.title(title);
        markerOptions.snippet(snippet);
        markerOptions.draggable(true);
        markerOptions.icon(markerIcon);
        vehicleMarker = googleMap.addMarker(markerOptions);
        // The camera animates to the vehicle at zoom 15 and is then moved to initialLatLng at zoom
        // 15.5; both are the same point because the caller has just set initialLatLng from it.
        com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(vehicleLatLng, 15);
        googleMap.animateCamera(cameraUpdate);
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(initialLatLng);
        builder.zoom((float) 15.5);
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(builder.build()));
        // Returning true consumes the tap, so the map skips its default handling and the info
        // window is opened here instead.
        googleMap.setOnMarkerClickListener(marker -> {
            marker.showInfoWindow();
            return true;
        });
    }

    /**
     * Reverse-geocodes currentLatLng rather than the arguments given to updateVehicleMarker;
     * fetchVehicleLocation sets both to the same point first.
     */
    private String getVehicleAddress() {
        if (!NetworkUtils.isNetworkAvailable(PsBusTrackingView.this))
            return "";
        Geocoder geocoder = new Geocoder(PsBusTrackingView.this, Locale.getDefault());
        StringBuilder result = new StringBuilder();
        try {
            List<Address> addressList = geocoder.getFromLocation(currentLatLng.latitude, currentLatLng.longitude, 1);
            if (addressList == null)
                return "";
            if (!addressList.isEmpty()) {
                // Joins address line, locality, admin area, country and postal code with commas; a
                // missing part is appended as the text null.
                result.append(addressList.get(0).getAddressLine(0)).append(", ").append(addressList.get(0).getLocality())
                        .append(", ").append(addressList.get(0).getAdminArea()+ ", " +
                        addressList.get(0).getCountryName() + ", " + addressList.get(0).getPostalCode());
            }
        } catch (IOException e) {
            // A geocoder failure leaves the marker with an empty title instead of raising an
            // error.
            return "";
        }
        return result.toString();
    }

    @Override
    protected void onDestroy() {
        // Cancels the repeating fetch so it stops once the activity is gone.
        stopLocationPolling();
        super.onDestroy();
    }
}
