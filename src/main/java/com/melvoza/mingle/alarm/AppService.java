package com.melvoza.mingle.alarm;

import android.content.Intent;
import android.location.Location;

import com.melvoza.mingle.util.LocationGet;
import com.melvoza.mingle.webservices.UpdateLocation_service;

import java.util.concurrent.Executor;

/**
 * The alarm's background work: sends the device's last location to the server (0.01 added to both
 * coordinates, as UpdateLocation does) and waits for the answer. Nothing is sent without a location.
 */
public class AppService extends WakefulIntentService {

    public AppService() {
        super("AppService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Location location = LocationGet.mLastLocation;
        if (location == null) {
            return;
        }
        // Sent on this service's thread: the answer is there before the wake lock is released.
        new UpdateLocation_service(getApplicationContext(), String.valueOf(location.getLatitude() + 0.01),
                String.valueOf(location.getLongitude() + 0.01)).executeOnExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }
}
