/*
 * Keeps location updates running in the background. Each start triggers an immediate
 * UpdateLocation and a two-minute CountDownTimer that triggers it again. The service also arranges
 * to be brought back when it is destroyed or when its task is swiped away. con, set on start, is
 * the context shared by the timer, startAlarm and onDestroy.
 */
package com.melvoza.mingle.webservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.melvoza.mingle.util.ReceiverG;
import com.melvoza.mingle.util.UpdateLocation;

public class Update_Location_in_background extends Service {
	Context con;
	CountDownTimer timer = null;
	CountDownTimer c2 = null;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Schedules a ReceiverG broadcast, so something still runs after this service is
		// destroyed.
		startAlarm(con);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Delegates to onStart so both entry points share the timer setup. The first start returns
		// the superclass's restart mode; later starts return START_NOT_STICKY.
		onStart(intent, startId);

		if (startId == 1) {
			return super.onStartCommand(intent, flags, startId);
		}

		return START_NOT_STICKY;

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		con = this;

		// Refreshes the location every two minutes, restarting itself when done; a new start
		// replaces the running timer
		if (timer != null) {
			timer.cancel();
		}
		// The tick interval equals the total time, so onTick has nothing to do and only onFinish
		// matters. Restarting the timer in onFinish makes it repeat every 120000 ms.
		timer = new CountDownTimer(2 * 60000, 2 * 60000) {
			@Override
			public void onTick(final long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				if (con != null) {
					new UpdateLocation(con);
				}
				timer.start();
			}
		};
		timer.start();
		new UpdateLocation(con);
		startAlarm(con);
	}

	public void startAlarm(Context con) {
		Intent in = new Intent(con, ReceiverG.class);
		// Uses request code 0 with FLAG_ONE_SHOT, so the alarm fires once, about 2000 ms from now
		// on the wall clock. The RTC type does not wake the device.
		PendingIntent pi = PendingIntent.getBroadcast(con, 0, in, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pi);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.e("SERVICE task removed", "----------------------");
		Intent restartServiceIntent = new Intent(this, Update_Location_in_background.class);
		restartServiceIntent.setPackage(getPackageName());
		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
				restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Restarts this service about 1000 ms after the task is removed, measured on the
		// elapsed-time clock.
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
		super.onTaskRemoved(rootIntent);
	}
}
