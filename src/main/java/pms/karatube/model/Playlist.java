/*
 * In-memory list of videos, loaded once from its QueueStore when built and written back only by
 * save(). add and remove take a save flag so callers can group changes into one write. getVideos
 * returns the live list, so changes made through it reach the store only at the next save.
 */
package pms.karatube.model;

import java.util.List;

import pms.karatube.gui.QueueStore;

/**
 * An ordered list of videos kept in a store, such as the play queue or the history.
 */
public class Playlist {
	private final List<Video> videos;
	private QueueStore store;

	public Playlist(QueueStore store) {
		this.store = store;
		videos = store.load();
	}

	public List<Video> getVideos() {
		return videos;
	}

	public Video get(int index) {
		return videos.get(index);
	}

	public int size() {
		return videos.size();
	}

	public boolean contains(Video video) {
		return videos.contains(video);
	}

	/**
	 * @param save True to write the playlist to its store at once
	 */
	public void add(int index, Video video, boolean save) {
		// index must be from 0 to size(), else List.add throws IndexOutOfBoundsException.
		videos.add(index, video);
		if (save) {
			save();
		}
	}

	/**
	 * @param save True to write the playlist to its store at once
	 */
	public void remove(Video video, boolean save) {
		// Removes the first video with the same id; nothing changes if there is none, though the
		// save still runs when asked.
		videos.remove(video);
		if (save) {
			save();
		}
	}

	public QueueStore getStore() {
		return store;
	}

	public void setStore(QueueStore store) {
		// Only changes where later saves go; the list isn't reloaded.
		this.store = store;
	}

	public void save() {
		store.save(videos);
	}
}
