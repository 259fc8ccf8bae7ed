package com.google.android.gms.maps.model;

/** A plain stand-in for the Google Maps API's MarkerOptions: no map is drawn; it holds what it is given. */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    /**
     * Only isDraggable reads this: the stub Marker built from these options does not copy it,
     * unlike the real Marker, which reports isDraggable.
     */
    private boolean draggable;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
