/*
 * Keeps a static handle to the running application so `getContext` can give out the application
 * context anywhere, sets up the analytics singleton and the user controller at startup, and passes
 * system memory warnings on to Glide's image cache. `attachBaseContext` runs before `onCreate`, so
 * the handle is usable from that point; the analytics tracker is built only on first request.
 */
package com.ixvero.android.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

public class OffpeakApplication extends MultiDexApplication {
	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;
	private static OffpeakApplication sInstance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Normally `attachBaseContext` has already set this, so the null check keeps that first
		// assignment.
		if (sInstance == null){
			sInstance = this;
		}

		sAnalytics = GoogleAnalytics.getInstance(this);
		// The return value is discarded.
		UserController.getShared();
	}
	
	@NonNull
	public static Context getContext() {
		// Throws only if called before `attachBaseContext` has stored the instance.
		if (sInstance == null) {
			throw new IllegalStateException("Application has not been attached yet");
		}
		
		return sInstance.getApplicationContext();
	}

	/**
	 * Synchronized so two threads asking at once still create a single tracker; it needs
	 * `sAnalytics`, which `onCreate` sets.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (sTracker == null) {
			sTracker = sAnalytics.newTracker(R.xml.global_tracker);
		}

		return sTracker;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Glide.get(this).clearMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Glide.get(this).trimMemory(level);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		if (sInstance == null) {
			sInstance = this;
		}
		MultiDex.install(this);
	}
}
