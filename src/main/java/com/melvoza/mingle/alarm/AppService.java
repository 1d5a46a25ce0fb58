package com.melvoza.mingle.alarm;

import android.content.Intent;

import com.melvoza.mingle.util.UpdateLocation;

/**
 * The alarm's background work: sends the device's current location to the server.
 */
public class AppService extends WakefulIntentService {

    public AppService() {
        super("AppService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // The location client reports its connection on the main thread, where the sending starts.
        new UpdateLocation(getApplicationContext());
    }
}
