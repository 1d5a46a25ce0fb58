package com.melvoza.mingle.activity;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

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
	}
}
