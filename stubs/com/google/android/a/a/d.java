/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the player. It renders
 * no video, but keeps the state of one from the calls: the loaded video plays from its start time
 * on the system clock, pauses, seeks, goes fullscreen, and ends after DURATION_MILLIS, telling its
 * listeners as the real player does.
 */
package com.google.android.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Simulates a player with no video: position comes from the uptime clock, and a posted runnable
 * ends playback after the fixed length, telling state and playback listeners.
 */
public class d {
	/** Length of every video in the stand-in. */
	public static final int DURATION_MILLIS = 180000;

	/** Fullscreen listener. */
	public interface b {
		void a(boolean isFullscreen);
	}

	/** Initialisation listener: failure, then success. */
	public interface c {
		void a(g provider, com.google.android.a.a.b result);

		void a(g provider, d player, boolean wasRestored);
	}

	/** Playback listener: playing, seek, paused, stopped, buffering. */
	public interface d_2 {
		void a();

		void a(int newPositionMillis);

		void b();

		void c();

		void a(boolean isBuffering);
	}

	/** Player state listener: loading, loaded, ad started, video started, video ended, error. */
	public interface e {
		void a();

		void a(String videoId);

		void b();

		void c();

		void d();

		void a(a_2 reason);
	}

	public enum f {
		DEFAULT, MINIMAL, CHROMELESS
	}

	public interface g {
	}

	public enum a_2 {
		NOT_PLAYABLE
	}

	private final com.google.android.a.a.e fragment;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private e stateListener;
	private d_2 eventListener;
	private b fullscreenListener;
	private String videoId;
	private boolean playing = false;
	private int position = 0;
	private long playingSince;

	private final Runnable videoEnd = new Runnable() {
		@Override
		public void run() {
			position = DURATION_MILLIS;
			playing = false;
			if (eventListener != null) {
				eventListener.c();
			}
			if (stateListener != null) {
				stateListener.d();
			}
		}
	};

	d(com.google.android.a.a.e fragment) {
		this.fragment = fragment;
	}

	/** Sets the style of the controls; the placeholder has none to show. */
	public void a(f style) {
	}

	/** Sets the fullscreen control flags; the placeholder has no fullscreen controls. */
	public void b(int flags) {
	}

	public void a(e listener) {
		stateListener = listener;
	}

	public void a(d_2 listener) {
		eventListener = listener;
	}

	public void a(b listener) {
		fullscreenListener = listener;
	}

	/**
	 * Only tells the listener; no view goes fullscreen.
	 */
	public void a(boolean fullscreen) {
		if (fullscreenListener != null) {
			fullscreenListener.a(fullscreen);
		}
	}

	/** Loads a video and plays it from the start time. */
	public void a(String videoId, int startMillis) {
		handler.removeCallbacks(videoEnd);
		this.videoId = videoId;
		playing = false;
		position = Math.min(startMillis, DURATION_MILLIS);
		fragment.show(videoId);
		if (stateListener != null) {
			stateListener.a();
			stateListener.a(videoId);
			stateListener.c();
		}
		// Loading always starts play at once; a() then posts the end after DURATION_MILLIS minus
		// the start, for example 180000 - 60000 = 120000 ms.
		a();
	}

	/** Plays. */
	public void a() {
		if (videoId == null || playing) {
			return;
		}
		playing = true;
		playingSince = SystemClock.uptimeMillis();
		handler.postDelayed(videoEnd, DURATION_MILLIS - position);
		if (eventListener != null) {
			eventListener.a();
		}
	}

	/** Pauses. */
	public void b() {
		if (!playing) {
			return;
		}
		position = d();
		playing = false;
		handler.removeCallbacks(videoEnd);
		if (eventListener != null) {
			eventListener.b();
		}
	}

	/** @return True while playing */
	public boolean c() {
		return playing;
	}

	/** @return The current time in the video */
	public int d() {
		return playing ? (int) Math.min(DURATION_MILLIS, position + SystemClock.uptimeMillis() - playingSince) : position;
	}

	/** @return The length of the loaded video */
	public int e() {
		return videoId == null ? 0 : DURATION_MILLIS;
	}

	/** Seeks to a time in the video. */
	public void a(int millis) {
		position = Math.max(0, Math.min(millis, DURATION_MILLIS));
		if (playing) {
			playingSince = SystemClock.uptimeMillis();
			handler.removeCallbacks(videoEnd);
			handler.postDelayed(videoEnd, DURATION_MILLIS - position);
		}
		if (eventListener != null) {
			eventListener.a(millis);
		}
	}
}
