/*
 * Thin wrapper over the default shared preferences of the application context. Each getInstance
 * builds a new wrapper, and it needs MainApplication to have been created first.
 */
package pms.karatube.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pms.karatube.gui.MainApplication;

/**
 * The app's default shared preferences.
 */
public class Preferences {
	private final SharedPreferences preferences;

	private Preferences() {
		preferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
	}

	public static Preferences getInstance() {
		return new Preferences();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		// apply() writes to disk in the background; the new value can be read at once from this
		// object.
		preferences.edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}
}
