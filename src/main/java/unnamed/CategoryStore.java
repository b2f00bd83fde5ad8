/*
 * Builds the two fixed folder rows of the Lists tab, Favourites and History, as songs with
 * category -1 and the folder flag set. load clears the list first, so repeated calls don't
 * duplicate the rows.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pms.karatube.R;

/**
 * The folders of the Lists tab: Favourites and History.
 */
public class CategoryStore {
    private final List<Song> songs = new ArrayList<>();

    public void load(Context context) {
        songs.clear();
        songs.add(new Song("id_fav", context.getString(R.string.favourites), "", -1, true, false));
        songs.add(new Song("id_hist", context.getString(R.string.history), "", -1, true, false));
    }

    public List<Song> getSongs() {
        return songs;
    }
}
