/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the player fragment. It
 * shows a plain placeholder instead of the video and hands a stand-in player (d) to the caller.
 */
package com.google.android.a.a;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Placeholder fragment showing the video id; a() ignores the key and at once gives the listener a
 * new player.
 */
public class e extends Fragment implements d.g {
	private TextView placeholder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		placeholder = new TextView(inflater.getContext());
		placeholder.setBackgroundColor(Color.BLACK);
		placeholder.setTextColor(Color.WHITE);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setMinHeight((int) (200 * getResources().getDisplayMetrics().density));
		return placeholder;
	}

	/** Initialises the player: the listener gets a new player at once. */
	public void a(String developerKey, d.c listener) {
		listener.a(this, new d(this), false);
	}

	void show(String text) {
		if (placeholder != null) {
			placeholder.setText(text);
		}
	}
}
