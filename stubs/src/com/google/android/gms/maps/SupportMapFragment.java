package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * A plain stand-in for the Google Maps API's SupportMapFragment (support-library form; only the AndroidX
 * one is served): no map is drawn. It shows a light grey box listing the markers' titles, and getMapAsync
 * hands its GoogleMap to the callback on the main thread.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this::showMarkers);
    private TextView markerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout box = new FrameLayout(inflater.getContext());
        box.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        markerList = new TextView(inflater.getContext());
        markerList.setTextColor(Color.DKGRAY);
        box.addView(markerList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showMarkers();
        return box;
    }

    @Override
    public void onDestroyView() {
        markerList = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private void showMarkers() {
        if (markerList == null)
            return;
        StringBuilder text = new StringBuilder("Map (no map drawn)");
        for (Marker marker : map.getMarkers())
            text.append("\n• ").append(marker.getTitle() != null ? marker.getTitle() : marker.getPosition());
        markerList.setText(text);
    }
}
