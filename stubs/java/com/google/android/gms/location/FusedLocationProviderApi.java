/*
 * Stand-in for Google Play services' FusedLocationProviderApi (the fused location provider lives
 * in the Play services app, which does not run here): the last location comes from the device's
 * android.location.LocationManager, the freshest of its providers' last known fixes.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * Null when no provider has a fix, or when the app may not read the location.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location freshest = null;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (freshest == null || location.getTime() > freshest.getTime())) {
                    freshest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return freshest;
    }
}
