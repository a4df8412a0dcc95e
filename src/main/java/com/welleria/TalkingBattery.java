package com.welleria;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class TalkingBattery extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private Tracker tracker;

	/**
	 * There is one tracker, made on the first call and kept for the whole process.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}
}
