/*
 * Owns the app's two persistent playlists, the queue and the history, each loaded at construction
 * from its own file (queue.txt, history.txt) in the files dir. save writes both back.
 */
package pms.karatube.model;

import android.content.Context;

import pms.karatube.gui.QueueStore;

/**
 * The app's playlists: the play queue and the history of played videos.
 */
public class Library {
	private final Playlist queue;
	private final Playlist history;

	public Library(Context context) {
		queue = new Playlist(new QueueStore(context, "queue.txt"));
		history = new Playlist(new QueueStore(context, "history.txt"));
	}

	public Playlist getQueue() {
		return queue;
	}

	public Playlist getHistory() {
		return history;
	}

	/**
	 * @return The library itself, which saves all its playlists together
	 */
	public Library getPlaylists() {
		return this;
	}

	/**
	 * Both files are rewritten, even if only one list changed.
	 */
	public void save() {
		queue.save();
		history.save();
	}
}
