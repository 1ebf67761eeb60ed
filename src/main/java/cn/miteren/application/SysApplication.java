/*
 * Publishes itself as a static instance once the platform creates it, which AppUtil.getContext
 * depends on, and keeps a list of open activities that callers add to and remove from.
 */
package cn.miteren.application;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * The application named in the manifest: it keeps the open screens.
 */
public class SysApplication extends Application {
	/**
	 * Null until onCreate has run.
	 */
	private static SysApplication instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	public static SysApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
