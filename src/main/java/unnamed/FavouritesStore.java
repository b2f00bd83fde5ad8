/*
 * The user's favourite songs, kept in memory and mirrored to favourites.txt in the song list
 * format. Every change rewrites the whole file at once, and load replaces the list with the file's
 * contents.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite songs, kept in the files dir's favourites.txt in the song list format.
 */
public class FavouritesStore {
    private static final String FILE = "favourites.txt";
    private final List<Song> songs = new ArrayList<>();

    public void load(Context context) {
        songs.clear();
        // A missing file leaves an empty list.
        if (new FileHelper().fileExists(context, FILE)) {
            try {
                SongDatabase database = new SongDatabase();
                database.load(context.openFileInput(FILE));
                songs.addAll(database.getSongs());
            } catch (IOException e) {
                Log.e("karatube", "Can't read the favourites", e);
            }
        }
    }

    public List<Song> getSongs() {
        return songs;
    }

    public boolean contains(Song song) {
        return songs.contains(song);
    }

    public void add(Context context, Song song) {
        // Equality is by id, so adding a song already in the list only saves again.
        if (!songs.contains(song))
            songs.add(song);
        save(context);
    }

    public void remove(Context context, Song song) {
        songs.remove(song);
        save(context);
    }

    public void clear(Context context) {
        songs.clear();
        save(context);
    }

    private void save(Context context) {
        try {
            // MODE_PRIVATE replaces the file rather than appending.
            SongDatabase.save(context.openFileOutput(FILE, Context.MODE_PRIVATE), songs);
        } catch (IOException e) {
            Log.e("karatube", "Can't write the favourites", e);
        }
    }
}
