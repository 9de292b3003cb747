package com.jj.base.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open screens by their key (the layout id), so one screen can close another.
 */
public class ActivityTaskManager {

	private static final ActivityTaskManager single = new ActivityTaskManager();

	/**
	 * Entries hold strong references until removed. Putting a second screen under a used id
	 * replaces the first without finishing it.
	 */
	private Map<Integer, Activity> activityMap = new HashMap<Integer, Activity>();

	private ActivityTaskManager() {
	}

	public static ActivityTaskManager getInstance() {
		return single;
	}

	/**
	 * Synchronized on the singleton, so screens may register from any thread.
	 */
	public synchronized void putActivity(int id, Activity activity) {
		activityMap.put(id, activity);
	}

	/**
	 * Drops the entry only; the screen itself is left as it is.
	 */
	public synchronized void simpleRemoveActivity(int id) {
		activityMap.remove(id);
	}

	/**
	 * Finishes the screen kept under id and drops its entry.
	 */
	public synchronized void removeActivity(int id) {
		Activity activity = activityMap.remove(id);
		if (activity != null) {
			activity.finish();
		}
	}
}
