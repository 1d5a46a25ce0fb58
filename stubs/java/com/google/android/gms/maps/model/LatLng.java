/*
 * Stand-in for Google Play services' LatLng: a point on the map in degrees (the real map renderer
 * needs the Play services app, which does not run here).
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
