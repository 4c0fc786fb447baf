// Stand-in for Google Maps' Marker (map renderer, not rebuilt): a marker on the map with its id, position,
// icon and z-index kept in memory.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        position = options.getPosition();
        icon = options.getIcon();
        zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
