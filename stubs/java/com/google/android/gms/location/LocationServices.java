/*
 * Stand-in for Google Play services' LocationServices: the entry to the fused location provider,
 * which lives in the Play services app and does not run here. FusedLocationApi answers from the
 * device's own android.location.LocationManager instead.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
