/*
 * Stand-in for Google Play services' Marker: a marker placed on a GoogleMap, keeping what its
 * MarkerOptions gave (the real map renderer needs the Play services app, which does not run here).
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }
}
