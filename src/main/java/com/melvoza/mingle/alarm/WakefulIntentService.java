/*
 * Runs a subclass's work on the IntentService worker thread while a partial wake lock keeps the
 * CPU on. All instances share that one lock through a static field. The lock is reference-counted,
 * so each acquireStaticLock call by a starter is matched by one release after one intent is
 * handled.
 */
package com.melvoza.mingle.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake while it works. The starter takes the lock with
 * acquireStaticLock before startService; the lock is released when doWakefulWork is done.
 */
public abstract class WakefulIntentService extends IntentService {

    private static final String LOCK_NAME = "com.melvoza.mingle.alarm.WakefulIntentService";
    private static PowerManager.WakeLock lockStatic = null;

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    /**
     * synchronized so the lock is created only once when the starter and the worker thread ask at
     * the same time; the application context keeps the static lock from holding on to an activity.
     */
    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            // With counting on, two acquires need two releases: a second start arriving while the
            // first intent is queued keeps the device awake until both are handled.
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            // An intent delivered without a matching acquire would otherwise make release throw on
            // a counted lock that is no longer held.
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
