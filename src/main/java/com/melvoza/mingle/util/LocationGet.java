/*
 * Keeps one process-wide latest location in the static mLastLocation, which AppService reads.
 * start first seeds it with the newest of the last known fixes from the GPS, network and passive
 * providers. It then registers one listener with each provider for updates at most once a minute.
 * Every fix a provider reports afterwards overwrites the stored one. Each further call to start
 * registers another listener with each provider.
 */
package com.melvoza.mingle.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Keeps the device's last location in mLastLocation: the last known fix of each provider at
 * start, then every new fix the providers report. The app starts it once.
 */
public class LocationGet implements LocationListener {

    public static Location mLastLocation;

    public static void start(Context context) {
        LocationGet listener = new LocationGet();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Compared by fix time, so the newest of the three last known fixes becomes the
                // seed.
                if (location != null && (mLastLocation == null || location.getTime() > mLastLocation.getTime())) {
                    mLastLocation = location;
                }
                // The interval is 60000 ms and the minimum distance 0 m. This form of
                // requestLocationUpdates delivers to the calling thread's Looper, so start must
                // run on a thread that has one, such as the main thread.
                locationManager.requestLocationUpdates(provider, 60000, 0, listener);
            } catch (SecurityException e) {
                Log.e("LocationGet", "no location permission: " + e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("LocationGet", "no provider " + provider);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any reported fix replaces the stored one, whichever provider sent it and however old the
        // stored one is.
        mLastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
