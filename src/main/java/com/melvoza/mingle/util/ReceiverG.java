/*
 * Keeps a background location service alive through a self-rescheduling alarm. Each broadcast arms
 * an RTC alarm that fires this receiver again about two seconds later, then starts
 * Update_Location_in_background unless it already appears among the running services. The loop
 * continues only as long as broadcasts keep arriving, because each alarm is set by the previous
 * one.
 */
package com.melvoza.mingle.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvoza.mingle.webservices.Update_Location_in_background;

public class ReceiverG extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        Intent in = new Intent(context, ReceiverG.class);
        // FLAG_CANCEL_CURRENT with request code 0 cancels any pending intent made earlier for the
        // same receiver intent, so each pass replaces the old alarm instead of adding a second
        // one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Reschedule this receiver to fire again in two seconds
        am.set(AlarmManager.RTC, System.currentTimeMillis() + (2000), pi);

        // Without this check, startService would be called again on every tick; the check skips
        // that call when the service is already listed.
        if (!isMyServiceRunning(Update_Location_in_background.class, context))
            context.startService(new Intent(context, Update_Location_in_background.class));


    }

    //Service checker
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        // Scans every running service, since Integer.MAX_VALUE sets no limit, and compares fully
        // qualified class names; it returns false on an empty list or on no match.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
