package com.google.android.gms.maps;

/** A plain stand-in for the Google Maps API's OnMapReadyCallback: no map is drawn (see SupportMapFragment). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
