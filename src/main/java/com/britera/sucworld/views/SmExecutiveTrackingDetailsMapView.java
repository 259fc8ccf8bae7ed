/*
 * Shows an executive's tracked points as markers on a map. onCreate stops early with an error
 * dialog when Play services are missing. Otherwise initMap requests the map asynchronously and the
 * ExecutiveTrackInfo list is read from the intent. When the map is ready, drawRoute centres on the
 * first point and adds one marker per point. Errors go through an OK dialog whose callback,
 * onOkClicked, finishes the activity.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Location2;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Objects;

public class SmExecutiveTrackingDetailsMapView extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, LoadListener {

    private ArrayList<Location2> trackPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sm_executive_tracking_details_map_view);
        DebugLog.logInfo("Activity", "SmExecutiveTrackingDetailsMapView");

        // Returning here skips initMap, so no map callback runs and the dialog is the only way
        // out.
        if (!AppUtils.checkPlayServices(this)) {
            showError(getString(R.string.please_update_google_play_services));
            return;
        }

        initMap();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            trackPoints = (ArrayList<Location2>) bundle.getSerializable("ExecutiveTrackInfo");
        }

    }

    private void close() {
        finish();
    }

    /**
     * Initialize map view
     */
    private void initMap() {
        // An empty list is set before the map is requested; the intent's list, read afterwards in
        // onCreate, replaces it.
        trackPoints = new ArrayList<>();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        Objects.requireNonNull(mapFragment).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        drawRoute(googleMap);
    }

    /**
     * The camera is centred on the first point at zoom level 17, then one untitled marker is added
     * for each point in list order.
     */
    private void drawRoute(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        if (!trackPoints.isEmpty()) {
            Location2 startPoint = trackPoints.get(0);

            LatLng latLng = new LatLng(startPoint.getLatitude(), startPoint.getLongitude());

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17);
            googleMap.moveCamera(cameraUpdate);
            googleMap.animateCamera(cameraUpdate);

            for (Location2 trackPoint : trackPoints) {
                LatLng point = new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude());

                MarkerOptions options = new MarkerOptions();
                options.position(point);
                googleMap.addMarker(options);
            }
        } else {
            // An empty list shows the error dialog, so pressing OK closes the screen rather than
            // leaving a blank map.
            showError(getString(R.string.please_update_google_play_services));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Skipped while the activity is finishing; this activity is the dialog's LoadListener, so its
     * OK button reaches onOkClicked.
     */
    private void showError(String message) {
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object object) {

    }

}
