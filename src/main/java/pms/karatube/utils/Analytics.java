/*
 * Shared instance that writes usage events to the log under the "karatube" tag; nothing else is
 * done with them.
 */
package pms.karatube.utils;

import android.util.Log;

import pms.karatube.model.Video;

/**
 * The app's usage events, written to the log.
 */
public class Analytics {
	private static final Analytics instance = new Analytics();

	public static Analytics getInstance() {
		return instance;
	}

	public void logEvent(String name, Video video) {
		// The video must not be null, since its id is read.
		Log.i("karatube", "event " + name + ": " + video.getVideoId());
	}

	public void onAction(String action) {
		Log.i("karatube", "action " + action);
	}

	public void onVideoPlayed() {
		Log.i("karatube", "video played");
	}
}
