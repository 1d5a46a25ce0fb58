/*
 * When the alarm fires, calls WakefulIntentService.acquireStaticLock and then starts AppService,
 * in that order, so the lock call comes before the service is asked to start.
 */
package com.melvoza.mingle.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WakefulIntentService.acquireStaticLock(context);
        Log.e("ALARM SERVICE", "-----------------------------------------------");
        context.startService(new Intent(context, AppService.class));
    }
}
