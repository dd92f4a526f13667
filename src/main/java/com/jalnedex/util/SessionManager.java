package com.jalnedex.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens of a session, so a finished login, registration or password reset can
 * close every screen of the flow at once, and the app can exit from anywhere.
 */
public class SessionManager {

	private static SessionManager instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private SessionManager() {
	}

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every screen still open; the caller then opens the next one.
	 */
	public synchronized void clearSession() {
		List<Activity> open = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every screen and ends the process.
	 */
	public void exitApp() {
		clearSession();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
