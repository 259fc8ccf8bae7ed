package com.google.android.gms.maps;

/** A plain stand-in for the Google Maps API's UiSettings: no map is drawn; it keeps the settings it is given. */
public final class UiSettings {
    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
