/*
 * Stand-in for Google Play services' CameraPosition: where the map's camera looks and how close
 * (the real map renderer needs the Play services app, which does not run here).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
