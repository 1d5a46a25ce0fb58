package com.melvoza.mingle.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.melvoza.mingle.alarm.OnAlarmReceiver;
import com.melvoza.mingle.util.LocationGet;

public class MingleApp extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Login and SignUp send LocationGet.mLastLocation, so it listens from the app's start.
		LocationGet.start(this);
		// OnAlarmReceiver's background work every fifteen minutes; an equal PendingIntent replaces
		// the alarm of an earlier start
		PendingIntent alarm = PendingIntent.getBroadcast(this, 0, new Intent(this, OnAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm);
	}
}
