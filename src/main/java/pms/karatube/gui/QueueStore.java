/*
 * Reads and writes a list of videos as one file in the app's private files dir, using
 * SongDatabase's song list format. Errors are logged, not thrown: a missing or unreadable file
 * loads as an empty list.
 */
package pms.karatube.gui;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pms.karatube.model.Video;
import unnamed.SongDatabase;

/**
 * Keeps a playlist's videos in a file of the app's files dir, in the song list format.
 */
public class QueueStore {
	private final File file;

	public QueueStore(Context context, String fileName) {
		// The file is only named here; the first save creates it.
		file = new File(context.getFilesDir(), fileName);
	}

	public List<Video> load() {
		List<Video> videos = new ArrayList<>();
		if (file.exists()) {
			try {
				SongDatabase database = new SongDatabase();
				database.load(new FileInputStream(file));
				videos.addAll(database.getSongs());
			} catch (IOException e) {
				Log.e("karatube", "Can't read " + file, e);
			}
		}
		return videos;
	}

	public void save(List<Video> videos) {
		try {
			// Each save rewrites the whole file with the given list.
			SongDatabase.save(new FileOutputStream(file), videos);
		} catch (IOException e) {
			Log.e("karatube", "Can't write " + file, e);
		}
	}
}
