/*
 * Application object that keeps itself in a static field in onCreate, which runs before any
 * activity, so the static getters work from the app's screens. It owns the one Library of
 * playlists, and the toast helpers show short messages using the application context.
 */
package pms.karatube.gui;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import pms.karatube.model.Library;
import pms.karatube.utils.Analytics;

/**
 * The application: holds the library of playlists and gives the app's context to its classes.
 */
public class MainApplication extends Application {
	private static MainApplication instance;
	private Library library;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		library = new Library(this);
	}

	public static Context getContext() {
		return instance;
	}

	public static Library getLibrary() {
		// Throws a NullPointerException if called before onCreate has set instance.
		return instance.library;
	}

	public static Analytics getTracker() {
		return Analytics.getInstance();
	}

	public static void showToast(int messageId) {
		showToast(instance.getString(messageId));
	}

	public static void showToast(String message) {
		Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
	}
}
