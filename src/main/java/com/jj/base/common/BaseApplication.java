package com.jj.base.common;

import android.app.Application;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The application: keeps its context and the local broadcast manager that the screens use to
 * tell each other of logins, logouts, loaded messages and theme changes.
 */
public class BaseApplication extends Application {

	/**
	 * Null until onCreate runs. Util and Xunfei read it statically, so they work only after the
	 * application is created.
	 */
	private static Context context = null;
	private static LocalBroadcastManager broadcastManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}

	public static Context getContext() {
		return context;
	}

	public static LocalBroadcastManager getBroadcastManager() {
		return broadcastManager;
	}
}
