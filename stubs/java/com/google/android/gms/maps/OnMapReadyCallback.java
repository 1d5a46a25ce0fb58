/*
 * Stand-in for Google Play services' OnMapReadyCallback: told by SupportMapFragment.getMapAsync
 * when its GoogleMap is ready (the real map renderer needs the Play services app, which does not
 * run here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
