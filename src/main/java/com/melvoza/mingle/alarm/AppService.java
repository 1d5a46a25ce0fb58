package com.melvoza.mingle.alarm;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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
        // UpdateLocation starts an AsyncTask once connected, which must begin on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new UpdateLocation(getApplicationContext());
            }
        });
    }
}
