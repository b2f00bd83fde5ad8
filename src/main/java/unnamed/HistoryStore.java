/*
 * Rebuilds the history rows from the library's history playlist, in the playlist's order, turning
 * plain videos into songs with Song.of. load clears first, so each call gives a fresh copy.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pms.karatube.gui.MainApplication;
import pms.karatube.model.Video;

/**
 * The songs played in the player, newest first: the history that the player keeps.
 */
public class HistoryStore {
    private final List<Song> songs = new ArrayList<>();

    public void load(Context context) {
        songs.clear();
        for (Video video : MainApplication.getLibrary().getHistory().getVideos())
            songs.add(Song.of(video));
    }

    public List<Song> getSongs() {
        return songs;
    }
}
